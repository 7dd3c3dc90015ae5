// Working replacement for xUtils' ResponseInfo (not served): the response body of a request.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	public final T result;

	ResponseInfo(T result) {
		this.result = result;
	}
}
