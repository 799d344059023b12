/*
 * Keeps process-wide chat and search state in static fields, and classifies file names by their
 * extension alone, never by their content.
 */
package com.lorlavik.jobapp.state;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Chat media file types, the push lines kept per chat, and the job search values sent with a job
 * list request. Every field is static and shared by the whole process.
 */
public class FileTypeUtils {

    /** Push message lines per chat id, listed in the chat notification; cleared when the home screen opens. */
    public static Map<String, ArrayList<String>> chatMessages = new HashMap<>();

    /**
     * The job search values start as empty strings and are read and written directly by other
     * code; nothing in this class resets them.
     */
    public static String minSalary = "";
    public static String maxSalary = "";
    public static String minExp = "";
    public static String maxExp = "";
    public static String title = "";
    public static String location = "";
    public static String category = "";

    /** True when the name or URL ends in an image extension. */
    public static boolean isImageFile(String name) {
        if (name == null) {
            return false;
        }
        // Lower-casing with Locale.ROOT makes the test ignore case the same way on every device,
        // so "CV.JPG" matches; only the suffix is checked, so a URL with a query such as
        // "a.jpg?w=1" does not.
        String lower = name.toLowerCase(Locale.ROOT);
        return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")
                || lower.endsWith(".gif") || lower.endsWith(".bmp") || lower.endsWith(".webp");
    }

    /** 1 for a PDF, 0 for a Word document, -1 for anything else. */
    public static int getFileType(String name) {
        if (name == null) {
            return -1;
        }
        String lower = name.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".pdf")) {
            return 1;
        }
        // ".docx" does not end in ".doc", so both suffixes are tested.
        if (lower.endsWith(".doc") || lower.endsWith(".docx")) {
            return 0;
        }
        return -1;
    }
}
