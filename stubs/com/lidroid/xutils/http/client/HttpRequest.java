// Working replacement for xUtils' HttpRequest (not served): only the request method names.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		POST
	}
}
