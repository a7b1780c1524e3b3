/*
 * Runs an external command with its error output merged into its normal output, decodes that
 * output with the given charset, and returns every line joined by newlines. It can also hand each
 * line to a callback as soon as it is read. The array overloads and the overloads without a
 * callback all pass through to the list-based method, using a null callback where none is given.
 */
package com.dalvevik;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;

public class Cmd {
    /**
     * 功能:执行CMD命令.
     *
     * @param command 命令内容
     * @param charset 命令返回值的编码
     * @return CMD命令返回的字符串
     * @throws IOException
     */
    public static String execute(String[] command, String charset) throws IOException {
        return execute(command, charset, null);
    }

    public static String execute(String[] command, String charset, Callback callback) throws IOException {
        return execute(Arrays.asList(command), charset, callback);
    }

    public static String execute(List<String> command, String charset) throws IOException {
        return execute(command, charset, null);
    }

    /**
     * Reads until the process closes its output stream. The result holds only the printed text;
     * the exit status is not consulted.
     */
    public static String execute(List<String> command, String charset, Callback callback) throws IOException {
        StringBuffer sb = new StringBuffer();
        ProcessBuilder builder = new ProcessBuilder(command);

        // 将标准输入流和错误输入流合并:
        builder.redirectErrorStream(true);

        // 开始执行:
        Process process = builder.start();

        // 读取所有输出:
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), charset));
        String line;
        // Each line is appended with a line break; the callback gets each line as it is read.
        while ((line = reader.readLine()) != null) {
            // readLine strips line terminators, so output such as "a\r\nb" comes back as "a\nb\n".
            sb.append(line).append("\n");

            if (callback != null)
                callback.onCallback(line);
        }
        reader.close();

        return sb.toString();
    }

    /**
     * Called on the reading thread, once per line, with the terminator already removed.
     */
    public interface Callback {
        void onCallback(String Line);
    }
}
