package com.lorlavik.jobapp.image_slide.helper;

import okhttp3.HttpUrl;

import java.util.ArrayList;

public class JobIdStore {
    public static ArrayList<String> items = new ArrayList<>();
    public static String jobId = "";
    public static ArrayList<String> getItems() {
        return items;
    }

    /**
     * Keeps the previous jobId when the message can't be parsed or parse returns null. Failures are
     * only printed.
     */
    public static void parseJobId(String message) {
        try {
            HttpUrl url = HttpUrl.parse(message);
            if (url != null) {
                jobId = url.queryParameter("jobId");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
