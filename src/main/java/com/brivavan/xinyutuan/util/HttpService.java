/*
 * Starts GET or POST tasks for callers. It builds the final URL, logs it and calls execute, then
 * returns the task so the caller can later stop it with HttpUtil.safeCancelTask.
 */
package com.brivavan.xinyutuan.util;

public class HttpService {
	
	public static HttpGetTask executeHttpGet(HttpAsyncTask.OnExecuteListener listener, String path, String... params) {
		// params are read as key, value pairs and appended encoded to path; for an odd count, path
		// is used unchanged.
		String url = HttpUtil.format(path, params);
		HttpGetTask task = new HttpGetTask(listener);
		MyLog.i("RequestHttp", "HttpService_url == "+url);
		task.execute(url);
		return task;
	}
	
	/**
	 * Stores eventID on the task so a listener shared by several requests can tell which one has
	 * answered.
	 */
	public static HttpGetTask executeHttpGet(HttpAsyncTask.OnExecuteListener listener, int eventID,String path, String... params) {
		String url = HttpUtil.format(path, params);

		MyLog.i("RequestHttp", "HttpService_url == "+url);
		HttpGetTask task = new HttpGetTask(listener);
		task.setEventId(eventID);
		task.execute(url);
		return task;
	}
	/**
	 * Joins the two strings as they are, with no encoding or separator added.
	 */
	public static HttpGetTask executeHttpGetWithUrl(HttpAsyncTask.OnExecuteListener listener,String Url, String path) {
		String requestUrl = Url;
		requestUrl = requestUrl + path;
		HttpGetTask task = new HttpGetTask(listener);
		MyLog.i("RequestHttp", "HttpService_requestUrl == "+requestUrl);
		task.execute(requestUrl);
		return task;
	}
	
	/**
	 * Sends no parameters of its own; the body comes from CacheManager's postParams and postFiles,
	 * which must be set first.
	 */
	public static HttpPostTask executeHttpPost(HttpAsyncTask.OnExecuteListener listener, String path) {
		HttpPostTask task = new HttpPostTask(listener);
		MyLog.i("RequestHttp", "HttpService_baseUrl == "+path);
		task.execute(path);
		return task;
	}
	
}
