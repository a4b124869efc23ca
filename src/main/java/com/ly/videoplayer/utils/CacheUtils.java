/*
 * Measures and empties the app's four cache folders (download, image cache, video and audio),
 * using FileUtils for sizes and deletion and FormatUtils for a readable size. The size methods
 * read the disk on the calling thread. The clean methods start new background threads and return
 * at once.
 */
package com.ly.videoplayer.utils;

import java.io.File;

public class CacheUtils {
    public static long getCacheSizeLong(){
        return FileUtils.getFileSize(new File(Constants.DOWNLOAD_PATH))+
                FileUtils.getFileSize(new File(Constants.IMAGECACHE_PATH))+
                FileUtils.getFileSize(new File(Constants.VIDEO_PATH))+
                FileUtils.getFileSize(new File(Constants.AUDIO_PATH));
    }
    public static String getCacheSize(){
        // Computes the same sum as getCacheSizeLong, then formats it as text for display.
        long cacheSize=FileUtils.getFileSize(new File(Constants.DOWNLOAD_PATH))+
                FileUtils.getFileSize(new File(Constants.IMAGECACHE_PATH))+
                FileUtils.getFileSize(new File(Constants.VIDEO_PATH))+
                FileUtils.getFileSize(new File(Constants.AUDIO_PATH));
        return FormatUtils.formatBytesInByte(cacheSize);
    }
    public static void cleanCache(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Deletes the folders one after another on the new thread, so a size read just
                // after cleanCache returns may still count files that are not yet removed.
                FileUtils.deleteFileByPath(Constants.DOWNLOAD_PATH);
                FileUtils.deleteFileByPath(Constants.IMAGECACHE_PATH);
                FileUtils.deleteFileByPath(Constants.VIDEO_PATH);
                FileUtils.deleteFileByPath(Constants.AUDIO_PATH);
            }
        }).start();
    }
    // cleans the cache once it reaches 300 MB
    public static void autoCleanCache(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The threshold is 1024*1024*300 = 314,572,800 bytes. cleanCache starts a second
                // thread, so this thread ends before the deletion finishes.
                if (getCacheSizeLong()>=1024*1024*300) {
                    cleanCache();
                }
            }
        }).start();
    }
}
