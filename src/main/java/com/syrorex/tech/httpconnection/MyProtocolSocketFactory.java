/*
 * Socket factory for the https protocol of commons-httpclient. Every createSocket variant gets an
 * SSLSocketFactory from SampleSSLSocketFactory, built with a trust manager that accepts any
 * certificate chain, and opens the socket through it. A new factory is requested on every call.
 */
package com.syrorex.tech.httpconnection;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

/**
 * commons-httpclient "https" socket factory whose TLS sockets accept the bank's certificate
 * without verification.
 */
public class MyProtocolSocketFactory implements SecureProtocolSocketFactory {

	/** Trust managers that accept every certificate. */
	static final TrustManager[] TRUST_ALL = { new X509TrustManager() {
		public void checkClientTrusted(X509Certificate[] chain, String authType) {
		}

		public void checkServerTrusted(X509Certificate[] chain, String authType) {
		}

		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}
	} };

	/**
	 * Wraps any failure to build the factory in IOException, the only checked exception that the
	 * createSocket signatures allow.
	 */
	private SSLSocketFactory getSocketFactory() throws IOException {
		try {
			return SampleSSLSocketFactory.getSSLSocketFactory(null, TRUST_ALL);
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException {
		return getSocketFactory().createSocket(host, port, localAddress, localPort);
	}

	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort,
			HttpConnectionParams params) throws IOException {
		// When params is null, the timeout is 0, and Socket.connect treats 0 as no limit.
		int timeout = params == null ? 0 : params.getConnectionTimeout();
		// The socket is created unconnected so that it can first be bound to the local address and
		// then connected with the timeout; the other overloads take no timeout.
		Socket socket = getSocketFactory().createSocket();
		socket.bind(new InetSocketAddress(localAddress, localPort));
		socket.connect(new InetSocketAddress(host, port), timeout);
		return socket;
	}

	public Socket createSocket(String host, int port) throws IOException {
		return getSocketFactory().createSocket(host, port);
	}

	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		return getSocketFactory().createSocket(socket, host, port, autoClose);
	}
}
