package fr.cynenex.codex.webview;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.config.Cipher;
import fr.cynenex.codex.epub.EpubBook;
import fr.cynenex.codex.epub.Manifest;
import fr.cynenex.codex.model.Publication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class WebResourceLoader {

	/**
	 * Resolves the media type of a resource through the book manifest.
	 */
	private static String resolveResourcePath(String htmlResourcePath,
			String resourcePath) {
		SessionState state = SessionState.getInstance();
		Manifest m = state.getListener().getBookData().getManifest();
		return m.findMediaType(htmlResourcePath, resourcePath);
	}

	/**
	 * Serves the decrypted resources of an encrypted publication to the web
	 * view. Returns null when the publication is not encrypted or the
	 * resource is not accepted by the manifest.
	 */
	public static WebResourceResponse shouldInterceptRequest(WebView view,
			String url) {

		WebResourceResponse response = null;

		SessionState state = SessionState.getInstance();

		EpubBook book = state.getListener();
		Manifest manifest = book.getBookData().getManifest();
		Publication sourceObj = state.getCurrentSource();
		try {
			if (sourceObj.getKeyBytes() != null) { // true => encrypted files

				// strip the "file://" scheme
				String resourceApachePath = url.substring(7, url.length());
				String resourceWebPath = resolveResourcePath(
						book.getPath() + book.getContent() + "/", resourceApachePath);

				if (manifest.isLinearItemWithPrefix(resourceApachePath,
						book.getPath(), book.getContent() + "/")) {
					FileInputStream ins = new FileInputStream(
							new File(resourceApachePath));

					byte[] key = Cipher.decodeKey(sourceObj
							.getKeyBytes());
					InputStream is = decryptStream(ins, key);
					response = new WebResourceResponse(resourceWebPath,
							"UTF-8", is);
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					response = null;
				}
			} else {// not encrypted
				return null;
			} // non encrypted
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			response = null;
		} catch (IOException e) {
			e.printStackTrace();
			response = null;
		} // catch
		return response;
	}

	private static InputStream decryptStream(FileInputStream fis,
			byte[] decodeBytes) {
		return Cipher.decrypt(fis, decodeBytes);
	}
}
