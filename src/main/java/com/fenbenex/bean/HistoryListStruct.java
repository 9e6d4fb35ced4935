/*
 * Extends BaseStruct with a list of HistoryActions groups read from the actions key, each group
 * holding its own actions and date; unknown keys are ignored.
 */
package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HistoryListStruct extends BaseStruct {
    private ArrayList<HistoryActions> actions;

    public ArrayList<HistoryActions> getActions() {
        return actions;
    }

    public void setActions(ArrayList<HistoryActions> actions) {
        this.actions = actions;
    }
}
