/*
 * Couples one CollectionType with one Collection under the keys collection_type and collections.
 * The collections key binds to a single Collection object, not to a list.
 */
package com.fenbenex.bean;

public class CollectionTypeAndPreviewItems {
	
	private CollectionType collection_type;
	
	private Collection collections;

	public CollectionType getCollection_type() {
		return collection_type;
	}

	public void setCollection_type(CollectionType collection_type) {
		this.collection_type = collection_type;
	}

	public Collection getCollections() {
		return collections;
	}

	public void setCollections(Collection collections) {
		this.collections = collections;
	}
}
