package com.brivavan.xinyutuan.util;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * GET twin of HttpPostTask. It sends the stored session as a PHPSESSID cookie and stores the
 * PHPSESSID the server sets. Any status other than 200, or an IOException, gives a null result.
 */
public class HttpGetTask extends HttpAsyncTask {

	private static final String COOKIE_VALUE_NAME = "cookie";
	private static final String PHPSESSID = "PHPSESSID";

	HttpGetTask(OnExecuteListener listener) {
		super(listener);
	}

	@Override
	String onExecuteTask(String url) {
		String cookieValue = CacheManager.INSTANCE.getCookieValue();
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);
		if (cookieValue != null) {
			httpGet.setHeader(COOKIE_VALUE_NAME, PHPSESSID + "=" + cookieValue);
		}

		String result = null;
		try {
			HttpResponse httpResponse = httpclient.execute(httpGet);
			storeSession(httpResponse);
			HttpEntity httpEntity = httpResponse.getEntity();
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(httpEntity, "UTF-8");
			}
			EntityUtils.consume(httpEntity);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/** Stores the PHPSESSID that the server sets, if any. */
	static void storeSession(HttpResponse httpResponse) {
		for (Header header : httpResponse.getHeaders("Set-Cookie")) {
			for (HeaderElement element : header.getElements()) {
				if (PHPSESSID.equals(element.getName())) {
					CacheManager.INSTANCE.setCookieValue(element.getValue());
				}
			}
		}
	}

}
