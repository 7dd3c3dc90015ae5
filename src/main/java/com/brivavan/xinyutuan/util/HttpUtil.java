/*
 * Small static helpers for the HTTP layer: parsing JSON into beans with Gson, appending
 * URL-encoded query pairs to endpoint strings from HttpInterface, cancelling tasks, formatting
 * second-based timestamps and checking network state. Parse failures come back as null instead of
 * exceptions, so callers must null-check the result.
 */
package com.brivavan.xinyutuan.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class HttpUtil {
	
	public static <T> T fromJson(String json, Class<T> classOfT) {
		T info = null;
		
		// Null or empty input returns null without calling Gson.
		if(json == null || TextUtils.isEmpty(json)) {
			
			return info;
		}
		
		Gson gson = new GsonBuilder().serializeNulls().create();
		try {
			info = gson.fromJson(json, classOfT);
		
		} catch (JsonSyntaxException  e) {
			e.printStackTrace();
		}
		
		return info;
	}
	
	public static String format(String path, String... params) {
		
		// An odd number of params, for example ("page", "1", "size"), skips encoding, and the path
		// is returned unchanged.
		if (params != null && params.length % 2 == 0) {
			
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
					
			// Steps two at a time, because the ++i below also advances the index; ("page", "1",
			// "size", "10") becomes pairs page=1 and size=10.
			for (int i = 0; i < params.length; ++i) {
				
				String key = params[i];
				String value = params[++i];
				 
				BasicNameValuePair pair = new BasicNameValuePair(key, value);
				pairs.add(pair);
			}
			
			String format = URLEncodedUtils.format(pairs, "UTF-8");
			
			// Appended directly, so path must already end with a separator; "x/goodsList&" gives
			// "x/goodsList&page=1&size=10".
			path += format;
		}
		
		return path;
	}
	
	/**
	 * Null-tolerant wrapper, so callers can cancel a task field that was never started.
	 */
	public static void safeCancelTask(HttpAsyncTask task) {
		
		if (task != null) {
			task.safeCancelSelf();
		}
	}
	
	public static String formatTimestamp(long timestamp, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		// The timestamp is in seconds; multiplying by 1000 gives milliseconds, so 1 becomes 1000
		// ms.
		Date date = new Date(timestamp * 1000);
		return format.format(date);
	}
	
	public static boolean isConnectNetwork(Context context){
		ConnectivityManager conn=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info=conn.getActiveNetworkInfo();
		// False when there is no active network, or when the active one is not yet connected.
		return info != null && info.isConnected();
		
	}
}
