/*
 * Serializable wrapper for one nearby entry: an integer n_type, a Nearby payload under n_data and
 * a WebPara under webPara. n_type is a plain int, so a missing key leaves it 0; unknown keys are
 * ignored.
 */
package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NearbyData implements Serializable {
    private static final long serialVersionUID = 1L;
    private int n_type;
    private Nearby n_data;
    private WebPara webPara;

    public int getN_type() {
        return n_type;
    }
    public void setN_type(int n_type) {
        this.n_type = n_type;
    }
    public Nearby getN_data() {
        return n_data;
    }
    public void setN_data(Nearby n_data) {
        this.n_data = n_data;
    }

    public WebPara getWebPara() {
        return webPara;
    }

    public void setWebPara(WebPara webPara) {
        this.webPara = webPara;
    }

}
