/*
 * Holds a page of employer photos with the counts the server reports. Gson turns each element of
 * photoList into a Photo, of which only id and image are exposed through getters.
 */
package com.lorlavik.jobapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PhotoListResponse {
    @SerializedName("code")
    @Expose
    private Integer code;
    @SerializedName("error")
    @Expose
    private Boolean error;

    /**
     * TotalCount and listCount are separate keys and are returned as reported. Each is a boxed
     * Integer and is null when its key is absent.
     */
    public Integer getTotalCount() {
        return totalCount;
    }

    @SerializedName("TotalCount")
    @Expose
    private Integer totalCount;

    public Integer getListCount() {
        return listCount;
    }

    @SerializedName("listCount")
    @Expose
    private Integer listCount;

    /**
     * Returns null, not an empty list, when the reply has no photoList key.
     */
    public List<Photo> getPhotoList() {
        return photoList;
    }

    @SerializedName("photoList")
    @Expose
    private List<Photo> photoList = null;

    public Integer getCode() {
        return code;
    }

    public class Photo {

        @SerializedName("id")
        @Expose
        private String id;
        @SerializedName("EmployerID")
        @Expose
        private String employerID;
        @SerializedName("image")
        @Expose
        private String image;
        @SerializedName("postedIp")
        @Expose
        private String postedIp;
        @SerializedName("posteddate")
        @Expose
        private String posteddate;
        @SerializedName("Status")
        @Expose
        private String status;

        public String getId() {
            return id;
        }


        /**
         * Returns the image value exactly as sent; this class does not build a URL or path from
         * it.
         */
        public String getImage() {
            return image;
        }

    }
}
