/*
 * Wraps a list of collection-type and preview-item pairs under collections_data. With no
 * ignoreUnknown annotation, how unknown keys are handled depends on the ObjectMapper's settings.
 */
package com.fenbenex.bean;

import java.util.ArrayList;

public class CollectionDataBean {
	
	private ArrayList<CollectionTypeAndPreviewItems> collections_data;

	public ArrayList<CollectionTypeAndPreviewItems> getCollections_data() {
		return collections_data;
	}

	public void setCollections_data(
			ArrayList<CollectionTypeAndPreviewItems> collections_data) {
		this.collections_data = collections_data;
	}
}
