/*
 * Serializable Jackson holder that adds one CountInfo to BaseStruct's fields and ignores unknown
 * JSON properties; serialVersionUID is pinned at 1.
 */
package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ActionCountStruct extends BaseStruct implements Serializable {
    private static final long serialVersionUID = 1L;
    private CountInfo countinfo;

    public CountInfo getCountinfo() {
        return countinfo;
    }

    public void setCountinfo(CountInfo countinfo) {
        this.countinfo = countinfo;
    }

}
