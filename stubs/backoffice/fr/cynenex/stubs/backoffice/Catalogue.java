/*
 * Publications of the back office stand-in (see BackOffice): the list in catalogue/catalogue.txt
 * and, beside it, one EPUB tree per publication, in a folder named after its idStore. A tree is
 * zipped on request; the resources its META-INF/encryption.xml lists are encrypted in the zip with
 * the app's content-protection scheme, under a key P of 16 random bytes made for each publication
 * when the catalogue is read.
 */
package fr.cynenex.stubs.backoffice;

import fr.cynenex.codex.config.ConfigStrings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

final class Catalogue {

	static final class Publication {
		final String idStore;
		/** 0: sold on the store, served only to its owners; 1: free. */
		final int downloadType;
		final boolean enabled;
		final File tree;
		/** P, the publication's key. */
		final byte[] key;

		Publication(String idStore, int downloadType, boolean enabled, File tree, byte[] key) {
			this.idStore = idStore;
			this.downloadType = downloadType;
			this.enabled = enabled;
			this.tree = tree;
			this.key = key;
		}
	}

	private static final SecureRandom random = new SecureRandom();

	private final Map<String, Publication> publications = new LinkedHashMap<String, Publication>();

	Catalogue(File folder) throws IOException {
		for (Map<String, String> line : BackOffice.readLines(new File(folder, "catalogue.txt"))) {
			String id = line.get("idStore");
			byte[] key = new byte[16];
			random.nextBytes(key);
			publications.put(id, new Publication(id, Integer.parseInt(line.get("downloadType")),
					"1".equals(line.get("enable")), new File(folder, id), key));
		}
	}

	Collection<Publication> all() {
		return publications.values();
	}

	/** null for an unknown or empty id. */
	Publication find(String idStore) {
		return idStore == null ? null : publications.get(idStore);
	}

	/** GetKey's body: IV || AES/CBC/PKCS5Padding(P) under the first 16 bytes of SHA-256(primaryValue). */
	byte[] wrappedKey(Publication publication) throws GeneralSecurityException {
		return encrypt(first16(ConfigStrings.primaryValue.getBytes(StandardCharsets.UTF_8)), publication.key);
	}

	/** The tree as an EPUB zip ("mimetype" first, stored), its protected resources encrypted. */
	byte[] zip(Publication publication) throws IOException, GeneralSecurityException {
		Path root = publication.tree.toPath();
		Set<String> protectedPaths = readEncryptionList(publication.tree);
		byte[] contentKey = first16(publication.key, ConfigStrings.secondaryValue.getBytes(StandardCharsets.UTF_8));
		List<Path> files;
		try (Stream<Path> walk = Files.walk(root)) {
			files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			byte[] mimetype = Files.readAllBytes(root.resolve("mimetype"));
			ZipEntry first = new ZipEntry("mimetype");
			CRC32 crc = new CRC32();
			crc.update(mimetype);
			first.setMethod(ZipEntry.STORED);
			first.setSize(mimetype.length);
			first.setCompressedSize(mimetype.length);
			first.setCrc(crc.getValue());
			zip.putNextEntry(first);
			zip.write(mimetype);
			zip.closeEntry();
			for (Path file : files) {
				String name = root.relativize(file).toString().replace(File.separatorChar, '/');
				if (name.equals("mimetype")) {
					continue;
				}
				byte[] data = Files.readAllBytes(file);
				if (protectedPaths.contains(name)) {
					data = encrypt(contentKey, data);
				}
				zip.putNextEntry(new ZipEntry(name));
				zip.write(data);
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}

	/** The URIs (relative to the tree) that META-INF/encryption.xml lists; none without the file. */
	private static Set<String> readEncryptionList(File tree) throws IOException {
		Set<String> paths = new HashSet<String>();
		File list = new File(tree, "META-INF/encryption.xml");
		if (!list.isFile()) {
			return paths;
		}
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			NodeList references = factory.newDocumentBuilder().parse(list)
					.getElementsByTagNameNS("http://www.w3.org/2001/04/xmlenc#", "CipherReference");
			for (int i = 0; i < references.getLength(); i++) {
				paths.add(URLDecoder.decode(((Element) references.item(i)).getAttribute("URI"), "UTF-8"));
			}
		} catch (Exception e) {
			throw new IOException("unreadable " + list, e);
		}
		return paths;
	}

	/** The first 16 bytes of SHA-256 of the parts joined. */
	private static byte[] first16(byte[]... parts) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			for (byte[] part : parts) {
				digest.update(part);
			}
			return Arrays.copyOf(digest.digest(), 16);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** IV (16 random bytes) || AES/CBC/PKCS5Padding ciphertext. */
	private static byte[] encrypt(byte[] key, byte[] plain) throws GeneralSecurityException {
		byte[] iv = new byte[16];
		random.nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		byte[] sealed = cipher.doFinal(plain);
		byte[] out = Arrays.copyOf(iv, 16 + sealed.length);
		System.arraycopy(sealed, 0, out, 16, sealed.length);
		return out;
	}
}
