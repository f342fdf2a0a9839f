package com.syrorex.tech.httpconnection;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

/**
 * HTTPS form poster that verifies the server's certificate and host name against the JVM's trust
 * store (javax.net.ssl.trustStore). Each instance serves one connection.
 */
public class SSLConnectionManager {

	private HttpsURLConnection connection;

	public static SSLConnectionManager getInstance() {
		return new SSLConnectionManager();
	}

	/**
	 * @param url https address
	 * @param connTimeOut connection timeout in milliseconds
	 * @param readTimeOut read timeout in milliseconds
	 */
	public void createHttpsConnection(String url, String connTimeOut, String readTimeOut) throws Exception {
		connection = (HttpsURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(Integer.parseInt(connTimeOut.trim()));
		connection.setReadTimeout(Integer.parseInt(readTimeOut.trim()));
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
	}

	/**
	 * Posts the pairs form-encoded and returns the reply body.
	 * 
	 * @param data the name/value pairs
	 * @param charset the charset of the form and the reply; null means UTF-8
	 */
	public String sendData(List<HttpPostObj> data, String charset) throws Exception {
		if (charset == null) {
			charset = "UTF-8";
		}
		StringBuilder form = new StringBuilder();
		for (HttpPostObj obj : data) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(obj.getName(), charset)).append('=')
					.append(URLEncoder.encode(obj.getValue() == null ? "" : obj.getValue(), charset));
		}
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
		OutputStream out = connection.getOutputStream();
		out.write(form.toString().getBytes(charset));
		out.close();

		InputStream in = connection.getInputStream();
		byte[] body = in.readAllBytes();
		in.close();
		return new String(body, charset);
	}

	public void closeConnection() {
		if (connection != null) {
			connection.disconnect();
		}
	}
}
