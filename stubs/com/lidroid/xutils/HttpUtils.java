// Working replacement for xUtils' HttpUtils (not served):
// send runs the request on AsyncTask's thread pool and answers on the main thread (see HttpHandler).
package com.lidroid.xutils;

import android.os.AsyncTask;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class HttpUtils {

	public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
			RequestCallBack<T> callBack) {
		HttpHandler<T> handler = new HttpHandler<T>(method.name(), url, params, callBack);
		AsyncTask.THREAD_POOL_EXECUTOR.execute(handler);
		return handler;
	}
}
