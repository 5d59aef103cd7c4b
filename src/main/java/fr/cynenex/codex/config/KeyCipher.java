package fr.cynenex.codex.config;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Dechiffrement de la cle recue du back office (GetKey)
 */
public class KeyCipher {

	/**
	 * Obtenir la cle a enregistrer dans Publication.keyBytes
	 * 
	 * @param body
	 *            corps de GetKey : IV (16 octets) suivi du chiffre AES/CBC/PKCS5Padding, sous les
	 *            16 premiers octets de SHA-256(primaryValue)
	 * @return la cle en clair, null en cas d'echec
	 */
	public static byte[] decrypt(byte[] body) {
		try {
			byte[] transportKey = Arrays.copyOf(MessageDigest.getInstance("SHA-256")
					.digest(ConfigStrings.primaryValue.getBytes("UTF-8")), 16);
			javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(javax.crypto.Cipher.DECRYPT_MODE, new SecretKeySpec(transportKey, "AES"),
					new IvParameterSpec(body, 0, 16));
			return cipher.doFinal(body, 16, body.length - 16);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
