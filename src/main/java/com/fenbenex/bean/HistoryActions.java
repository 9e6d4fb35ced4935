/*
 * Groups a list of CommonData actions with a date string. The date binds only from the key
 * cteate_date, spelled exactly as the field is named, and unknown keys are ignored.
 */
package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fenbenex.bean.myinfo.CommonData;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HistoryActions {
    private ArrayList<CommonData> actions;
    private String cteate_date;

    public ArrayList<CommonData> getActions() {
        return actions;
    }

    public void setActions(ArrayList<CommonData> actions) {
        this.actions = actions;
    }

    public String getCteate_date() {
        return cteate_date;
    }

    public void setCteate_date(String cteate_date) {
        this.cteate_date = cteate_date;
    }
}
