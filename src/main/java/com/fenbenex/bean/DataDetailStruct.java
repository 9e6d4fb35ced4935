/*
 * Extends BaseStruct with one DataInteraction object read from the data_interaction key; it stays
 * null when that key is absent, and other unknown keys are ignored.
 */
package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DataDetailStruct extends BaseStruct {
    private DataInteraction data_interaction;

    public DataInteraction getData_interaction() {
        return data_interaction;
    }

    public void setData_interaction(DataInteraction data_interaction) {
        this.data_interaction = data_interaction;
    }
}
