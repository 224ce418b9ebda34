/*
 * Small HTTP client. httpGet and httpPost each open a connection with the same connect and read
 * timeouts and then share read(). read() turns a 200 reply into a UTF-8 string and any other
 * status into an IOException, and always disconnects.
 */
package com.ralridor.tax_services.service;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 与后台通信：GET 与 POST，返回服务器应答的字符串（UTF-8）
 */
public class MyHttp {
	/**
	 * Milliseconds, applied separately to connecting and to reading.
	 */
	private static final int TIMEOUT = 10000;

	public String httpGet(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return read(conn);
	}

	public String httpPost(String url, List<NameValuePair> params) throws IOException {
		StringBuilder body = new StringBuilder();
		for (NameValuePair pair : params) {
			if (body.length() > 0) {
				body.append('&');
			}
			// Names and values are form-encoded, so a value like "a+b&c" travels as a%2Bb%26c and
			// is not split into extra fields. A null value is sent as an empty "name=".
			body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
			if (pair.getValue() != null) {
				body.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
		}
		byte[] bytes = body.toString().getBytes("UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		// The length is taken from the UTF-8 bytes, not from the string, so multi-byte characters
		// are counted correctly.
		conn.setFixedLengthStreamingMode(bytes.length);
		OutputStream out = conn.getOutputStream();
		out.write(bytes);
		out.close();
		return read(conn);
	}

	private String read(HttpURLConnection conn) throws IOException {
		try {
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				buffer.write(b, 0, n);
			}
			in.close();
			return buffer.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
