/*
 * Jackson-bound, Serializable photo entry that pairs a photo_jpg string with a nested Photo object
 * under photoinfo; unknown keys are ignored, and Java serialization also needs Photo to be
 * serializable.
 */
package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MyPhoto implements Serializable {
    private String photo_jpg;
    private Photo photoinfo;

    public String getPhoto_jpg() {
        return photo_jpg;
    }
    public void setPhoto_jpg(String photo_jpg) {
        this.photo_jpg = photo_jpg;
    }
    public Photo getPhotoinfo() {
        return photoinfo;
    }
    public void setPhotoinfo(Photo photoinfo) {
        this.photoinfo = photoinfo;
    }
}
