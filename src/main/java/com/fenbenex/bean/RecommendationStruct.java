/*
 * Response wrapper that nests one RecommendationData object under the data key, alongside
 * BaseStruct's fields.
 */
package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RecommendationStruct extends BaseStruct {
	private RecommendationData data;

	public RecommendationData getData() {
		return data;
	}

	public void setData(RecommendationData data) {
		this.data = data;
	}

}
