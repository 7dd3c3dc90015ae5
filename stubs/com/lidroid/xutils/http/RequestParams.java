// Working replacement for xUtils' RequestParams (not served): the request headers and the form body
// fields set by the caller.
package com.lidroid.xutils.http;

import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {

	final Map<String, String> headers = new LinkedHashMap<String, String>();
	final Map<String, String> bodyParams = new LinkedHashMap<String, String>();

	/** Replaces any header of the same name. */
	public void setHeader(String name, String value) {
		headers.put(name, value);
	}

	/** A field of the application/x-www-form-urlencoded body that a POST sends. */
	public void addBodyParameter(String name, String value) {
		bodyParams.put(name, value);
	}
}
