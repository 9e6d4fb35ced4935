/*
 * Holds a list of collection-type and preview-item pairs under collections_data, the same shape as
 * CollectionDataBean; with no ignoreUnknown annotation, unknown keys follow the mapper's setting.
 */
package com.fenbenex.bean;

import java.util.ArrayList;

public class Data {
	
	private ArrayList<CollectionTypeAndPreviewItems> collections_data;

	public ArrayList<CollectionTypeAndPreviewItems> getCollections_data() {
		return collections_data;
	}

	public void setCollections_data(
			ArrayList<CollectionTypeAndPreviewItems> collections_data) {
		this.collections_data = collections_data;
	}
}
