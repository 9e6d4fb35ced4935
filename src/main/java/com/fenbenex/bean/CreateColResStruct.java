/*
 * Extends BaseStruct with one Collection bound from the data key.
 */
package com.fenbenex.bean;

public class CreateColResStruct extends BaseStruct {
    private Collection data;

    public Collection getData() {
        return data;
    }

    public void setData(Collection data) {
        this.data = data;
    }
}
