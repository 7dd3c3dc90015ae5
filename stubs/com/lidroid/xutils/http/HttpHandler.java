// Working replacement for xUtils' HttpHandler (not served): one request, run on a background
// thread through HttpURLConnection (so the JVM's http.proxyHost/http.proxyPort apply); a POST sends
// the body parameters as an application/x-www-form-urlencoded body. The callback
// runs on the main thread: onSuccess with the body for a 2xx status, else onFailure with an
// HttpException for the status or the IOException.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Unlike xUtils' HttpHandler, which runs as an async task that can be cancelled and can report
 * start and loading progress, this stub is a plain Runnable with no cancel, and each request ends
 * in exactly one call to onSuccess or onFailure.
 */
public class HttpHandler<T> implements Runnable {

	private final String method;
	private final String url;
	private final RequestParams params;
	private final RequestCallBack<T> callBack;

	public HttpHandler(String method, String url, RequestParams params, RequestCallBack<T> callBack) {
		this.method = method;
		this.url = url;
		this.params = params;
		this.callBack = callBack;
	}

	@Override
	public void run() {
		HttpException error;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			connection.setRequestMethod(method);
			for (Map.Entry<String, String> header : params.headers.entrySet()) {
				connection.setRequestProperty(header.getKey(), header.getValue());
			}
			if ("POST".equals(method)) {
				StringBuilder form = new StringBuilder();
				for (Map.Entry<String, String> field : params.bodyParams.entrySet()) {
					form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(field.getKey(), "UTF-8"))
							.append('=').append(URLEncoder.encode(field.getValue(), "UTF-8"));
				}
				byte[] body = form.toString().getBytes("UTF-8");
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				connection.setDoOutput(true);
				connection.setFixedLengthStreamingMode(body.length);
				OutputStream out = connection.getOutputStream();
				out.write(body);
				out.close();
			}
			int status = connection.getResponseCode();
			if (status / 100 == 2) {
				@SuppressWarnings("unchecked")
				T body = (T) read(connection.getInputStream());
				deliver(new ResponseInfo<T>(body), null);
				return;
			}
			error = new HttpException(status + " " + connection.getResponseMessage());
			connection.disconnect();
		} catch (IOException e) {
			error = new HttpException(e);
		}
		deliver(null, error);
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	private void deliver(final ResponseInfo<T> info, final HttpException error) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (error == null) {
					callBack.onSuccess(info);
				} else {
					callBack.onFailure(error, error.getMessage());
				}
			}
		});
	}
}
