package com.torberix.util;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class TrustAllManager implements X509TrustManager {
	final TrustAllSocketFactory factory;

	TrustAllManager(TrustAllSocketFactory socketFactory) {
		factory = socketFactory;
	}

	public void checkClientTrusted(X509Certificate[] chain, String authType) {
	}

	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		// The server's chain is checked against the system's trusted certificates.
		TrustManagerFactory tmf;
		try {
			tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
		} catch (GeneralSecurityException e) {
			throw new CertificateException(e);
		}
		((X509TrustManager) tmf.getTrustManagers()[0]).checkServerTrusted(chain, authType);
	}

	public X509Certificate[] getAcceptedIssuers() {
		return null;
	}

}
