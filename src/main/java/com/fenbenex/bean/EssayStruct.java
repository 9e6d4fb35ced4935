/*
 * Extends BaseStruct with essaylist, the Essay entries read from JSON; an absent key leaves it
 * null, and unrecognised keys are skipped.
 */
package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EssayStruct extends BaseStruct {
    private ArrayList<Essay> essaylist;

    public ArrayList<Essay> getEssaylist() {
        return essaylist;
    }

    public void setEssaylist(ArrayList<Essay> essaylist) {
        this.essaylist = essaylist;
    }
}
