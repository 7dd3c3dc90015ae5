/*
 * Carries the search hot keys that Gson reads from the answer's result array.
 */
package com.brivavan.xinyutuan.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The hotKeys answer: {"status":"1","result":["key", ...]}.
 */
public class HotKeysResponse {
	public List<String> getHotKeys() {
		return hotKeys;
	}

	@SerializedName("result")
	private List<String> hotKeys;
}
