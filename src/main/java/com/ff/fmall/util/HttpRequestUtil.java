/*
 * Builds requests on Constant.IpAddress, which is read anew on each call, so reassigning it
 * redirects later requests. The GET and SMS helpers return connections not yet connected. The POST
 * helper has already connected to send its form body. Callers read each reply, typically via
 * read2String.
 */
package com.ff.fmall.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Requests to the shop server (paths relative to Constant.IpAddress) and the SMS gateway.
 */
public class HttpRequestUtil {

	public static URLConnection sendGetRequest(String path, Map<String, String> params,
			Map<String, String> headers) throws IOException {
		String query = encode(params);
		// Empty params add no "?": {} gives IpAddress+path, and {a=1} gives path?a=1.
		return open(Constant.IpAddress + path + (query.length() > 0 ? "?" + query : ""), headers);
	}

	public static URLConnection sendPostRequest(String path, Map<String, String> params,
			Map<String, String> headers) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) open(Constant.IpAddress + path, headers);
		// These must come before getOutputStream, which connects and sends the headers; after that
		// they can no longer be changed.
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		conn.getOutputStream().write(encode(params).getBytes("UTF-8"));
		return conn;
	}

	// 发送短信验证码
	public static URLConnection sendSmsCode(String num, String code) throws IOException {
		return open(Constant.SmsAddress + "?mobile=" + URLEncoder.encode(num, "UTF-8") + "&content="
				+ URLEncoder.encode("您的验证码是：" + code + "。", "UTF-8"), null);
	}

	public static String read2String(InputStream is) throws IOException {
		return new String(readBytes(is), "UTF-8");
	}

	/** Reads the stream to its end and closes it. */
	public static byte[] readBytes(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		// Copies only len bytes, since a read may fill just part of the buffer; -1 marks the end
		// of the stream.
		while ((len = is.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		is.close();
		return out.toByteArray();
	}

	private static URLConnection open(String url, Map<String, String> headers) throws IOException {
		URLConnection conn = new URL(url).openConnection();
		if (headers != null) {
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				conn.setRequestProperty(entry.getKey(), entry.getValue());
			}
		}
		return conn;
	}

	private static String encode(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			// URLEncoder maps a space to + and other bytes to %XX of their UTF-8, e.g. "a b" to
			// a+b. Pairs follow the map's iteration order.
			sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		return sb.toString();
	}
}
