/*
 * Nearby response bean extending BaseStruct whose data_list key is parsed into a NearbyDataList;
 * unknown keys are ignored and the UID is fixed for serialization.
 */
package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NearbyStruct extends BaseStruct implements Serializable{
    private static final long serialVersionUID = 1L;
    private NearbyDataList data_list;

    public NearbyDataList getData_list() {
        return data_list;
    }
    public void setData_list(NearbyDataList data_list) {
        this.data_list = data_list;
    }
}
