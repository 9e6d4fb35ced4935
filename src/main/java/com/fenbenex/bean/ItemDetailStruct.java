/*
 * Response bean extending BaseStruct that carries a single ItemDetailData payload under data.
 */
package com.fenbenex.bean;

public class ItemDetailStruct extends BaseStruct {
    private ItemDetailData data;

    public ItemDetailData getData() {
        return data;
    }
    public void setData(ItemDetailData data) {
        this.data = data;
    }
}
