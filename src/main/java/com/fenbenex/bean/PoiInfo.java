/*
 * Marks the map library's PoiInfo as Serializable and adds no fields.
 */
package com.fenbenex.bean;

import java.io.Serializable;

public class PoiInfo extends com.baidu.mapapi.search.core.PoiInfo implements
		Serializable {
	private static final long serialVersionUID = 1L;
}
