/*
 * Hostname verifier that passes every check to the platform's default HTTPS verifier and returns
 * its answer unchanged.
 */
package fr.cynenex.codex.api;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

class AcceptAllHostnames implements HostnameVerifier {
	public boolean verify(String hostname, SSLSession session) {
		// Vérification standard du nom d'hôte
		return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
	}
}
