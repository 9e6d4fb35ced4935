/*
 * Groups five optional detail objects (photo, subject, collection, essay and event) under keys
 * ending in _info, bound by Jackson with unknown keys ignored. A key absent from the JSON leaves
 * its field null, so a caller can test which parts a response carried.
 */
package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DataObj implements Serializable {
    private static final long serialVersionUID = 1L;

    private BaseItem photo_info;
    
    /**
     * subject_info is typed as BarcodeItem, so the subject object in JSON is bound using
     * BarcodeItem's properties.
     */
    private BarcodeItem subject_info;

    private Collection collection_info;

    private Essay essay_info;

    private EventDetail event_info;

    public BaseItem getPhoto_info() {
        return photo_info;
    }

    public void setPhoto_info(BaseItem photo_info) {
        this.photo_info = photo_info;
    }

    public BarcodeItem getSubject_info() {
		return subject_info;
	}

	public void setSubject_info(BarcodeItem subject_info) {
		this.subject_info = subject_info;
	}

	public Collection getCollection_info() {
        return collection_info;
    }

    public void setCollection_info(Collection collection_info) {
        this.collection_info = collection_info;
    }

    public Essay getEssay_info() {
        return essay_info;
    }

    public void setEssay_info(Essay essay_info) {
        this.essay_info = essay_info;
    }

    public EventDetail getEvent_info() {
        return event_info;
    }

    public void setEvent_info(EventDetail event_info) {
        this.event_info = event_info;
    }


}
