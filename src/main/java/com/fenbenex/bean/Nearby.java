/*
 * Serializable record of one nearby entry: a user, an s_arr list of NearbyFriend items and a
 * NearbyWeb object under w_s. Jackson maps each accessor pair by name, so getS_arr binds to s_arr
 * and getW_s binds to w_s; unknown keys are ignored.
 */
package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fenbenex.bean.myinfo.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Nearby implements Serializable {
    private static final long serialVersionUID = 1L;
    private UserInfo user;
    private ArrayList<NearbyFriend> s_arr;
    private NearbyWeb w_s;

    public UserInfo getUser() {
        return user;
    }
    public void setUser(UserInfo user) {
        this.user = user;
    }
    public ArrayList<NearbyFriend> getS_arr() {
        return s_arr;
    }
    public void setS_arr(ArrayList<NearbyFriend> s_arr) {
        this.s_arr = s_arr;
    }
    public NearbyWeb getW_s() {
        return w_s;
    }
    public void setW_s(NearbyWeb w_s) {
        this.w_s = w_s;
    }

}
