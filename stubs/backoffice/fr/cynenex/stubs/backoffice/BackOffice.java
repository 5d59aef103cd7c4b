/*
 * Stand-in for the publisher's back office, for tests and the start: a small HTTPS server on the
 * JDK's com.sun.net.httpserver at https://localhost:8443/ (the app's url_codex_bo), answering what
 * api.CodexApi sends and parses. Every call is a form POST; the answers are:
 * - ListStoreId: the JSON array of the catalogue (idStore, downloadType, coupon_used, enable);
 * - DownloadInfos, DownloadEvaluation: the publication's zip, to anyone (its protected resources
 *   stay encrypted: GetKey gives their key only to the publication's owners);
 * - DownloadEpub: the zip, for a free publication (downloadType 1) to anyone, for a paid one only
 *   to its owner (the login, or the device UUID, of a purchase), else 401;
 * - DownloadWithCoupon: the zip for a valid coupon, else 400 with {"code":N};
 * - GetKey: the publication's key (IV || AES-CBC(P) under the transport key) to whom DownloadEpub
 *   serves, an empty body to others;
 * - AuthenticateUser, CreateUser: the user id; GetUserInfos: the user's JSON, with the password
 *   (the app stores every field it answers as its preferences, and reads its login and password
 *   from there for the calls that need them); UpdateUserInfos: 200; GetUserPassword: 200, 404 for
 *   an unknown e-mail; errors as the status codes ErrorDialogs knows (400, 401, 404, 409).
 * Publications come from stubs/backoffice/catalogue (see Catalogue), users, coupons and purchases
 * from plain files (see Accounts). Ownership starts empty; only a test's own call, addPurchase,
 * adds to it.
 * The certificate is target/backoffice.p12 (made by keytool in the build, generate-test-resources);
 * a JVM running the app trusts it through -Djavax.net.ssl.trustStore=target/backoffice-trust.p12
 * -Djavax.net.ssl.trustStorePassword=changeit -Djavax.net.ssl.trustStoreType=PKCS12 (surefire's
 * argLine sets them for the tests).
 * Start: mvn test-compile, then java -cp target/classes:target/test-classes
 * fr.cynenex.stubs.backoffice.BackOffice (from the project folder); a test calls BackOffice.start().
 */
