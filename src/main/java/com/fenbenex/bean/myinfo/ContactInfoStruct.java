/*
 * Response wrapper adding a list of ContactInfo and a time_last value to BaseStruct.
 */
package com.fenbenex.bean.myinfo;

import com.fenbenex.bean.BaseStruct;
import com.fenbenex.bean.ContactInfo;

import java.util.ArrayList;

public class ContactInfoStruct extends BaseStruct {

    private ArrayList<ContactInfo> data_list;
    /**
     * Kept as the String received; nothing in this class parses or compares it, and it is null
     * when the key is absent.
     */
    private String time_last;

    public ArrayList<ContactInfo> getData_list() {
        return data_list;
    }

    public void setData_list(ArrayList<ContactInfo> data_list) {
        this.data_list = data_list;
    }

    public String getTime_last() {
        return time_last;
    }

    public void setTime_last(String time_last) {
        this.time_last = time_last;
    }
}
