/*
 * Wraps the platform's default SSL socket factory for one HTTPS connection so that the TLS
 * handshake names the connection's Host header instead of the dialed host. Only the layering
 * createSocket changes anything. The other overloads and the cipher-suite queries delegate
 * unchanged to the factory captured at construction, so they use whatever host they are given.
 */
package com.netease.ntunisdk.httpdns.net;

import android.text.TextUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * SSL socket factory for one connection: the TLS layer names the connection's Host header as
 * the server (SNI), so a request to an IP address still reaches the right certificate.
 */
public class TlsSniSocketFactory extends SSLSocketFactory {
	
	/** 当前连接 */
	private HttpsURLConnection mConn;
	
	/** 系统默认工厂 */
	private SSLSocketFactory mFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
	
	public TlsSniSocketFactory(HttpsURLConnection conn) {
		mConn = conn;
	}
	
	/**
	 * Example: for a URL naming a bare IP address with Host set to a.example, the TLS layer is
	 * given a.example. With no Host header set, the original host is used unchanged.
	 */
	@Override
	public Socket createSocket(Socket plain, String host, int port, boolean autoClose) throws IOException {
		// The host handed to the TLS layer is the one it sends as SNI.
		String peerHost = mConn.getRequestProperty("Host");
		if(TextUtils.isEmpty(peerHost)) {
			peerHost = host;
		}
		// Port and autoClose pass through untouched; only the name the TLS layer sees is swapped.
		return mFactory.createSocket(plain, peerHost, port, autoClose);
	}
	
	@Override
	public String[] getDefaultCipherSuites() {
		return mFactory.getDefaultCipherSuites();
	}
	
	@Override
	public String[] getSupportedCipherSuites() {
		return mFactory.getSupportedCipherSuites();
	}
	
	@Override
	public Socket createSocket(String host, int port) throws IOException {
		return mFactory.createSocket(host, port);
	}
	
	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
		return mFactory.createSocket(host, port, localHost, localPort);
	}
	
	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		return mFactory.createSocket(host, port);
	}
	
	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
		return mFactory.createSocket(address, port, localAddress, localPort);
	}
}
