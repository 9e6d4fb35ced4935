/*
 * Response wrapper adding a settings list of PCFG entries to BaseStruct; the list is null rather
 * than empty when its key is absent.
 */
package com.fenbenex.bean.myinfo;

import com.fenbenex.bean.BaseStruct;

import java.util.ArrayList;

public class PCFGStruct extends BaseStruct {
    private ArrayList<PCFG> settings;

    public ArrayList<PCFG> getSettings() {
        return settings;
    }

    public void setSettings(ArrayList<PCFG> settings) {
        this.settings = settings;
    }
}
