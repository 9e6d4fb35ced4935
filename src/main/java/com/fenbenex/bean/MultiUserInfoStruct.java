/*
 * Batched response bean extending BaseStruct that pairs a user count result with a user info
 * result, each parsed from the key spelled like its field; unknown keys are ignored.
 */
package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fenbenex.bean.myinfo.UserInfoStruct;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MultiUserInfoStruct extends BaseStruct {
    private UserCountStruct get_user_count;
    private UserInfoStruct get_user_info;

    public UserCountStruct getGet_user_count() {
        return get_user_count;
    }

    public void setGet_user_count(UserCountStruct get_user_count) {
        this.get_user_count = get_user_count;
    }

    public UserInfoStruct getGet_user_info() {
        return get_user_info;
    }

    public void setGet_user_info(UserInfoStruct get_user_info) {
        this.get_user_info = get_user_info;
    }
}
