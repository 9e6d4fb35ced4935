/*
 * One settings entry pairing an id with an open value, both ints that read as 0 when missing, with
 * unknown keys skipped; unlike its neighbours it is not Serializable.
 */
package com.fenbenex.bean.myinfo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PCFG {

    private int pcfg_id;
    private int pcfg_open;

    public int getPcfg_id() {
        return pcfg_id;
    }

    public void setPcfg_id(int pcfg_id) {
        this.pcfg_id = pcfg_id;
    }

    public int getPcfg_open() {
        return pcfg_open;
    }

    public void setPcfg_open(int pcfg_open) {
        this.pcfg_open = pcfg_open;
    }
}
