/*
 * Wraps the default HTTPS socket factory captured at construction and enables TLSv1, TLSv1.1 and
 * TLSv1.2 on each SSL socket it creates. Each createSocket overload delegates to the wrapped
 * factory and passes the result through enableTls. Cipher suite queries go straight to the
 * delegate.
 */
package com.galtenor.kxqp.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class TlsSocketFactory extends SSLSocketFactory {
	private static final String[] TLS_PROTOCOLS = {"TLSv1", "TLSv1.1", "TLSv1.2"};

	/**
	 * Read when an instance is built, so creating it before installing it as the default keeps it
	 * from wrapping itself; NetUtils.init follows that order.
	 */
	final SSLSocketFactory delegate = HttpsURLConnection.getDefaultSSLSocketFactory();
	/**
	 * 为 SSLSocket 开启 TLSv1、TLSv1.1、TLSv1.2 协议
	 */
	private static Socket enableTls(Socket socket) {
		// Non-SSL sockets are returned untouched; setEnabledProtocols throws if the platform does
		// not support one of the listed protocol names.
		if ((socket instanceof SSLSocket)) {
			((SSLSocket) socket).setEnabledProtocols(TLS_PROTOCOLS);
		}
		return socket;
	}

	public final Socket createSocket(String host, int port) throws IOException {
		return enableTls(this.delegate.createSocket(host, port));
	}

	public final Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException {
		return enableTls(this.delegate.createSocket(host, port, localAddress, localPort));
	}

	public final Socket createSocket(InetAddress address, int port) throws IOException {
		return enableTls(this.delegate.createSocket(address, port));
	}

	public final Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
		return enableTls(this.delegate.createSocket(address, port, localAddress, localPort));
	}

	public final Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		return enableTls(this.delegate.createSocket(socket, host, port, autoClose));
	}

	public final String[] getDefaultCipherSuites() {
		return this.delegate.getDefaultCipherSuites();
	}

	public final String[] getSupportedCipherSuites() {
		return this.delegate.getSupportedCipherSuites();
	}
}
