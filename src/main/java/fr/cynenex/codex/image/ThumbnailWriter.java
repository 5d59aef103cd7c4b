package fr.cynenex.codex.image;

import android.graphics.Bitmap;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ThumbnailWriter {

	/**
	 * Enregistre dans un fichier une version taille réduite d'une image.
	 */
	public static boolean resizeFile(String baseFolder, String srcImagePath, String destImagePath, int largeurScaledBitmap, int hauteurScaledBitmap, boolean keepRatio) throws IOException {

		boolean enregistre = false;

		// On charge l'image d'origine

		File fileImage = new File(baseFolder + "/" + srcImagePath);
		// A missing source file throws FileNotFoundException from here to the caller, before
		// anything is opened.
		BufferedInputStream bisImage = new BufferedInputStream(new FileInputStream(fileImage));

		// decodeSampled returns null on any failure; nothing is written then, and false is
		// returned.
		Bitmap bitmapFull = BitmapDecoder.decodeSampled(bisImage, largeurScaledBitmap, hauteurScaledBitmap, keepRatio);

		if (bitmapFull != null) {
			// true only when the image decoded and the file was written.
			enregistre = writePng(bitmapFull, baseFolder + "/" + destImagePath);
			// Frees the pixel memory right after writing; the bitmap is unusable afterwards.
			bitmapFull.recycle();
		}

		bisImage.close();

		return enregistre;
	}

	/**
	 * Encode et enregistre une image en png
	 */
	public static boolean writePng(Bitmap bitmap, String cheminFichier) {
		FileOutputStream fOutputStream = null;
		boolean ok = false;

		try {
			fOutputStream = new FileOutputStream(cheminFichier);
			// Android ignores the quality value for PNG, which is lossless.
			ok = bitmap.compress(Bitmap.CompressFormat.PNG, 90, fOutputStream);
		} catch (Exception e) {
			// Failures are logged and reported through the return value.
			e.printStackTrace();
		} finally {
			// Stays null when opening the file failed.
			if (fOutputStream != null) {
				try {
					fOutputStream.close();
				} catch (Throwable ignored) {
				}
			}
		}
		return ok;
	}

}
