package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A scan record. The three failed maps give the reasons a front label, a back label or both
 * could not be recognised. bShow and bChecked are list state kept on the phone only.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BarcodeInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String barcode;
	private String server_id;
	private String des;
	private int is_wine;
	private int failed_status;
	private long review_date;
	private String frontImage;
	private String backImage;
	private String thumb_image;
	private String is_have_back_image;
	private FailedMap fi_failed_map;
	private FailedMap bi_failed_map;
	private FailedMap both_failed_map;
	private boolean bShow;
	private boolean bChecked;

	/**
	 * Why a label photo failed: popup_reason is shown in a dialog, process_reason in the list and
	 * recognize_reason on the result page.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class FailedMap implements Serializable {
		private static final long serialVersionUID = 1L;
		private String popup_reason;
		private String process_reason;
		private String recognize_reason;

		public String getPopup_reason() {
			return popup_reason;
		}

		public void setPopup_reason(String popup_reason) {
			this.popup_reason = popup_reason;
		}

		public String getProcess_reason() {
			return process_reason;
		}

		public void setProcess_reason(String process_reason) {
			this.process_reason = process_reason;
		}

		public String getRecognize_reason() {
			return recognize_reason;
		}

		public void setRecognize_reason(String recognize_reason) {
			this.recognize_reason = recognize_reason;
		}
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public String getServer_id() {
		return server_id;
	}

	public void setServer_id(String server_id) {
		this.server_id = server_id;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public int getIs_wine() {
		return is_wine;
	}

	public void setIs_wine(int is_wine) {
		this.is_wine = is_wine;
	}

	public int getFailed_status() {
		return failed_status;
	}

	public void setFailed_status(int failed_status) {
		this.failed_status = failed_status;
	}

	public long getReview_date() {
		return review_date;
	}

	public void setReview_date(long review_date) {
		this.review_date = review_date;
	}

	public String getFrontImage() {
		return frontImage;
	}

	public void setFrontImage(String frontImage) {
		this.frontImage = frontImage;
	}

	public String getBackImage() {
		return backImage;
	}

	public void setBackImage(String backImage) {
		this.backImage = backImage;
	}

	public String getThumb_image() {
		return thumb_image;
	}

	public void setThumb_image(String thumb_image) {
		this.thumb_image = thumb_image;
	}

	public String getIs_have_back_image() {
		return is_have_back_image;
	}

	public void setIs_have_back_image(String is_have_back_image) {
		this.is_have_back_image = is_have_back_image;
	}

	public FailedMap getFi_failed_map() {
		return fi_failed_map;
	}

	public void setFi_failed_map(FailedMap fi_failed_map) {
		this.fi_failed_map = fi_failed_map;
	}

	public FailedMap getBi_failed_map() {
		return bi_failed_map;
	}

	public void setBi_failed_map(FailedMap bi_failed_map) {
		this.bi_failed_map = bi_failed_map;
	}

	public FailedMap getBoth_failed_map() {
		return both_failed_map;
	}

	public void setBoth_failed_map(FailedMap both_failed_map) {
		this.both_failed_map = both_failed_map;
	}

	public boolean isbShow() {
		return bShow;
	}

	public boolean isbChecked() {
		return bChecked;
	}

	public void setbChecked(boolean bChecked) {
		this.bChecked = bChecked;
	}
}
