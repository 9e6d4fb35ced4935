/*
 * Jackson target holding integer counts for wine_tl, tag_specialty and tag_amateur, each split
 * into add, update and del, plus a dbfile URL, MD5 and length, three num_ integers, a float
 * update_data_len and a last_time string. The class only stores what it is given: each setter
 * writes one field and each getter reads it back, with no validation and no checks across fields.
 * Unknown JSON keys are skipped, so extra fields from the server don't break parsing.
 */
package com.fenbenex.bean.choice;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fenbenex.bean.BaseStruct;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UpdateWineCountStruct extends BaseStruct implements Serializable {

	/**
	 * The explicit ID stops the JVM from computing one from the class shape, so later edits to
	 * this class don't by themselves make earlier serialized instances unreadable.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Each add, update and del int reads 0 when its key is missing from the JSON, which can't be
	 * told apart from a real zero.
	 */
	private int wine_tl_add;
	private int wine_tl_update;
	private int wine_tl_del;
	
	private int tag_specialty_add;
	private int tag_specialty_update;
	private int tag_specialty_del;
	private int tag_amateur_add;
	private int tag_amateur_update;
	private int tag_amateur_del;
	
	/**
	 * The URL, MD5 and length are stored as separate values and nothing here checks that they
	 * agree; dbfile_len is an int, so a length above 2147483647 won't fit.
	 */
	private String dbfile_url;
	private String dbfile_md5;
	private int dbfile_len;
	
	/**
	 * Kept as a String, so a caller that needs a number has to parse it; null when absent.
	 */
	private String time_interval_dlfile;
	
	private int num_mini_hint;
	private int num_max_update;
	private int num_max_error;

	/**
	 * The only float field, so fractional values such as 2.5 are kept, with about seven
	 * significant digits.
	 */
	private float update_data_len;

	/**
	 * Stored exactly as received, with no parsing; null if absent.
	 */
	private String last_time;
	public int getTag_specialty_add() {
		return tag_specialty_add;
	}

	public void setTag_specialty_add(int tag_specialty_add) {
		this.tag_specialty_add = tag_specialty_add;
	}

	public int getTag_specialty_update() {
		return tag_specialty_update;
	}

	public void setTag_specialty_update(int tag_specialty_update) {
		this.tag_specialty_update = tag_specialty_update;
	}

	public int getTag_specialty_del() {
		return tag_specialty_del;
	}

	public void setTag_specialty_del(int tag_specialty_del) {
		this.tag_specialty_del = tag_specialty_del;
	}

	public int getTag_amateur_add() {
		return tag_amateur_add;
	}

	public void setTag_amateur_add(int tag_amateur_add) {
		this.tag_amateur_add = tag_amateur_add;
	}

	public int getTag_amateur_update() {
		return tag_amateur_update;
	}

	public void setTag_amateur_update(int tag_amateur_update) {
		this.tag_amateur_update = tag_amateur_update;
	}

	public int getTag_amateur_del() {
		return tag_amateur_del;
	}

	public void setTag_amateur_del(int tag_amateur_del) {
		this.tag_amateur_del = tag_amateur_del;
	}

	public int getWine_tl_add() {
		return wine_tl_add;
	}

	public void setWine_tl_add(int wine_tl_add) {
		this.wine_tl_add = wine_tl_add;
	}

	public int getWine_tl_update() {
		return wine_tl_update;
	}

	public void setWine_tl_update(int wine_tl_update) {
		this.wine_tl_update = wine_tl_update;
	}

	public int getWine_tl_del() {
		return wine_tl_del;
	}

	public void setWine_tl_del(int wine_tl_del) {
		this.wine_tl_del = wine_tl_del;
	}

	public String getLast_time() {
		return last_time;
	}

	public void setLast_time(String last_time) {
		this.last_time = last_time;
	}

	public float getUpdate_data_len() {
		return update_data_len;
	}

	public void setUpdate_data_len(float update_data_len) {
		this.update_data_len = update_data_len;
	}

	public int getNum_mini_hint() {
		return num_mini_hint;
	}

	public void setNum_mini_hint(int num_mini_hint) {
		this.num_mini_hint = num_mini_hint;
	}

	public int getNum_max_update() {
		return num_max_update;
	}

	public void setNum_max_update(int num_max_update) {
		this.num_max_update = num_max_update;
	}

	public int getNum_max_error() {
		return num_max_error;
	}

	public void setNum_max_error(int num_max_error) {
		this.num_max_error = num_max_error;
	}

	public String getDbfile_url() {
		return dbfile_url;
	}

	public void setDbfile_url(String dbfile_url) {
		this.dbfile_url = dbfile_url;
	}

	public String getDbfile_md5() {
		return dbfile_md5;
	}

	public void setDbfile_md5(String dbfile_md5) {
		this.dbfile_md5 = dbfile_md5;
	}

	public int getDbfile_len() {
		return dbfile_len;
	}

	public void setDbfile_len(int dbfile_len) {
		this.dbfile_len = dbfile_len;
	}

	public String getTime_interval_dlfile() {
		return time_interval_dlfile;
	}

	public void setTime_interval_dlfile(String time_interval_dlfile) {
		this.time_interval_dlfile = time_interval_dlfile;
	}

}
