/*
 * Request parameter bean that carries a list of PCFG entries; the getter returns the stored list
 * itself.
 */
package com.fenbenex.bean.gen;

import com.fenbenex.bean.myinfo.PCFG;

import java.util.ArrayList;

public class PushSettingsPar extends BasePar {
	private ArrayList<PCFG> settings;

	public ArrayList<PCFG> getSettings() {
		return settings;
	}

	public void setSettings(ArrayList<PCFG> settings) {
		this.settings = settings;
	}

}
