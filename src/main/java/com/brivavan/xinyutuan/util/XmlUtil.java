/*
 * Turns a flat XML reply into a map from each element name to its trimmed text, skipping the root
 * element. Any parser or stream failure is wrapped in the nested ParseException with a fixed
 * message.
 */
package com.brivavan.xinyutuan.util;

import android.util.Xml;

import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class XmlUtil {

	public static class ParseException extends Exception {
		private static final long serialVersionUID = 1L;

		public ParseException(String detailMessage, Throwable throwable) {
			super(detailMessage, throwable);
		}
	}

	public static HashMap<String, String> parse(InputStream result)
			throws ParseException {
		HashMap<String, String> data = new HashMap<>();
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(result, "UTF-8");
			// Starts with next(), which moves past the document start, so the loop deals only with
			// tags and text.
			int eventType = parser.next();
			String currentTag = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					// root标签不改变当前标签
					if (!parser.getName().equals("root")) {
						currentTag = parser.getName().trim();
					}
					break;
				case XmlPullParser.END_TAG:
					// Any closing tag clears the tag, so text that follows a nested element, as in
					// <a><b>x</b> tail</a>, is dropped.
					currentTag = null;
					break;
				case XmlPullParser.TEXT:
					if (currentTag == null)
						break;
					// A repeated tag overwrites the earlier entry: <a>1</a><a>2</a> leaves a
					// mapped to "2".
					data.put(currentTag, parser.getText().trim());
					break;
				}

				eventType = parser.next();
			}
		} catch (Exception e) {
			throw new ParseException(PARSE_ERROR, e);
		}
		return data;
	}

	private static String PARSE_ERROR = "Problem parsing API response";
}
