/*
 * Pairs one BaseItem with one Collection in a single serializable object that Jackson fills from
 * JSON, skipping keys it does not know; either field stays null when its key is absent.
 */
package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ColAndSubject implements Serializable {
    private static final long serialVersionUID = 1L;
    private BaseItem baseItem;
    private Collection collection;

    public BaseItem getBaseItem() {
        return baseItem;
    }

    public void setBaseItem(BaseItem baseItem) {
        this.baseItem = baseItem;
    }

    public Collection getCollection() {
        return collection;
    }

    public void setCollection(Collection collection) {
        this.collection = collection;
    }
}
