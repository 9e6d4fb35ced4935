package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * A photo item (item_type 1). Where a field is declared as PhotoItem itself, no type key is
 * needed.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class PhotoItem extends BaseItem {
	private static final long serialVersionUID = 1L;
}
