/*
 * X509 trust manager that sends every check to the platform's default X509 trust manager, which is
 * looked up once at construction. If none was found, both checks throw CertificateException and no
 * issuer is accepted, so connections fail rather than pass.
 */
package fr.cynenex.codex.api;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class TrustAllCertificates implements X509TrustManager {

	// Gestionnaire de confiance du système, auquel les vérifications sont déléguées
	private final X509TrustManager defaultTrustManager;

	TrustAllCertificates() {
		X509TrustManager found = null;
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory load the system's default trust store.
			factory.init((KeyStore) null);
			for (TrustManager manager : factory.getTrustManagers()) {
				// The first X509 manager returned is used, and any later ones are ignored.
				if (manager instanceof X509TrustManager) {
					found = (X509TrustManager) manager;
					break;
				}
			}
		} catch (GeneralSecurityException e) {
			// On failure the field stays null, and every check below then rejects.
			e.printStackTrace();
		}
		defaultTrustManager = found;
	}

	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		if (defaultTrustManager == null) {
			throw new CertificateException("No default trust manager");
		}
		defaultTrustManager.checkClientTrusted(chain, authType);
	}

	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		if (defaultTrustManager == null) {
			throw new CertificateException("No default trust manager");
		}
		defaultTrustManager.checkServerTrusted(chain, authType);
	}

	public X509Certificate[] getAcceptedIssuers() {
		if (defaultTrustManager == null) {
			return new X509Certificate[0];
		}
		return defaultTrustManager.getAcceptedIssuers();
	}
}
