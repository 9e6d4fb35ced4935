/*
 * Extends BaseStruct with join_list, a list of EventJoin entries read from JSON; the list is null
 * when the key is absent, and other keys are ignored.
 */
package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EventDetailJoinListStruct extends BaseStruct {
    private ArrayList<EventJoin> join_list;

    public ArrayList<EventJoin> getJoin_list() {
        return join_list;
    }

    public void setJoin_list(ArrayList<EventJoin> join_list) {
        this.join_list = join_list;
    }
}
