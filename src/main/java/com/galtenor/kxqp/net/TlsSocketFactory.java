package com.galtenor.kxqp.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Wraps the platform default SSL socket factory so that every socket it hands out has TLSv1,
 * TLSv1.1 and TLSv1.2 enabled.
 */
public final class TlsSocketFactory extends SSLSocketFactory {
	private static final String[] TLS_PROTOCOLS = {"TLSv1", "TLSv1.1", "TLSv1.2"};

	/**
	 * Captured when the instance is built, so it is the default factory at that moment; the
	 * factory installed later is not picked up here.
	 */
	final SSLSocketFactory delegate = HttpsURLConnection.getDefaultSSLSocketFactory();
	/**
	 * 为 SSLSocket 开启 TLSv1、TLSv1.1、TLSv1.2 协议
	 */
	private static java.net.Socket enableTls(java.net.Socket socket) {
		// Plain sockets pass through unchanged; only SSLSocket has protocols set.
		if ((socket instanceof SSLSocket)) {
			((SSLSocket) socket).setEnabledProtocols(TLS_PROTOCOLS);
		}
		return socket;
	}

	public final java.net.Socket createSocket(String paramString, int paramInt) throws IOException {
		return enableTls(this.delegate.createSocket(paramString, paramInt));
	}

	public final java.net.Socket createSocket(String paramString, int paramInt1, InetAddress paramInetAddress, int paramInt2) throws IOException {
		return enableTls(this.delegate.createSocket(paramString, paramInt1, paramInetAddress, paramInt2));
	}

	public final java.net.Socket createSocket(InetAddress paramInetAddress, int paramInt) throws IOException {
		return enableTls(this.delegate.createSocket(paramInetAddress, paramInt));
	}

	public final java.net.Socket createSocket(InetAddress paramInetAddress1, int paramInt1, InetAddress paramInetAddress2, int paramInt2) throws IOException {
		return enableTls(this.delegate.createSocket(paramInetAddress1, paramInt1, paramInetAddress2, paramInt2));
	}

	/**
	 * The layered form wraps an already connected socket; the result still goes through enableTls.
	 */
	public final java.net.Socket createSocket(java.net.Socket paramSocket, String paramString, int paramInt, boolean paramBoolean) throws IOException {
		return enableTls(this.delegate.createSocket(paramSocket, paramString, paramInt, paramBoolean));
	}

	public final String[] getDefaultCipherSuites() {
		return this.delegate.getDefaultCipherSuites();
	}

	public final String[] getSupportedCipherSuites() {
		return this.delegate.getSupportedCipherSuites();
	}
}
