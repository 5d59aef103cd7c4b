/*
 * Users, coupons and purchases of the back office stand-in (see BackOffice), kept in plain files
 * of the work folder, one record a line as form fields. users.txt and coupons.txt are copied there
 * from stubs/backoffice/data at start; purchases.txt starts empty each time and only a test's own
 * call (BackOffice.addPurchase) adds to it.
 */
package fr.cynenex.stubs.backoffice;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Accounts {

	/** The fields GetUserInfos answers, CreateUser stores and UpdateUserInfos changes (with password). */
	static final List<String> USER_FIELDS = Arrays.asList("login", "title", "firstname", "lastname", "email",
			"address1", "postcode", "city", "country", "diplome", "etablissement", "categorie", "dateBirthday",
			"accept_information_mail");

	/** Answers of redeem() other than 0, as DownloadWithCoupon's {"code":N}. */
	static final int INVALID_COUPON = 101, LIMIT_REACHED = 102, USED_BY_ANOTHER = 103, OTHER_TITLE = 104;

	private final File users;
	private final File coupons;
	private final File purchases;

	Accounts(File dataFolder, File workFolder) throws IOException {
		workFolder.mkdirs();
		users = new File(workFolder, "users.txt");
		coupons = new File(workFolder, "coupons.txt");
		purchases = new File(workFolder, "purchases.txt");
		Files.copy(new File(dataFolder, "users.txt").toPath(), users.toPath(), StandardCopyOption.REPLACE_EXISTING);
		Files.copy(new File(dataFolder, "coupons.txt").toPath(), coupons.toPath(), StandardCopyOption.REPLACE_EXISTING);
		Files.write(purchases.toPath(), new byte[0]);
	}

	private static Map<String, String> find(List<Map<String, String>> records, String field, String value) {
		for (Map<String, String> record : records) {
			if (value != null && value.equals(record.get(field))) {
				return record;
			}
		}
		return null;
	}

	synchronized Map<String, String> user(String userId) throws IOException {
		return find(BackOffice.readLines(users), "userId", userId);
	}

	/** The user id for these credentials, null when they don't match. */
	synchronized String authenticate(String login, String password) throws IOException {
		Map<String, String> user = find(BackOffice.readLines(users), "login", login);
		return user != null && user.get("password").equals(password) ? user.get("userId") : null;
	}

	/** 200 when a user has this e-mail, 404 (unknown user) otherwise. */
	synchronized int passwordRequest(String email) throws IOException {
		return find(BackOffice.readLines(users), "email", email) != null ? 200 : 404;
	}

	/** The new user's id, null when the login is taken. */
	synchronized String create(Map<String, String> form) throws IOException {
		List<Map<String, String>> all = BackOffice.readLines(users);
		if (find(all, "login", form.get("login")) != null) {
			return null;
		}
		int last = 0;
		for (Map<String, String> user : all) {
			last = Math.max(last, Integer.parseInt(user.get("userId")));
		}
		Map<String, String> user = new LinkedHashMap<String, String>();
		user.put("userId", Integer.toString(last + 1));
		user.put("password", form.get("password"));
		for (String field : USER_FIELDS) {
			user.put(field, form.containsKey(field) ? form.get(field) : "");
		}
		all.add(user);
		BackOffice.writeLines(users, all);
		return user.get("userId");
	}

	/**
	 * Changes the fields the form holds. A new password needs the old one (oldPassword).
	 * @return 200, or 404 (unknown user), 409 (login taken), 401 (wrong old password)
	 */
	synchronized int update(Map<String, String> form) throws IOException {
		List<Map<String, String>> all = BackOffice.readLines(users);
		Map<String, String> user = find(all, "userId", form.get("userId"));
		if (user == null) {
			return 404;
		}
		Map<String, String> holder = find(all, "login", form.get("login"));
		if (holder != null && holder != user) {
			return 409;
		}
		String password = form.get("password");
		if (password != null && !password.isEmpty()) {
			if (!user.get("password").equals(form.get("oldPassword"))) {
				return 401;
			}
			user.put("password", password);
		}
		for (String field : USER_FIELDS) {
			if (form.containsKey(field)) {
				user.put(field, form.get(field));
			}
		}
		BackOffice.writeLines(users, all);
		return 200;
	}

	synchronized void addPurchase(String user, String idStore) throws IOException {
		List<Map<String, String>> all = BackOffice.readLines(purchases);
		Map<String, String> purchase = new LinkedHashMap<String, String>();
		purchase.put("user", user);
		purchase.put("idStore", idStore);
		all.add(purchase);
		BackOffice.writeLines(purchases, all);
	}

	/** True when one of these users (logins or device UUIDs) bought the publication. */
	synchronized boolean owns(Collection<String> who, String idStore) throws IOException {
		for (Map<String, String> purchase : BackOffice.readLines(purchases)) {
			if (who.contains(purchase.get("user")) && idStore.equals(purchase.get("idStore"))) {
				return true;
			}
		}
		return false;
	}

	private static List<String> usedBy(Map<String, String> coupon) {
		List<String> logins = new ArrayList<String>();
		for (String login : coupon.get("usedBy").split(",")) {
			if (!login.isEmpty()) {
				logins.add(login);
			}
		}
		return logins;
	}

	/** True when this login used a coupon of this publication. */
	synchronized boolean usedCoupon(String login, String idStore) throws IOException {
		for (Map<String, String> coupon : BackOffice.readLines(coupons)) {
			if (coupon.get("idStore").equals(idStore) && usedBy(coupon).contains(login)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Uses the coupon for this login and publication. A login may use its coupon again.
	 * @return 0, or INVALID_COUPON, OTHER_TITLE, USED_BY_ANOTHER (a coupon for one user), LIMIT_REACHED
	 */
	synchronized int redeem(String login, String idCoupon, String idStore) throws IOException {
		List<Map<String, String>> all = BackOffice.readLines(coupons);
		Map<String, String> coupon = find(all, "idCoupon", idCoupon);
		if (coupon == null) {
			return INVALID_COUPON;
		}
		if (!coupon.get("idStore").equals(idStore)) {
			return OTHER_TITLE;
		}
		List<String> logins = usedBy(coupon);
		if (logins.contains(login)) {
			return 0;
		}
		int limit = Integer.parseInt(coupon.get("limit"));
		if (logins.size() >= limit) {
			return limit == 1 ? USED_BY_ANOTHER : LIMIT_REACHED;
		}
		logins.add(login);
		coupon.put("usedBy", String.join(",", logins));
		BackOffice.writeLines(coupons, all);
		return 0;
	}
}
