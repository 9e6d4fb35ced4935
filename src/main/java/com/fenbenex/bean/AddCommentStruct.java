/*
 * Adds a single ColAndComment payload, exposed as data, to BaseStruct's fields.
 */
package com.fenbenex.bean;

public class AddCommentStruct extends BaseStruct {
    private ColAndComment data;

    public ColAndComment getData() {
        return data;
    }

    public void setData(ColAndComment data) {
        this.data = data;
    }
}
