/*
 * Serializable holder of a push message's identifiers, title, text, type, time and media as public
 * mutable Strings with no accessors or checks.
 */
package com.lorlavik.jobapp.model;

import java.io.Serializable;

public class PushMessageData implements Serializable {

    public String msgId;
    public String empId;
    public String jobId;
    public String userId;
    public String title;
    public String message;
    public String type;
    public String datetime;
    public String image;
    public String media_file;
    public String chatId;
    public String userType;

}
