/*
 * Serves as the X509 trust manager that TrustAllSocketFactory passes itself into. Server chain
 * checks are handed to the platform's default trust manager, and client chains are not examined
 * here.
 */
package com.torberix.util;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class TrustAllManager implements X509TrustManager {
	final TrustAllSocketFactory factory;
	private final X509TrustManager systemTrust;

	TrustAllManager(TrustAllSocketFactory socketFactory) throws NoSuchAlgorithmException, KeyStoreException {
		factory = socketFactory;
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// A null KeyStore makes the factory load the system's default trusted certificates.
		tmf.init((KeyStore) null);
		// Takes the first manager and assumes it is X509; any other type throws
		// ClassCastException.
		systemTrust = (X509TrustManager) tmf.getTrustManagers()[0];
	}

	public void checkClientTrusted(X509Certificate[] chain, String authType) {
	}

	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		// The server's chain is checked against the system's trusted certificates.
		systemTrust.checkServerTrusted(chain, authType);
	}

	public X509Certificate[] getAcceptedIssuers() {
		return null;
	}

}
