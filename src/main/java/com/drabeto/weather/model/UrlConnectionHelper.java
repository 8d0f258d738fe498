package com.drabeto.weather.model;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.drabeto.weather.controller.AppRef;

/**
 * Plain HTTP GET: the reply body as UTF-8 text, or null when the request fails.
 */
public class UrlConnectionHelper {
	/**
	 * Milliseconds; it applies to the connect and to each read separately.
	 */
	private static final int TIMEOUT = 15000;

	public static String performGetRequest(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// Without a set user agent the platform default is sent.
			if (AppRef.userAgent != null) conn.setRequestProperty("User-Agent", AppRef.userAgent);
			// Any status other than 200 counts as failure and gives null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
			in.close();
			// Always decoded as UTF-8, whatever charset the reply declares.
			return out.toString("UTF-8");
		} catch (Exception e) {
			return null;
		} finally {
			// Runs on every path, so the connection is released after failure too.
			if (conn != null) conn.disconnect();
		}
	}

	/**
	 * One GET per URL; the replies come back in the same order, null where a request failed.
	 * The array itself is null when no request got a reply.
	 */
	public static String[] performGetRequest(String[] urls) {
		String[] results = new String[urls.length];
		boolean any = false;
		for (int i = 0; i < urls.length; i++) {
			results[i] = performGetRequest(urls[i]);
			if (results[i] != null) any = true;
		}
		// An empty urls array also gives null.
		return any ? results : null;
	}
}
