package com.brivavan.xinyutuan.bean;

public class CityItem {
	private String id;
	private String name;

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

	/**
	 * Cities are the same when their ids are equal.
	 */
	public boolean isSameCity(CityItem other) {
		return other != null && id != null && id.equals(other.id);
	}
}
