/*
 * Response bean extending BaseStruct whose photolist array is parsed into MyPhoto entries; the
 * list stays null when the key is missing.
 */
package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MyPhotoStruct extends BaseStruct{
    private ArrayList<MyPhoto> photolist;

    public ArrayList<MyPhoto> getPhotolist() {
        return photolist;
    }

    public void setPhotolist(ArrayList<MyPhoto> photolist) {
        this.photolist = photolist;
    }
}
