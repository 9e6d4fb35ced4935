/*
 * Request parameter bean with three ints: page_num, item_date and data_direction.
 */
package com.fenbenex.bean.gen;

public class GetDiscoverItemsPar extends BasePar {

	private int page_num;

	/**
	 * All three default to 0 when not set, which a reader can't tell apart from an explicit 0.
	 */
	private int item_date;

	private int data_direction;

	public int getPage_num() {
		return page_num;
	}

	public void setPage_num(int page_num) {
		this.page_num = page_num;
	}

	public int getItem_date() {
		return item_date;
	}

	public void setItem_date(int item_date) {
		this.item_date = item_date;
	}

	public int getData_direction() {
		return data_direction;
	}

	public void setData_direction(int data_direction) {
		this.data_direction = data_direction;
	}

}
