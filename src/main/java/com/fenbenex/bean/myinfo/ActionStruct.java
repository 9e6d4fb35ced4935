/*
 * Response wrapper that adds two CommonData lists, actions and update_actions, and a
 * BaseInfoStruct to BaseStruct, skipping unknown keys on read.
 */
package com.fenbenex.bean.myinfo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fenbenex.bean.BaseInfoStruct;
import com.fenbenex.bean.BaseStruct;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ActionStruct extends BaseStruct {

    /**
     * Each list is null, not empty, when its key is missing, and the setters keep the caller's
     * list itself, so later changes to that list show through here.
     */
    private ArrayList<CommonData> actions;
    private ArrayList<CommonData> update_actions;
    private BaseInfoStruct user_baseinfo;

    public ArrayList<CommonData> getActions() {
        return actions;
    }

    public void setActions(ArrayList<CommonData> actions) {
        this.actions = actions;
    }

    public ArrayList<CommonData> getUpdate_actions() {
        return update_actions;
    }

    public void setUpdate_actions(ArrayList<CommonData> update_actions) {
        this.update_actions = update_actions;
    }

    public BaseInfoStruct getUser_baseinfo() {
        return user_baseinfo;
    }

    public void setUser_baseinfo(BaseInfoStruct user_baseinfo) {
        this.user_baseinfo = user_baseinfo;
    }
}
