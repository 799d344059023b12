package com.lorlavik.jobapp.image_slide.helper;

import i.s;

import java.util.ArrayList;

public class JobIdStore {
    public static ArrayList<String> items = new ArrayList<>();
    public static String jobId = "";
    public static ArrayList<String> getItems() {
        return items;
    }

    /**
     * Keeps the previous jobId when the message can't be parsed or q returns null. Failures are
     * only printed.
     */
    public static void parseJobId(String message) {
        try {
            s json = s.q(message);
            if (json != null) {
                jobId = json.z("jobId");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