package fr.cynenex.stubs.backoffice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackOffice {

	public static final int PORT = 8443;
	static final char[] PASSWORD = "changeit".toCharArray();

	private static BackOffice running;

	private final Catalogue catalogue;
	private final Accounts accounts;
	private final HttpsServer server;
	private final ExecutorService executor;

	private BackOffice(File root, File workFolder, File keyStore) throws IOException, GeneralSecurityException {
		catalogue = new Catalogue(new File(root, "catalogue"));
		accounts = new Accounts(new File(root, "data"), workFolder);

		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore)) {
			keys.load(in, PASSWORD);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, PASSWORD);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keyManagers.getKeyManagers(), null, null);

		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", this::handle);
		executor = Executors.newCachedThreadPool(task -> {
			Thread thread = new Thread(task, "backoffice");
			thread.setDaemon(true);
			return thread;
		});
		server.setExecutor(executor);
		server.start();
	}

	/**
	 * Starts the server once (later calls give the same one), from the project folder: catalogue
	 * and data under stubs/backoffice, work files under target/backoffice, certificate
	 * target/backoffice.p12 (system properties backoffice.root, backoffice.work and
	 * backoffice.keystore change them). Its TLS comes from the JVM's first security provider: under
	 * Robolectric a test starts it once the test environment is set (in @Before or the test, not in
	 * @BeforeClass), so that it and the app use the same provider, and stops it when done.
	 */
	public static synchronized BackOffice start() throws IOException, GeneralSecurityException {
		if (running == null) {
			running = new BackOffice(new File(System.getProperty("backoffice.root", "stubs/backoffice")),
					new File(System.getProperty("backoffice.work", "target/backoffice")),
					new File(System.getProperty("backoffice.keystore", "target/backoffice.p12")));
		}
		return running;
	}

	public void stop() {
		synchronized (BackOffice.class) {
			server.stop(0);
			executor.shutdownNow();
			running = null;
		}
	}

	/** Test-only: user (a login or a device UUID) now owns the publication idStore. */
	public void addPurchase(String user, String idStore) throws IOException {
		accounts.addPurchase(user, idStore);
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("Back office stand-in on https://localhost:" + PORT + "/ (Ctrl-C stops it)");
		Thread.currentThread().join();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String call = exchange.getRequestURI().getPath().substring(1);
		try {
			Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(),
					StandardCharsets.UTF_8));
			switch (call) {
			case "ListStoreId":
				listStoreId(exchange, form);
				break;
			case "DownloadInfos":
			case "DownloadEvaluation":
				sendZip(exchange, catalogue.find(form.get("achatId")));
				break;
			case "DownloadEpub":
				downloadEpub(exchange, form);
				break;
			case "DownloadWithCoupon":
				downloadWithCoupon(exchange, form);
				break;
			case "GetKey":
				getKey(exchange, form);
				break;
			case "AuthenticateUser":
				authenticateUser(exchange, form);
				break;
			case "GetUserInfos":
				getUserInfos(exchange, form);
				break;
			case "CreateUser":
				createUser(exchange, form);
				break;
			case "UpdateUserInfos":
				send(exchange, accounts.update(form), "text/plain", new byte[0]);
				break;
			case "GetUserPassword":
				send(exchange, accounts.passwordRequest(form.get("email")), "text/plain", new byte[0]);
				break;
			default:
				send(exchange, 404, "text/plain", new byte[0]);
			}
		} catch (IOException | GeneralSecurityException | RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", new byte[0]);
		} finally {
			System.err.println("back office: " + call + " -> " + exchange.getResponseCode());
			exchange.close();
		}
	}

	/** The login of the form's credentials: "" when none is given, null when they are wrong. */
	private String login(Map<String, String> form) throws IOException {
		String login = form.getOrDefault("login", "");
		if (login.isEmpty()) {
			return "";
		}
		return accounts.authenticate(login, form.getOrDefault("password", "")) != null ? login : null;
	}

	/** Free publications go to anyone, paid ones to whom a purchase names (login or UUID). */
	private boolean servedTo(Catalogue.Publication publication, String login, Map<String, String> form)
			throws IOException {
		if (publication.downloadType == 1) {
			return true;
		}
		List<String> who = new ArrayList<String>();
		if (login != null && !login.isEmpty()) {
			who.add(login);
		}
		String uuid = form.getOrDefault("UUID", "");
		if (!uuid.isEmpty()) {
			who.add(uuid);
		}
		return accounts.owns(who, publication.idStore);
	}

	private void listStoreId(HttpExchange exchange, Map<String, String> form) throws IOException {
		String login = login(form);
		StringBuilder json = new StringBuilder("[");
		for (Catalogue.Publication publication : catalogue.all()) {
			boolean couponUsed = login != null && !login.isEmpty() && accounts.usedCoupon(login, publication.idStore);
			json.append(json.length() > 1 ? "," : "").append("{\"idStore\":").append(quote(publication.idStore))
					.append(",\"downloadType\":").append(publication.downloadType)
					.append(",\"coupon_used\":").append(couponUsed ? 1 : 0)
					.append(",\"enable\":").append(publication.enabled ? 1 : 0).append('}');
		}
		send(exchange, 200, "application/json", json.append(']').toString().getBytes(StandardCharsets.UTF_8));
	}

	private void downloadEpub(HttpExchange exchange, Map<String, String> form)
			throws IOException, GeneralSecurityException {
		Catalogue.Publication publication = catalogue.find(form.get("achatId"));
		String login = login(form);
		if (publication != null && (login == null || !servedTo(publication, login, form))) {
			send(exchange, 401, "text/plain", new byte[0]);
			return;
		}
		sendZip(exchange, publication);
	}

	private void downloadWithCoupon(HttpExchange exchange, Map<String, String> form)
			throws IOException, GeneralSecurityException {
		Catalogue.Publication publication = catalogue.find(form.get("achatId"));
		String login = login(form);
		int code;
		if (login == null || login.isEmpty()) {
			code = login == null ? 107 : 106;
		} else if (publication == null || !publication.enabled) {
			code = 105;
		} else if (publication.downloadType != 1) {
			code = 108;
		} else {
			code = accounts.redeem(login, form.get("idCoupon"), publication.idStore);
		}
		if (code != 0) {
			send(exchange, 400, "application/json", ("{\"code\":" + code + "}").getBytes(StandardCharsets.UTF_8));
			return;
		}
		sendZip(exchange, publication);
	}

	private void getKey(HttpExchange exchange, Map<String, String> form) throws IOException, GeneralSecurityException {
		Catalogue.Publication publication = catalogue.find(form.get("achatId"));
		if (publication == null) {
			send(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		String login = login(form);
		byte[] body = login != null && servedTo(publication, login, form) ? catalogue.wrappedKey(publication) : new byte[0];
		send(exchange, 200, "application/octet-stream", body);
	}

	private void sendZip(HttpExchange exchange, Catalogue.Publication publication)
			throws IOException, GeneralSecurityException {
		if (publication == null) {
			send(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=" + publication.idStore + ".epub");
		send(exchange, 200, "application/epub+zip", catalogue.zip(publication));
	}

	private void authenticateUser(HttpExchange exchange, Map<String, String> form) throws IOException {
		String login = form.getOrDefault("login", "");
		String password = form.getOrDefault("password", "");
		if (login.isEmpty() || password.isEmpty()) {
			send(exchange, 400, "text/plain", new byte[0]);
			return;
		}
		String userId = accounts.authenticate(login, password);
		if (userId == null) {
			send(exchange, 401, "text/plain", new byte[0]);
			return;
		}
		send(exchange, 200, "text/plain", userId.getBytes(StandardCharsets.UTF_8));
	}

	private void getUserInfos(HttpExchange exchange, Map<String, String> form) throws IOException {
		Map<String, String> user = accounts.user(form.get("userId"));
		if (user == null) {
			send(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		StringBuilder json = new StringBuilder("{\"userId\":").append(quote(user.get("userId")))
				.append(",\"password\":").append(quote(user.get("password")));
		for (String field : Accounts.USER_FIELDS) {
			json.append(',').append(quote(field)).append(':').append(quote(user.getOrDefault(field, "")));
		}
		send(exchange, 200, "application/json", json.append('}').toString().getBytes(StandardCharsets.UTF_8));
	}

	private void createUser(HttpExchange exchange, Map<String, String> form) throws IOException {
		if (form.getOrDefault("login", "").isEmpty() || form.getOrDefault("password", "").isEmpty()) {
			send(exchange, 400, "text/plain", new byte[0]);
			return;
		}
		String userId = accounts.create(form);
		if (userId == null) {
			send(exchange, 409, "text/plain", new byte[0]);
			return;
		}
		send(exchange, 200, "text/plain", userId.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length != 0) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
	}

	private static String quote(String text) {
		StringBuilder json = new StringBuilder("\"");
		for (char c : text.toCharArray()) {
			if (c == '"' || c == '\\') {
				json.append('\\').append(c);
			} else if (c < 0x20) {
				json.append(String.format("\\u%04x", (int) c));
			} else {
				json.append(c);
			}
		}
		return json.append('"').toString();
	}

	/** k=v&k=v, URL-encoded in UTF-8: the request bodies and the lines of the plain files. */
	static Map<String, String> parseForm(String text) throws UnsupportedEncodingException {
		Map<String, String> form = new LinkedHashMap<String, String>();
		for (String pair : text.trim().split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int equal = pair.indexOf('=');
			String key = equal < 0 ? pair : pair.substring(0, equal);
			String value = equal < 0 ? "" : pair.substring(equal + 1);
			form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
		return form;
	}

	/** The records of a plain file; blank lines and lines starting with # are skipped. */
	static List<Map<String, String>> readLines(File file) throws IOException {
		List<Map<String, String>> records = new ArrayList<Map<String, String>>();
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			if (!line.isBlank() && !line.startsWith("#")) {
				records.add(parseForm(line));
			}
		}
		return records;
	}

	static void writeLines(File file, List<Map<String, String>> records) throws IOException {
		List<String> lines = new ArrayList<String>();
		for (Map<String, String> record : records) {
			StringBuilder line = new StringBuilder();
			for (Map.Entry<String, String> field : record.entrySet()) {
				line.append(line.length() == 0 ? "" : "&").append(URLEncoder.encode(field.getKey(), "UTF-8"))
						.append('=').append(URLEncoder.encode(field.getValue(), "UTF-8"));
			}
			lines.add(line.toString());
		}
		Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
	}
}
