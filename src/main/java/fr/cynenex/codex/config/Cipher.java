package fr.cynenex.codex.config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Dechiffrement des ressources protegees d'une publication (celles listees dans
 * META-INF/encryption.xml) : IV (16 octets) suivi du chiffre AES/CBC/PKCS5Padding.
 */
public class Cipher {

	/**
	 * Obtenir la cle de contenu a partir de la cle enregistree de la publication
	 * 
	 * @param p
	 *            cle enregistree (Publication.keyBytes), null pour un texte en clair
	 * @return les 16 premiers octets de SHA-256(p || secondaryValue), null pour null
	 */
	public static byte[] decodeKey(byte[] p) {
		if (p == null)
			return null;
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			digest.update(p);
			digest.update(ConfigStrings.secondaryValue.getBytes("UTF-8"));
			return Arrays.copyOf(digest.digest(), 16);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Dechiffrer une ressource entiere
	 * 
	 * @param data
	 *            IV suivi du chiffre
	 * @param key
	 *            cle de contenu
	 * @return le texte en clair, null en cas d'echec
	 */
	public static byte[] decrypt(byte[] data, byte[] key) {
		try {
			javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(javax.crypto.Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
					new IvParameterSpec(data, 0, 16));
			return cipher.doFinal(data, 16, data.length - 16);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Dechiffrer une ressource lue d'un flux, entierement en memoire
	 * 
	 * @param in
	 *            flux de la ressource, ferme apres lecture
	 * @param key
	 *            cle de contenu
	 * @return flux du texte en clair, null en cas d'echec
	 */
	public static InputStream decrypt(InputStream in, byte[] key) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1)
				out.write(buffer, 0, n);
			in.close();
			byte[] clear = decrypt(out.toByteArray(), key);
			return clear == null ? null : new ByteArrayInputStream(clear);
		} catch (Exception e) {
			return null;
		}
	}
}
