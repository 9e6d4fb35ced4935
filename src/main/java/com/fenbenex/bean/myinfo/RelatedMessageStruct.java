/*
 * Response wrapper adding a data list of RelatedMessage to BaseStruct, with unknown keys ignored
 * on read; data is null rather than empty when the key is missing.
 */
package com.fenbenex.bean.myinfo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fenbenex.bean.BaseStruct;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RelatedMessageStruct extends BaseStruct {

    private ArrayList<RelatedMessage> data;

    public ArrayList<RelatedMessage> getData() {
        return data;
    }

    public void setData(ArrayList<RelatedMessage> data) {
        this.data = data;
    }
}
