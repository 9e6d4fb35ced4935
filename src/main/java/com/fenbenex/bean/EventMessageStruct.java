/*
 * Extends BaseStruct with pm_list_dialogue, a list of EventMessage entries; the list is null when
 * the key is missing, and unknown keys are ignored.
 */
package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EventMessageStruct extends BaseStruct {
    private ArrayList<EventMessage> pm_list_dialogue;

    public ArrayList<EventMessage> getPm_list_dialogue() {
        return pm_list_dialogue;
    }

    public void setPm_list_dialogue(ArrayList<EventMessage> pm_list_dialogue) {
        this.pm_list_dialogue = pm_list_dialogue;
    }
}
