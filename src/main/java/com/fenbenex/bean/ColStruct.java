/*
 * Extends BaseStruct with one Collection bound from the JSON key data.
 */
package com.fenbenex.bean;

public class ColStruct extends BaseStruct {
    private Collection data;

    public Collection getData() {
        return data;
    }

    public void setData(Collection data) {
        this.data = data;
    }
}
