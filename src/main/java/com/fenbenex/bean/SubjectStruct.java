/*
 * Response wrapper that combines a BarcodeInfo read from barcode_info with an ItemDetailData read
 * from data, on top of BaseStruct's fields.
 */
package com.fenbenex.bean;

public class SubjectStruct extends BaseStruct {
	private BarcodeInfo barcode_info;
	private ItemDetailData data;

	public BarcodeInfo getBarcode_info() {
		return barcode_info;
	}

	public void setBarcode_info(BarcodeInfo barcode_info) {
		this.barcode_info = barcode_info;
	}

	public ItemDetailData getData() {
		return data;
	}

	public void setData(ItemDetailData data) {
		this.data = data;
	}
}
