/*
 * File helpers used by the apk signature reader. They collect file paths from a mix of files and
 * folders with duplicates removed, extract the zip entries whose names match a regex while
 * skipping any entry that would land outside the target folder, delete folders recursively, and
 * find a file in a folder by name pattern.
 */
package com.dalvevik;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Tools {
    // 找到文件夹下的指定文件
    public static File getFileEndsWith(String baseDir, String endName) {
        // Quoting makes the ending literal, so ".apk" becomes ".*?\Q.apk\E$" and matches "a.apk"
        // but not "aXapk".
        String pattern = ".*?" + Pattern.quote(endName) + "$";
        return getFileWithPattern(baseDir, pattern);
    }
    /**
     * Returns the first matching entry in listFiles order, or null when the folder is missing or
     * nothing matches.
     */
    public static File getFileWithPattern(String baseDir, String pattern) {
        File file = new File(baseDir);
        if (file.exists()) {
            File[] files = file.listFiles();
            for (File f : files) {
                if (f.getName().matches(pattern)) {
                    return f;
                }
            }
        }
        return null;
    }

    /**
     * Creates only the parent chain of file; the file itself is left for the caller to create.
     */
    public static void mkdirs(File file) {
        File parent = file.getParentFile();
        if(!parent.exists()){
            mkdirs(parent);
            parent.mkdirs();
        }
    }

    public static void Delete(String filePath) {
        Delete( new File(filePath));
    }
    /**
     * The argument must be a directory. Children are removed before f because a non-empty
     * directory cannot be deleted, and failed deletions are ignored.
     */
    public static void Delete(File f) {
        for(File fi:f.listFiles()){
            if(fi.isDirectory()){
                Delete(fi);
            }else{
                fi.delete();
            }
        }
        f.delete();
    }


    /**
     * 功能:解压zip文件指定内容.
     *
     * @param zipPath 要解压的zip文件路径
     * @param outPath 解压到哪个文件夹
     * @param regex 仅释放包含 regex 的文件
     * @return 解压出来的所有文件
     */
    public static ArrayList<String> getZipSubFile(String zipPath, String outPath, String regex) {
        ArrayList<String> list = new ArrayList<>();
        try (ZipFile zipFile = new ZipFile(zipPath)) {
            //获取Zip文件中所有的条目
            Enumeration<? extends ZipEntry> en = zipFile.entries();
            ZipEntry entry = null;
            while (en.hasMoreElements())
            {
                //获取Zip文件中的对象（文件或文件夹）
                entry = en.nextElement();
                String entryName = entry.getName(); // 文件名


                // An empty regex extracts every entry. find() accepts a match anywhere in the
                // entry name, not only a whole-name match.
                if ( !regex.equals("") ) {
                    Matcher match = Pattern.compile(regex).matcher(entryName);
                    if ( !match.find() ) {
                        continue;
                    }
                }

                //设置输出流，输出到指定的目录
                String outfile = outPath + File.separator + entry.getName();
                File file = new File(outfile);
                // An entry named like "../x" resolves outside outPath and is skipped rather than
                // written.
                if ( !isInside(new File(outPath + File.separator), file) ) {
                    continue;
                }
                //获取输入流
                InputStream in = zipFile.getInputStream(entry);
                mkdirs(file);
                file.createNewFile();
                FileOutputStream out = new FileOutputStream(file);

                try {
                    byte[] by = new byte[1024];
                    int len;
                    while ((len = in.read(by)) != -1) {
                        out.write(by, 0, len);
                    }
                    // A path is recorded only after a complete copy. On a read or write failure
                    // the error is printed and the path is left out, and both streams are closed
                    // either way.
                    list.add(outfile);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    out.close();
                    in.close();
                }
            }
        } catch (IOException e) {
            // If the zip cannot be opened, or an error occurs outside the copy loop, the paths
            // gathered so far are returned. For an unreadable zip that is an empty list.
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Canonical paths resolve ".." and symlinks. The appended separator stops base "/tmp/out" from
     * accepting "/tmp/outX/a".
     */
    private static boolean isInside(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        if ( !basePath.endsWith(File.separator) ) {
            basePath += File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }

    /**递归查找path下的文件。返回所有文件的绝对路径。
     * 如果path是文件，将返回该文件的绝对路径；
     * 如果path是文件夹，将自动返回该文件夹下的所有文件。
     */
    public static String[] getSubFiles(String...  paths) {
        List<String> list = new ArrayList<String>();
        for ( String path : paths ) {
            File file = new File(path);

            List<String> subFiles = Tools.getSubFiles(file);
            list = Tools.ListAdd(list, subFiles);
        }

        return Tools.List2Array( list );
    }

    /**
     * Builds a new list holding list1's items first, then list2's new items. Each contains check
     * is linear, so merging large lists is quadratic.
     */
    public static List<String> ListAdd(List<String> list1, List<String> list2) {
        List<String> list = new ArrayList<String>();
        for ( String path : list1  ) {
            if ( !list.contains(path) ) {
                list.add(path);
            }
        }
        for ( String path : list2  ) {
            if ( !list.contains(path) ) {
                list.add(path);
            }
        }
        return list;
    }
    /**
     * A file gives its own absolute path, and a folder gives every file beneath it. Folders
     * themselves are never listed.
     */
    public static List<String> getSubFiles(File file) {
        List<String> list = new ArrayList<String>();
        if( file.exists() ) {
            if ( file.isFile() ) {
                String path = file.getAbsolutePath();
                if ( !list.contains(path) ) {
                    list.add(path);
                }
            } else {
                for ( File item : file.listFiles() ) {
                    List<String> subs = Tools.getSubFiles(item);
                    // 避免重复添加
                    for ( String path : subs ) {
                        if ( !list.contains(path) ) {
                            list.add(path);
                        }
                    }
                }
            }

        }
        return list;
    }
    /**
     * Copies the list into an array in the same order.
     */
    public static String[] List2Array(List<String> list) {
        int size = list == null ? 0 : list.size();
        String[] result = new String[size];
        int i = 0;
        for (String S : list) {
            result[i++] = S;
        }
        return result;
    }

}
