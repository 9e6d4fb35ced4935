/*
 * Response wrapper adding an images list of SubjectImage to BaseStruct; it declares no
 * ignoreUnknown annotation of its own.
 */
package com.fenbenex.bean.myinfo;

import com.fenbenex.bean.BaseStruct;

import java.util.ArrayList;

public class SubjectImageStruct extends BaseStruct {
	private ArrayList<SubjectImage> images;

	public ArrayList<SubjectImage> getImages() {
		return images;
	}

	public void setImages(ArrayList<SubjectImage> images) {
		this.images = images;
	}

}
