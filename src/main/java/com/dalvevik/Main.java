/*
 * Prints selected certificate details for each .apk file named in the arguments, where a directory
 * argument is searched recursively. For each apk, the first META-INF entry matching the .RSA
 * pattern is extracted into a temporary folder and passed to keytool -printcert. Only output lines
 * with chosen prefixes are printed, and the extracted META-INF folder is then deleted. The shared
 * outPath is fixed once when the class loads.
 */
package com.dalvevik;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

public class Main {
    // 解压到本次运行新建的临时文件夹，当前文件夹里已有的 META-INF 不会被覆盖或删除
    public static String outPath;
    static {
        try {
            outPath = Files.createTempDirectory("security").toString();
            // File deletion does not remove a non-empty directory, so this only succeeds if each
            // run's META-INF is removed, as getSignInfo does.
            new File(outPath).deleteOnExit();
        } catch (IOException e) {
            // A failure here makes the class fail to load, so main never runs without an output
            // folder.
            throw new ExceptionInInitializerError(e);
        }
    }

    public static void main(String[] args) {
        String[] files = Tools.getSubFiles(args);
        for (String apk : files)
            getSignInfo(apk);
    }
    public static void getSignInfo(String apkPath) {
        // The check ignores case, so "Game.APK" is accepted.
        if ( apkPath.toLowerCase().endsWith(".apk") ) {
            System.out.println("-");
            System.out.println("获取apk签名信息，文件：" + apkPath);

            String RSA = get_METAINF_RSA(apkPath);
            if ( !RSA.equals("") ) {
                ShowKeyToolInfo(RSA);
                // Runs only when something was extracted, because extraction creates META-INF only
                // for entries that match.
                Tools.Delete(outPath + "/META-INF");
            }
            else
                System.out.println("apk中无签名信息！");
        } else {
            System.out.println("仅支持查看apk中的签名信息！");
        }
    }

    public static String get_METAINF_RSA(String zipPath) {
        // The pattern is used with find() and its dots are not escaped, so it matches
        // "META-INF/CERT.RSA" anywhere in a name. Only the first extracted path, in zip entry
        // order, is used.
        ArrayList<String> list = Tools.getZipSubFile(zipPath, outPath, "META-INF/.*.RSA");
        if ( list.isEmpty() )
            return "";
        return list.get(0);
    }

    public static boolean ShowKeyToolInfo(String RsaPath) {
        String[] cmd = {
                "keytool",  "-printcert", "-file", RsaPath
        };
        try {
            final Cmd.Callback callback = new Cmd.Callback() {
                @Override
                public void onCallback(String Line) {
                    // Only lines that begin with one of these prefixes are printed; every other
                    // keytool line is dropped.
                    String[] strList = {"所有者:", "发布者:", "有效期", "生效时间:", "证书指纹:", "\t MD5:", "\t SHA1:", "\t SHA256:"};

                    for (String str : strList) {
                        if (Line.startsWith(str)) {
                            System.out.println(Line);
                        }
                    }
                }
            };

            Cmd.execute(cmd, "GBK", callback);
        } catch (Exception e) {
            System.out.println("读取游戏签名失败");
            e.printStackTrace();
        }
        // Returns true whether or not keytool ran.
        return true;
    }

}
