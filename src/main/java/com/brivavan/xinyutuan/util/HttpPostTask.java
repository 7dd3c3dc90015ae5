/*
 * Sends one multipart POST to the given URL and returns the response body. The form fields and
 * file paths come from CacheManager's shared postParams and postFiles, not from arguments, so they
 * must be set before the task starts. A session cookie is added when one is stored, and the
 * response is handed to HttpGetTask.storeSession so that a new session can be saved. A non-200
 * status or an I/O error gives null, which HttpAsyncTask passes on to the listener.
 */
package com.brivavan.xinyutuan.util;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HttpPostTask extends HttpAsyncTask {

	private static final String COOKIE_VALUE_NAME = "cookie";

	HttpPostTask(OnExecuteListener listener) {
		super(listener);
	}

	@Override
	String onExecuteTask(String url) {
		// A stored session is sent as a PHPSESSID cookie header. With no stored session, no cookie
		// is sent. A PHPSESSID that the server sets is stored.
		String cookieValue=CacheManager.INSTANCE.getCookieValue();
		// A new client is made for each request, so no connection state is shared between calls.
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);
		if(cookieValue!=null){
			httpPost.setHeader(COOKIE_VALUE_NAME, "PHPSESSID="+cookieValue);
		}
		
		try {
			List<BasicNameValuePair> params = CacheManager.INSTANCE.getPostParams();
			MultipartEntity multiEntity = new MultipartEntity();
			for(BasicNameValuePair pair : params) {
				// Each field is sent as a UTF-8 text part, so non-ASCII values arrive intact.
				multiEntity.addPart(pair.getName(), new StringBody(pair.getValue(), Charset.forName("UTF-8")));
				
			}
			Map<String, List<String>> mapAll = CacheManager.INSTANCE.getPostFiles();
			if (mapAll != null && !mapAll.isEmpty()) {
				for (Map.Entry<String, List<String>> entry : mapAll.entrySet()) {
					String key = entry.getKey();//参数名
					List<String> list = entry.getValue();//图片列表
					for (String file : list) {
						// Every file part is labelled "image/png", whatever the file actually is.
						FileBody fileBody = new FileBody(new File(file), "image/png");
						multiEntity.addPart(key, fileBody);
					}
				}
			}
			
			httpPost.setEntity(multiEntity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		String result = null;
		
		try {
			HttpResponse httpResponse = httpclient.execute(httpPost);
			// Runs before the status check, so a session cookie in the response is handled even
			// when the status is not 200.
			HttpGetTask.storeSession(httpResponse);
			
			HttpEntity httpEntity = httpResponse.getEntity();
			// Only a 200 response produces a body string; any other status leaves result null.
			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(httpEntity, "UTF-8");
			}
			// Releases the connection, whatever the status.
			EntityUtils.consume(httpEntity);

			
		} catch (IOException e) {
			// On a network failure result stays null and the listener gets null.
			e.printStackTrace();
		}
		
		return result;
	}

}
