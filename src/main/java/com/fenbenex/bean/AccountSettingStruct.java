/*
 * Jackson-mapped holder that adds a list of ProductPhoto entries and a UserInfo to BaseStruct's
 * fields. Unknown JSON properties are ignored, so extra fields in the input do not make
 * deserialization fail.
 */
package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fenbenex.bean.myinfo.UserInfo;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AccountSettingStruct extends BaseStruct {
    private ArrayList<ProductPhoto> image_names;
    private UserInfo user_info;

    public ArrayList<ProductPhoto> getImage_names() {
        return image_names;
    }

    public void setImage_names(ArrayList<ProductPhoto> image_names) {
        this.image_names = image_names;
    }

    public UserInfo getUser_info() {
        return user_info;
    }

    public void setUser_info(UserInfo user_info) {
        this.user_info = user_info;
    }

}
