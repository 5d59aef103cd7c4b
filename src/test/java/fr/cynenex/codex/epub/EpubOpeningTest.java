package fr.cynenex.codex.epub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fr.cynenex.codex.CodexUtils;
import fr.cynenex.codex.config.Cipher;
import fr.cynenex.codex.config.ConfigStrings;
import fr.cynenex.codex.config.KeyCipher;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Test;

/** An EPUB tree opened as ConsultationScreen.loadItem opens a purchased publication. */
public class EpubOpeningTest {

	private static final String ROOT = CodexUtils.getDataDirectory() + "fr.cynenex.codex/achats/livre-epubDecompress/";

	private File created;

	@After
	public void clear() throws Exception {
		if (created != null)
			Files.walk(created.toPath()).map(java.nio.file.Path::toFile).sorted((a, b) -> b.compareTo(a)).forEach(File::delete);
	}

	/** The back office's scheme: IV || AES/CBC/PKCS5 ciphertext. */
	private static byte[] encrypt(byte[] key, byte[] clear) throws Exception {
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(javax.crypto.Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		byte[] sealed = c.doFinal(clear);
		byte[] out = Arrays.copyOf(iv, 16 + sealed.length);
		System.arraycopy(sealed, 0, out, 16, sealed.length);
		return out;
	}

	private static byte[] sha16(byte[]... parts) throws Exception {
		MessageDigest d = MessageDigest.getInstance("SHA-256");
		for (byte[] p : parts)
			d.update(p);
		return Arrays.copyOf(d.digest(), 16);
	}

	private void write(String name, byte[] data) throws Exception {
		File f = new File(ROOT + name);
		if (created == null) {
			created = new File(ROOT);
			while (!created.getParentFile().exists())
				created = created.getParentFile();
		}
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), data);
	}

	private static byte[] utf8(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	@Test
	public void protectedEpubOpensAndDecrypts() throws Exception {
		// Back office: the publication's key P, sent by GetKey under the transport key.
		byte[] p = new byte[16];
		new SecureRandom().nextBytes(p);
		byte[] getKeyBody = encrypt(sha16(utf8(ConfigStrings.primaryValue)), p);
		byte[] contentKey = sha16(p, utf8(ConfigStrings.secondaryValue));
		String chapter2 = "<html><body><p>Deuxieme chapitre</p></body></html>";

		write("META-INF/container.xml", utf8("<container><rootfiles><rootfile full-path=\"OEBPS/content.opf\"/></rootfiles></container>"));
		write("META-INF/encryption.xml", utf8("<encryption xmlns:e=\"http://www.w3.org/2001/04/xmlenc#\">"
				+ "<e:EncryptedData><e:EncryptionMethod Algorithm=\"http://www.w3.org/2001/04/xmlenc#aes128-cbc\"/>"
				+ "<e:CipherData><e:CipherReference URI=\"OEBPS/ch2.xhtml\"/></e:CipherData></e:EncryptedData>"
				+ "<e:EncryptedData><e:EncryptionMethod Algorithm=\"http://www.w3.org/2001/04/xmlenc#aes128-cbc\"/>"
				+ "<e:CipherData><e:CipherReference URI=\"OEBPS/nav.xhtml\"/></e:CipherData></e:EncryptedData></encryption>"));
		write("OEBPS/content.opf", utf8("<package version=\"3.0\" unique-identifier=\"uid\"><metadata>"
				+ "<dc:identifier id=\"uid\">urn:livre-1</dc:identifier><dc:title id=\"t\">Le Livre</dc:title>"
				+ "<meta refines=\"#t\" property=\"title-type\">main</meta><dc:creator>Jean Auteur</dc:creator>"
				+ "<dc:publisher>Editions</dc:publisher><link rel=\"onix-record\" href=\"onix.xml\"/></metadata><manifest>"
				+ "<item id=\"c2\" href=\"ch2.xhtml\" media-type=\"application/xhtml+xml\"/>"
				+ "<item id=\"c1\" href=\"ch1.xhtml\" media-type=\"application/xhtml+xml\"/>"
				+ "<item id=\"nav\" href=\"nav.xhtml\" media-type=\"application/xhtml+xml\" properties=\"nav\"/>"
				+ "</manifest><spine><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>"));
		write("OEBPS/nav.xhtml", encrypt(contentKey, utf8("<html><body><nav><ol><li><a href=\"ch1.xhtml\">Un</a></li>"
				+ "<li><a href=\"ch2.xhtml\">Deux</a></li></ol></nav></body></html>")));
		write("OEBPS/onix.xml", utf8("<ONIXMessage><Product><Audience><AudienceCodeTypeName>Dipl\u00F4me</AudienceCodeTypeName>"
				+ "<AudienceCodeValue>Licence</AudienceCodeValue></Audience></Product></ONIXMessage>"));
		write("OEBPS/ch1.xhtml", utf8("<html><body><p>Premier</p></body></html>"));
		write("OEBPS/ch2.xhtml", encrypt(contentKey, utf8(chapter2)));

		// The app: keyBytes = KeyCipher.decrypt(GetKey body); the book gets Cipher.decodeKey(keyBytes).
		byte[] keyBytes = KeyCipher.decrypt(getKeyBody);
		byte[] key = Cipher.decodeKey(keyBytes);
		EpubBook book = new EpubBook(ROOT, key);
		assertTrue(book.openContainer());
		book.load();
		book.loadRendition();

		Book data = book.getBookData();
		assertEquals("Le Livre", data.getVersion());
		assertEquals("urn:livre-1", data.getPublisher());
		assertEquals("Jean Auteur", data.getDescription());
		assertEquals("Licence", data.getMetadata().date);
		ArrayList<String> order = new ArrayList<String>();
		for (SpineItem item : data.getSpine().getItemRefs())
			order.add(book.findItem(item.getIdref()).getHref());
		assertEquals(Arrays.asList("ch1.xhtml", "ch2.xhtml"), order);
		assertEquals(2, data.getTableOfContents().getNavPoints().size());
		assertEquals("ch2.xhtml", data.getTableOfContents().findNavPointById("Deux").getSrc());

		ManifestItem protectedItem = book.findItem("c2");
		assertTrue(protectedItem.isLinear());
		assertFalse(book.findItem("c1").isLinear());
		byte[] stored = Files.readAllBytes(new File(book.getPath() + book.getContent() + "/" + protectedItem.getHref()).toPath());
		assertEquals(chapter2, new String(Cipher.decrypt(stored, key), StandardCharsets.UTF_8));
		assertArrayEquals(utf8(chapter2), Cipher.decrypt(new ByteArrayInputStream(stored), key).readAllBytes());

		byte[] wrongKey = Cipher.decodeKey(utf8("une autre cle"));
		assertNull(Cipher.decrypt(stored, wrongKey));
		assertNull(Cipher.decrypt(new ByteArrayInputStream(stored), wrongKey));
		assertNull(Cipher.decodeKey(null));
	}
}
