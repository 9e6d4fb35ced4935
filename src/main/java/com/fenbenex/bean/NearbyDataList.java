/*
 * Serializable page of nearby entries, where d_arr holds the NearbyData items and d_total holds a
 * separate integer total. Nothing here ties d_total to the list size; a missing key leaves the
 * total 0 and the list null.
 */
package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NearbyDataList implements Serializable{
    private static final long serialVersionUID = 1L;
    private ArrayList<NearbyData> d_arr;
    private int d_total;

    public int getD_total() {
        return d_total;
    }

    public void setD_total(int d_total) {
        this.d_total = d_total;
    }

    public ArrayList<NearbyData> getD_arr() {
        return d_arr;
    }
    public void setD_arr(ArrayList<NearbyData> d_arr) {
        this.d_arr = d_arr;
    }

}
