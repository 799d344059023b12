/*
 * Keeps camera captures in a single pictures folder. createImageFile makes a new empty file there
 * named with a timestamp, and getLatestImageFile later scans the same folder for the file with the
 * newest modification time.
 */
package com.lorlavik.jobapp.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * Files for camera captures, in the app's external pictures folder (covered by the FileProvider
 * paths). The latest capture is found again by its modification time, so a screen need not keep
 * the path while the camera runs.
 */
public class TempImageFiles {

    private static File getFolder(Context context) {
        File folder = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir returns null when external storage is unavailable, and a folder of
        // the same name under internal storage is used instead.
        if (folder == null) {
            folder = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        folder.mkdirs();
        return folder;
    }

    /** Creates an empty "IMG_<millis>.jpg" file for the camera to write into. */
    public static File createImageFile(Context context) {
        File file = new File(getFolder(context), "IMG_" + System.currentTimeMillis() + ".jpg");
        try {
            // A failed create is only logged, and the File is returned either way.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /** The most recently written capture, or null when there is none. */
    public static File getLatestImageFile(Context context) {
        File[] files = getFolder(context).listFiles();
        File latest = null;
        if (files != null) {
            for (File file : files) {
                // Folders are skipped. Because the test is >=, a file listed later wins a tie in
                // modification time.
                if (file.isFile() && (latest == null || file.lastModified() >= latest.lastModified())) {
                    latest = file;
                }
            }
        }
        return latest;
    }
}
