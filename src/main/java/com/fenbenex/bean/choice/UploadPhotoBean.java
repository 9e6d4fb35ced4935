package com.fenbenex.bean.choice;

public class UploadPhotoBean {
	private String fileName;
	private String title;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
