package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Wine implements Serializable {
	private static final long serialVersionUID = 1L;
	private String description;
	private String id;
	private String name;
	private Photo pic;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Photo getPic() {
		return pic;
	}

	public void setPic(Photo pic) {
		this.pic = pic;
	}
}
