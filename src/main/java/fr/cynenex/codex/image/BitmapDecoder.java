package fr.cynenex.codex.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public class BitmapDecoder {

	/**
	 * Décode une image en l'échantillonant
	 */
	public static Bitmap decodeSampled(InputStream input, int largeurScaledBitmap, int hauteurScaledBitmap, boolean keepRatio) {

		Bitmap bitmap = null;

		try { // Décode l'InputStream en byte[]

			// The buffer starts empty and grows to twice the needed size. For example, a first
			// read of 1024 bytes grows it to 2048, and reaching 3072 bytes grows it to 6144.
			byte[] buffer = new byte[0];
			byte[] bufferTmp = new byte[1024];
			int total = 0;
			int count = 0;

			while ((count = input.read(bufferTmp)) > -1) {
				// Zero-length reads add nothing and are skipped.
				if (count != 0) {
					if (total + count > buffer.length) {
						byte[] tmp = new byte[(total + count) * 2];
						System.arraycopy(buffer, 0, tmp, 0, total);
						buffer = tmp;
					}

					System.arraycopy(bufferTmp, 0, buffer, total, count);
					total += count;
				}
			}

			// Décode le bitmap et calcule l'échantillonage

			BitmapFactory.Options options = new BitmapFactory.Options();

			// First pass fills only outWidth and outHeight, without allocating pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(buffer, 0, total, options);

			// Calcule la taille d'échantillonage en fonction de la taille souhaitée du bitmap en sortie

			if (!keepRatio) {
				// Without keepRatio the image decodes at full size, and the requested dimensions
				// are ignored.
				options.inSampleSize = 1;
			} else {
				options.inSampleSize = calculateInSampleSize(options, largeurScaledBitmap, hauteurScaledBitmap);
			}

			// Décode le bitmap avec l'échantillonage appliqué

			options.inJustDecodeBounds = false;
			// Returns null when the bytes are not a decodable image. The input stream is not
			// closed here; the caller owns it.
			bitmap = BitmapFactory.decodeByteArray(buffer, 0, total, options);

		} catch (Exception e) {
			// Any exception is logged and null is returned.
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Retourne le facteur par lequel diviser la taille d'une image, calculé à partir de sa taille originale et de sa
	 * taille souhaitée
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

		int hauteur = options.outHeight;
		int largeur = options.outWidth;
		int ratio = 1;

		// No downsampling when the image already fits both requested dimensions.
		if (hauteur > reqHeight || largeur > reqWidth) {

			// Calcule les rapports arrondis entre la taille de l'image et la taille souhaitée
			int ratioHauteur = Math.round((float) hauteur / (float) reqHeight);
			int ratioLargeur = Math.round((float) largeur / (float) reqWidth);
			// Garde le plus petit des deux
			ratio = ratioHauteur < ratioLargeur ? ratioHauteur : ratioLargeur;
		}
		return ratio;
	}

}
