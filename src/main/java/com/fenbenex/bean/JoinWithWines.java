/*
 * Serializable, Jackson-bound wrapper around a wine_list array of JoinWithWine entries; unknown
 * keys are ignored, and the fixed serialVersionUID keeps stored forms readable across compatible
 * edits.
 */
package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JoinWithWines implements Serializable {
    private static final long serialVersionUID = 1L;

    private ArrayList<JoinWithWine> wine_list;

    public ArrayList<JoinWithWine> getWine_list() {
        return wine_list;
    }

    public void setWine_list(ArrayList<JoinWithWine> wine_list) {
        this.wine_list = wine_list;
    }
}
