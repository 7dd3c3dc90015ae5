// Working replacement for xUtils' HttpException (not served): a failed request, either a non-2xx
// status (message "status reason") or the IOException that stopped it.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	public HttpException(String message) {
		super(message);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
