/*
 * Combined search response extending BaseStruct that returns matching users and subjects in two
 * separate lists under user_list and subject_list.
 */
package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fenbenex.bean.myinfo.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MergeSearchStruct extends BaseStruct implements Serializable {
    /**
     * A fixed UID keeps Java serialization compatible across compatible field changes; writing
     * succeeds only if both lists hold serializable elements.
     */
    private static final long serialVersionUID = 1L;
    private ArrayList<UserInfo> user_list;
    private ArrayList<SubjectItem> subject_list;

    public ArrayList<UserInfo> getUser_list() {
        return user_list;
    }

    public void setUser_list(ArrayList<UserInfo> user_list) {
        this.user_list = user_list;
    }

    public ArrayList<SubjectItem> getSubject_list() {
        return subject_list;
    }

    public void setSubject_list(ArrayList<SubjectItem> subject_list) {
        this.subject_list = subject_list;
    }

}
