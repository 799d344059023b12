/*
 * Carries a user's chat-usage figures as Gson reads them: totals, available chats and free, paid
 * and download-based chat counts. Plan details sit under minPlan. PlanDetails is declared inside
 * InsightResponse, not inside Insight, and both inner types are serialized along with their
 * enclosing response.
 */
package com.lorlavik.jobapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class InsightResponse implements Serializable{
    @SerializedName("code")
    @Expose
    private Integer code;
    @SerializedName("error")
    @Expose
    private Boolean error;
    @SerializedName("insight")
    @Expose
    private Insight insight;

    /**
     * Returns null when the reply has no insight key.
     */
    public Insight getInsight() {
        return insight;
    }

    public class Insight implements Serializable{
        @SerializedName("UserId")
        @Expose
        private String userId;
        @SerializedName("UserType")
        @Expose
        private String userType;
        /**
         * Every count here arrives as text. For example, total "10" and available "3" must be
         * parsed before subtracting, and parsing null or non-numeric text throws.
         */
        @SerializedName("TotalChat")
        @Expose
        private String totalChat;
        @SerializedName("AvailChat")
        @Expose
        private String availChat;
        @SerializedName("Timestamp")
        @Expose
        private String timestamp;
        @SerializedName("TotalAppDownloads")
        @Expose
        private String totalAppDownloads;
        @SerializedName("FreeChatCounts")
        @Expose
        private String freeChatCounts;
        @SerializedName("PaidChatCounts")
        @Expose
        private String paidChatCounts;
        @SerializedName("AppDownloadChatCount")
        @Expose
        private String appDownloadChatCount;

        /**
         * Built by Gson from the nested minPlan object. It is null when that key is absent, so
         * check it before calling getPlanPrice.
         */
        @SerializedName("minPlan")
        @Expose
        private PlanDetails minPlan;

        public String getAppDownloadChatCount() {
            return appDownloadChatCount;
        }

        public String getAvailChat() {
            return availChat;
        }

        public String getFreeChatCounts() {
            return freeChatCounts;
        }

        public PlanDetails getMinPlan() {
            return minPlan;
        }

        public String getPaidChatCounts() {
            return paidChatCounts;
        }

        public String getTotalChat() {
            return totalChat;
        }
    }

    /**
     * Plan fields are also all strings, including the price and the GstPer value. Only the price
     * has a getter.
     */
    public class PlanDetails implements Serializable{

        @SerializedName("Id")
        @Expose
        private String id;
        @SerializedName("UserType")
        @Expose
        private String userType;
        @SerializedName("PlanName")
        @Expose
        private String planName;
        @SerializedName("PlanPrice")
        @Expose
        private String planPrice;
        @SerializedName("ChatCount")
        @Expose
        private String chatCount;
        @SerializedName("PlanDesc")
        @Expose
        private String planDesc;
        @SerializedName("Status")
        @Expose
        private String status;
        @SerializedName("GstPer")
        @Expose
        private String gstPer;

        /**
         * Returns the price as sent by the server, unparsed.
         */
        public String getPlanPrice() {
            return planPrice;
        }
    }
}
