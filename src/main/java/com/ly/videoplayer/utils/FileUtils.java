/*
 * Static file helpers for copying, recursive delete, recursive size and text writing. Copy and
 * write first create any missing parent folders. Copy reports IO errors to the caller, write only
 * prints them, and delete ignores failures.
 */
package com.ly.videoplayer.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * 复制文件，目标目录不存在时创建
     */
    public static void copyFile(File src, File dst) throws IOException {
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        // try-with-resources closes both streams even when a read or write fails; an existing dst
        // is overwritten.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        }
    }

    /**
     * 删除文件或整个文件夹
     */
    public static void deleteFileByPath(String path) {
        if (path == null) return;
        deleteFile(new File(path));
    }

    private static void deleteFile(File file) {
        // listFiles returns null for a plain file or an unreadable folder, which ends the
        // recursion there. Children go first because only an empty folder can be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteFile(child);
        }
        file.delete();
    }

    /**
     * 文件或文件夹（递归）的大小，不存在时为0
     */
    public static long getFileSize(File file) {
        if (!file.exists()) return 0;
        if (file.isFile()) return file.length();
        long size = 0;
        // A folder's size is the sum of its files, nested folders included.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) size += getFileSize(child);
        }
        return size;
    }

    /**
     * 写入文本（覆盖），失败时只打印异常
     */
    public static void write(String path, String content) {
        File parent = new File(path).getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        try (OutputStream out = new FileOutputStream(path)) {
            // The text is encoded as UTF-8 whatever the platform default is.
            out.write(content.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
