/*
 * Extends BaseStruct with the list of CollectionType entries from a response, ignoring unknown
 * keys.
 */
package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CollectionTypesStruct extends BaseStruct {
	/**
	 * The annotation fixes the JSON key as CollectionTypes with a capital C; otherwise Jackson
	 * would take the name collectionTypes from the getter.
	 */
	@JsonProperty("CollectionTypes")
	private ArrayList<CollectionType> CollectionTypes;
	
	public ArrayList<CollectionType> getCollectionTypes() {
		return CollectionTypes;
	}

	public void setCollectionTypes(ArrayList<CollectionType> collectionTypes) {
		CollectionTypes = collectionTypes;
	}
}
