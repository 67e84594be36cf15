/*
 * Apache SSLSocketFactory whose sockets come from its own TLS SSLContext, which trusts only
 * certificates that SystemTrustManager accepts. The key store passed to super plays no part in
 * that check.
 */
package com.torbedor.iReader.share;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public final class TrustSSLSocketFactory extends SSLSocketFactory {

	SSLContext sslContext;

	public TrustSSLSocketFactory(final KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException,
			KeyStoreException, UnrecoverableKeyException {
		super(truststore);

		this.sslContext = SSLContext.getInstance("TLS");
		final TrustManager tm = new SystemTrustManager(this);
		this.sslContext.init(null, new TrustManager[] { tm }, null);
	}

	@Override
	public final Socket createSocket() throws IOException {
		return this.sslContext.getSocketFactory().createSocket();
	}

	@Override
	public final Socket createSocket(final Socket socket, final String host, final int port,
			final boolean autoClose) throws IOException {
		final SSLSocket sslSocket = (SSLSocket) this.sslContext.getSocketFactory().createSocket(socket, host, port,
				autoClose);
		// Layered sockets check the host name with the verifier set by the caller, here
		// BROWSER_COMPATIBLE_HOSTNAME_VERIFIER. It throws IOException on a mismatch, so no socket
		// is returned.
		getHostnameVerifier().verify(host, sslSocket);
		return sslSocket;
	}

}
