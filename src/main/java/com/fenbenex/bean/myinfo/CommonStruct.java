/*
 * Response wrapper adding one CommonData list, data, to BaseStruct; it declares no ignoreUnknown
 * annotation itself, and data is null when absent.
 */
package com.fenbenex.bean.myinfo;

import com.fenbenex.bean.BaseStruct;

import java.util.ArrayList;

public class CommonStruct extends BaseStruct {
    private ArrayList<CommonData> data;

    public ArrayList<CommonData> getData() {
        return data;
    }

    public void setData(ArrayList<CommonData> data) {
        this.data = data;
    }
}
