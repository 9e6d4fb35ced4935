/*
 * Plain pair of option_id and option_val Strings, both null until set; unlike the BasePar beans
 * beside it, it extends nothing.
 */
package com.fenbenex.bean.gen;

public class OnOff {
	private String option_id;

	private String option_val;

	public String getOption_id() {
		return option_id;
	}

	public void setOption_id(String option_id) {
		this.option_id = option_id;
	}

	public String getOption_val() {
		return option_val;
	}

	public void setOption_val(String option_val) {
		this.option_val = option_val;
	}
}
