/*
 * Holds an error message that Gson reads from the JSON key text.
 */
package com.brivavan.xinyutuan.bean;

import com.google.gson.annotations.SerializedName;

public class ErrorInfo {
	@SerializedName("text")
	public String mText;
}
