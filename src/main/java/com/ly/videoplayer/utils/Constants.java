/*
 * Holds the app's storage paths and two random-text helpers, and builds new file paths for
 * recorded video and audio. All cache folders sit under one hidden directory on external storage,
 * whose path is built once when the class loads. The temp-path methods create their folder and an
 * empty .nomedia file, then name a new file after the current time in milliseconds. CacheUtils
 * measures and deletes the same folders that these methods fill.
 */
package com.ly.videoplayer.utils;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.Random;

public class Constants {


    /**
     * App dir name
     */
    public final static String APP_DIR_NAME = ".LYVEditor";

    /**
     * Each path constant ends with a slash, so the subfolder names below are appended directly.
     */
    public final static String FILEPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + APP_DIR_NAME+"/";

    public final static String DOWNLOAD_PATH = FILEPATH+"download/";

    public final static String IMAGECACHE_PATH = FILEPATH+"imagecache/";

    public final static String VIDEO_PATH = FILEPATH + "video/";

    public final static String AUDIO_PATH=FILEPATH+"audio/";
    /**
     * An empty file with this name tells the Android media scanner to skip its folder, which keeps
     * temp recordings out of gallery apps.
     */
    public final static String nomedia = ".nomedia";
    
    public static final String agreementUrl="http://www.videoapp.example/user_shortvideo.html";
    
    public static final String privacyUrl = "http://www.videoapp.example/privacy_shortvideo.html";


    public static String getVideoTempPath() {

        File mediapath = new File(VIDEO_PATH);
        if (!mediapath.exists()) mediapath.mkdirs();

        File nomediafile = new File(VIDEO_PATH, nomedia);
        // A failure to create the marker is only printed, and the method still returns a path.
        if (!nomediafile.exists())
            try {
                nomediafile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

        // Builds only the path and creates no file. Two calls in the same millisecond return the
        // same path.
        File f = new File(VIDEO_PATH, System.currentTimeMillis() + ".mp4");
        return f.getAbsolutePath();
    }

    public static String getAudioTempPath() {

        File mediapath = new File(AUDIO_PATH);
        if (!mediapath.exists()) mediapath.mkdirs();

        File nomediafile = new File(AUDIO_PATH, nomedia);
        if (!nomediafile.exists())
            try {
                nomediafile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        File f = new File(AUDIO_PATH, System.currentTimeMillis() + ".mp3");
        return f.getAbsolutePath();
    }
    public static String getCameraRecordDir() {

        File mediapath = new File(VIDEO_PATH);
        if (!mediapath.exists()) mediapath.mkdirs();

        File nomediafile = new File(VIDEO_PATH, nomedia);
        if (!nomediafile.exists())
            try {
                nomediafile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

        // Each call makes a new timestamped subfolder of VIDEO_PATH for one recording.
        // getCameraStepRecordPath names the step files inside it.
        String dirname = String.valueOf(System.currentTimeMillis());
        File dir = new File(VIDEO_PATH, dirname);
        if (!dir.exists()) dir.mkdirs();
        return new File(VIDEO_PATH, dirname).getAbsolutePath();
    }

    public static String getCameraStepRecordPath(String dir, int step) {
        // For example, dir "/a" and step 2 give "/a/step_2.mp4".
        return new File(dir, "step_" + step + ".mp4").getAbsolutePath();
    }

    public static String getCameraTargetPath() {
        // Puts the final output in a LYVEditor folder in the public DCIM directory, where no
        // .nomedia file is created.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath(),"/LYVEditor");
        if(!folder.exists()) folder.mkdirs();
        return new File(folder,System.currentTimeMillis()+".mp4").getAbsolutePath();
    }

    public static String getRandomAlphaString(int length){
        String base = "abcdefghijklmnopqrstuvwxyz";
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        // A length of 0 or less returns an empty string. Each character is drawn independently,
        // with equal odds, from the 26 lowercase letters.
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(base.length());
            sb.append(base.charAt(number));
        }
        return sb.toString();
    }


    public static String getRandomAlphaDigitString(int length){
        String base = "abcdefghijklmnopqrstuvwxyz0123456789";
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            // Works the same way, drawing from the 36 lowercase letters and digits.
            int number = random.nextInt(base.length());
            sb.append(base.charAt(number));
        }
        return sb.toString();

    }

}
