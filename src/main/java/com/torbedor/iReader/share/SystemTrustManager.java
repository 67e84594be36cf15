/*
 * X509 trust manager that passes every check to the system default one. The constructor
 * initializes the default TrustManagerFactory with a null KeyStore, so it uses the system CA
 * store, and takes its first X509TrustManager.
 */
package com.torbedor.iReader.share;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 使用系统默认证书库校验证书
 */
final class SystemTrustManager implements X509TrustManager {

	final TrustSSLSocketFactory factory;

	private final X509TrustManager systemManager;

	SystemTrustManager(final TrustSSLSocketFactory factory) throws NoSuchAlgorithmException, KeyStoreException {
		this.factory = factory;
		final TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init((KeyStore) null);
		X509TrustManager found = null;
		for (final TrustManager tm : tmf.getTrustManagers()) {
			if (tm instanceof X509TrustManager) {
				found = (X509TrustManager) tm;
				break;
			}
		}
		// This KeyStoreException propagates out of the TrustSSLSocketFactory constructor, and
		// createHttpClient then falls back to a default client.
		if (found == null) {
			throw new KeyStoreException("no X509TrustManager");
		}
		this.systemManager = found;
	}

	@Override
	public final void checkClientTrusted(final X509Certificate[] chain, final String authType)
			throws CertificateException {
		// Each check throws CertificateException when the system manager rejects the chain.
		this.systemManager.checkClientTrusted(chain, authType);
	}

	@Override
	public final void checkServerTrusted(final X509Certificate[] chain, final String authType)
			throws CertificateException {
		this.systemManager.checkServerTrusted(chain, authType);
	}

	@Override
	public final X509Certificate[] getAcceptedIssuers() {
		return this.systemManager.getAcceptedIssuers();
	}

}
