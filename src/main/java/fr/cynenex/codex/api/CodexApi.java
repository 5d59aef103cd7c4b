/*
 * Sends form-encoded HTTPS POST requests to a base URL read from string resources, appending an
 * endpoint name to it, and turns the replies into key bytes, text, flat maps, store entry lists or
 * files on disk. Every request goes through openPostConnection, which checks connectivity, writes
 * the body built by encodeParams and returns the connection with the request already sent; callers
 * then read the reply themselves. User flows start from a URI whose query string is split into
 * fields, then chain into an authentication or account call and end with fetchUserInfos. Downloads
 * check the response, require a Content-Disposition header and a space check against the content
 * length, then stream the body to a file named by joining a path prefix and achatId. Most failures
 * are only logged and come back as null or false.
 */
package fr.cynenex.codex.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings.Secure;
import android.util.Pair;

import fr.cynenex.codex.CodexActivity;
import fr.cynenex.codex.MemoryAlertHelper;
import fr.cynenex.codex.StringRes;
import fr.cynenex.codex.download.BookEntry;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CodexApi {

	/**
	 * Sent as the applicationId parameter by every request this class builds itself; the two
	 * generic post helpers send only what their caller puts in the map.
	 */
	private static String applicationId = "YOUR_APPLICATION_ID";
	/**
	 * Sent as the store parameter by the key, store list and download requests; it is public and
	 * mutable, so a change affects every later request.
	 */
	public static String store = "android";
	
	/**
	 * Endpoint names joined directly onto the url_codex_bo resource string with no separator
	 * added, so the resource value decides the full address.
	 */
	public static String downloadEpubPath = "DownloadEpub";
	public static String getKeyPath = "GetKey";
	public static String downloadInfosPath = "DownloadInfos";
	public static String googlePlayIdsPath = "GetGooglePlayIds";
	public static String userInfosPath = "GetUserInfos";
	public static String authenticateUserPath = "AuthenticateUser";
	public static String createUserPath = "CreateUser";
	public static String updateUserInfosPath = "UpdateUserInfos";
	public static String downloadEvaluationPath = "DownloadEvaluation";
	public static String userPasswordPath = "GetUserPassword";
	public static String listStoreIdPath = "ListStoreId";
	public static String downloadWithCouponPath = "DownloadWithCoupon";
	private static String formContentType = "application/x-www-form-urlencoded";


	/**
	 * Posts credentials, the device ID, applicationId, store and achatId to the key endpoint and
	 * returns the whole reply body as raw bytes. Returns null when offline, when the reply stream
	 * cannot be opened, or when reading fails partway.
	 */
	public static byte[] fetchKey(String appTag, String login, String password, String achatId, CodexActivity activity, boolean testMode) {
		
		String url = activity.getString(StringRes.url_codex_bo) + getKeyPath;
		HashMap<String, String> postParameters = new HashMap<String, String>();
		postParameters.put("login", login);
		postParameters.put("password", password);
		// ANDROID_ID is the per-device identifier Android provides; it goes out under the
		// parameter name UUID here and in the other credential requests.
		postParameters.put("UUID", Secure.getString(activity.getContentResolver(), Secure.ANDROID_ID));
		postParameters.put("applicationId", CodexApi.applicationId);
		postParameters.put("store", store);
		postParameters.put("achatId", achatId);
		// useTimeout is false, so no connect timeout is set and the platform default applies.
		HttpsURLConnection urlConnection = openPostConnection( url, appTag, postParameters, activity, false, testMode );
		if (urlConnection != null) {
			BufferedInputStream in = null;
			try {
				in = new BufferedInputStream(urlConnection.getInputStream());
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			if (in != null) {
				in = new BufferedInputStream(in);
			} else {
				// HttpsURLConnection.getInputStream throws for error status codes, so a
				// server-side failure also ends here with null.
				return null;
			}
			byte[] result = null;
			ByteArrayOutputStream ostr = null;
			try {
				ostr = new ByteArrayOutputStream();
				/* Read bytes to the Buffer until there is nothing more to read(-1). */
				byte[] buf = new byte[256];
				int len;
				// read returns -1 only at end of stream; each chunk of up to 256 bytes is appended
				// as it arrives.
				while ((len = in.read(buf)) >= 0) {
					ostr.write(buf, 0, len);
				}
				ostr.flush();
				// result is assigned only after the loop completes, so an IOException mid-stream
				// leaves it null instead of returning partial key bytes.
				result = ostr.toByteArray();
				ostr.close();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Runs on both success and failure, so the input is closed and the connection
				// released before the result is returned.
				closeStream(in);
				urlConnection.disconnect();
			}  
			return result;

		} else {
			return null;
		}
	}

	/**
	 * Returns null when no network is connected or when the URL cannot be parsed or opened. If a
	 * later step such as getting the output stream or writing the body throws, the exception is
	 * only logged and the partly used connection is still returned, so callers find out when they
	 * read the reply. The url must be https, since the cast below throws ClassCastException, which
	 * is not caught, for a plain http connection.
	 */
	public static HttpsURLConnection openPostConnection(String url,
			String appTag, HashMap<String, String> postParameters,
			CodexActivity activity, boolean useTimeout, boolean testMode) {
		if (!isNetworkAvailable(activity)) {
			return null;
		}
		HttpsURLConnection urlConnection = null;
		URL object;
		try {
			object = new URL(url);
			urlConnection = (HttpsURLConnection) object.openConnection(); 
			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);
			// Chunk length 0 selects the default chunk size, so the body is streamed without a
			// precomputed Content-Length.
			urlConnection.setChunkedStreamingMode(0);
			// Asks the server for an uncompressed body, so the Content-Length read later by the
			// download methods' space check matches the bytes actually streamed.
			urlConnection.setRequestProperty("Accept-Encoding", "identity");
			urlConnection
			.setRequestMethod("POST");
			if (useTimeout) {
				// Only the connect phase is limited, to 6000 ms; reading the reply has no timeout
				// set here.
				urlConnection.setConnectTimeout(6000);
			}
			String query = encodeParams(postParameters);
			// Getting the output stream sends the request; the body must be written and closed
			// here, before any caller calls getInputStream on the returned connection.
			OutputStream os = urlConnection.getOutputStream();
			BufferedWriter writer = new BufferedWriter(
					new OutputStreamWriter(os, "UTF-8"));
			writer.write(query);
			writer.flush();
			writer.close();
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return urlConnection;
	}

	/**
	 * Lists the store entries for the login and password saved in the MyPrefsFile preferences,
	 * using empty strings when none are saved. Returns null when offline or when the reply stream
	 * fails; on a JSON error it returns the entries parsed before the bad element, possibly an
	 * empty list.
	 */
	public static ArrayList<BookEntry> fetchStores(CodexActivity activity, boolean testMode) {
		ArrayList<BookEntry> ids = new ArrayList<BookEntry>();
		SharedPreferences prefs = activity.getSharedPreferences(
				"MyPrefsFile", Context.MODE_PRIVATE);
		String login = prefs.getString("login", "");
		String password = prefs.getString("password", "");

		String url = activity.getString(StringRes.url_codex_bo) + listStoreIdPath;
		HashMap<String, String> postParameters = new HashMap<String, String>();
		postParameters.put("login", login);
		postParameters.put("password", password);
		postParameters.put("UUID", Secure.getString(activity.getContentResolver(), Secure.ANDROID_ID));
		postParameters.put("applicationId", CodexApi.applicationId);
		postParameters.put("store", store);

		HttpsURLConnection urlConnection = openPostConnection( url, null, postParameters, activity, false, testMode );
		if (urlConnection != null) {
			BufferedInputStream in = null;
			try {
				in = new BufferedInputStream(urlConnection.getInputStream());
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			if (in != null) {
				in = new BufferedInputStream(in);
			} else {
				return null;
			}
			// No charset is given, so the platform default is used, which is UTF-8 on Android.
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			StringBuilder sb = new StringBuilder();
			String line;
			try {
				while ((line = reader.readLine()) != null) {
					// readLine strips line breaks, so a reply spread over several lines is joined
					// into one string before JSON parsing.
					sb.append(line);
				}
				String result = sb.toString();
				JSONArray jsonResult = null;
				try {
					jsonResult = new JSONArray(result);
					for (int i = 0; i < jsonResult.length(); i++) {
						JSONObject jObject = jsonResult.getJSONObject(i);
						
						String storeId = jObject.getString("idStore");
						int type = jObject.getInt("downloadType");
						BookEntry entry = new BookEntry(storeId, type, false, true);
						
						// Only type 1 entries read coupon_used and enable, and a missing key
						// counts as 0. Example: {"idStore":"7","downloadType":1,"coupon_used":1}
						// gives owned true and sample false; a value other than 0 or 1 keeps what
						// the constructor set.
						if (type == 1) {
							int couponUsed = 0;
							if (jObject.has("coupon_used")) {
								couponUsed = jObject.getInt("coupon_used");
							}
							if (couponUsed == 0) {
								entry.owned = false;
							} else if (couponUsed == 1) {
								entry.owned = true;
							}
							
							int enable = 0;
							if (jObject.has("enable")) {
								enable = jObject.getInt("enable");
							}
							if (enable == 1) {
								entry.sample = true;
							} else if (enable == 0) {
								entry.sample = false;
							}
						}
						
						ids.add(entry);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}  
			return ids;

		} else {
			return null;
		}
	}

	/**
	 * Authenticates with the user and password query parameters, then returns that user's info map
	 * with a userId key added. Returns null when either parameter is missing, authentication fails
	 * or the info fetch fails. The URI must carry a query, since getQuery returns null otherwise
	 * and split would throw.
	 */
	public static HashMap<String, String> loginFromUri(URI uri, CodexActivity activity, boolean testMode) {
		String query = uri.getQuery();
		String [] queriesTab = query.split("&");
		// String.split drops trailing empty strings, so only a query made of separators, such as
		// "&", gives zero parts.
		if (queriesTab.length == 0) {
			return null;
		}
		String login = null;
		String password = null;

		for (String subQuery : queriesTab) {
			String [] paramTab = subQuery.split("=");
			// Only pairs with exactly one '=' are read: "password=a=b" splits into three parts and
			// is ignored. A repeated name keeps its last value.
			if (paramTab.length == 2) {
				if (paramTab[0] != null && paramTab[1] != null) {
					if (paramTab[0].compareTo("user") == 0) {
						login = paramTab[1];
					} else if (paramTab[0].compareTo("password") == 0) {
						password = paramTab[1];
					}
				}
			}
		}
		
		String userId = null;
		if (login != null && password != null) {
			// authenticateUser returns the raw reply text, which is taken as the user ID passed to
			// fetchUserInfos.
			userId = CodexApi.authenticateUser(login, password, activity, testMode);
		}
		
		if (userId == null) {
			return null;
		} else {
			HashMap<String, String> userInfos = CodexApi.fetchUserInfos(userId, activity, testMode);
			if (userInfos == null) {
				return null;
			}
			userInfos.put("userId", userId);
			return userInfos;
		}
	}

	/**
	 * Reports success when the reply stream opens, which for HttpsURLConnection means a non-error
	 * status; the body is never read. Returns false when offline.
	 */
	public static boolean postForSuccess(String url, HashMap<String, String> postParameters, CodexActivity activity, boolean useTimeout, boolean testMode) {
		HttpsURLConnection urlConnection = openPostConnection( url, null, postParameters, activity, useTimeout, testMode );
		BufferedInputStream in = null;
		if (urlConnection != null) {
			try {
				in = new BufferedInputStream(urlConnection.getInputStream());
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			closeStream(in);
			urlConnection.disconnect();
			// closeStream does not clear the variable, so this still tells whether the stream was
			// obtained.
			return in != null;
		} else {
			return false;
		}
	}


	/**
	 * Forwards every name=value pair of the query as is, plus applicationId, to the password
	 * endpoint with a 6 s connect timeout. Offline, it shows the network error dialog and returns
	 * false; otherwise the result of handleResponseCode is returned and the connection is released
	 * in the finally block.
	 */
	public static boolean requestPassword(URI uri, CodexActivity activity, boolean testMode) {
		HashMap<String, String> fields = new HashMap<String, String>();
		String query = uri.getQuery();
		String [] queriesTab = query.split("&");
		if (queriesTab == null || queriesTab.length == 0) {
			return false;
		}
		for (int i = 0; i < queriesTab.length; i++) {
			String [] paramTab = queriesTab[i].split("=");
			if (paramTab != null && paramTab.length == 2) {
				if (paramTab[0] != null && paramTab[1] != null) {
					fields.put(paramTab[0], paramTab[1]);
				}
			}
		}
		fields.put("applicationId", CodexApi.applicationId);
		String url = activity.getString(StringRes.url_codex_bo) + userPasswordPath;
		HttpsURLConnection urlConnection = openPostConnection( url, null, fields, activity, true, testMode );
		if (urlConnection == null) {
			ErrorDialogs.showErrorDialog(activity.getString(StringRes.erreur_reseau), activity);
			return false;
		}
		try {
			return ErrorDialogs.handleResponseCode(urlConnection, url, null, activity, true);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			urlConnection.disconnect();
		}
	}


	/**
	 * Builds the key=value&key=value body, both sides URL-encoded as UTF-8, with null values sent
	 * as empty. HashMap iteration order is unspecified, so parameter order varies. Example: login
	 * "a b" and password null give "login=a+b&password=" or the reverse order.
	 */
	private static String encodeParams(HashMap<String, String> postParameters)
			throws UnsupportedEncodingException {
		StringBuilder result = new StringBuilder();
		boolean first = true;
		for (HashMap.Entry<String, String> entry : postParameters.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			if (value == null) {
				value = "";
			}
			if (first) {
				first = false;
			} else {
				result.append("&");
			}
			result.append(URLEncoder.encode(key, "UTF-8"));
			result.append("=");
			result.append(URLEncoder.encode(value, "UTF-8"));
		}
		return result.toString();
	}
	
	
	/**
	 * Renames known form field names to API names through conv and drops every other field. Each
	 * value is URL-decoded; pairs with nothing after '=' are skipped, and for "a=b=c" only "b" is
	 * kept as the value. A repeated field keeps its last value.
	 */
	public static HashMap<String, String> mapUserFields(URI uri) {
		HashMap<String, String> builder = new HashMap<String, String>();
		HashMap<String, String> conv = new HashMap<String, String>();
		conv.put("Login", "login");
		conv.put("MotDePasse", "password");
		conv.put("MotDePasseAncient", "oldPassword");
		conv.put("titre", "title");
		conv.put("Prenom", "firstname");
		conv.put("Nom", "lastname");
		conv.put("Email", "email");
		conv.put("Adresse", "address1");
		conv.put("CP", "postcode");
		conv.put("Ville", "city");
		conv.put("Pays", "country");
		conv.put("Diplome", "diplome");
		conv.put("Etablissement", "etablissement");
		conv.put("Categorie", "categorie");
		conv.put("dateBirthday", "dateBirthday");
		conv.put("accept_information_mail", "accept_information_mail");
		
		ArrayList<Pair<String, String>> fields = new ArrayList<Pair<String, String>>();
		String query = uri.getQuery();
		String [] queriesTab = query.split("&");
		for (String subQuery : queriesTab) {
			String [] paramTab = subQuery.split("=");
			if (paramTab.length > 1) {
				String key = paramTab[0];
				String value;
				try {
					value = URLDecoder.decode(paramTab[1], "utf8");
					fields.add(new Pair<String, String>(key, value));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		for (Pair<String, String> pair : fields) {
			String webKey = pair.first;
			if (conv.containsKey(webKey)) {
				String api = conv.get(webKey);
				String value = pair.second != null ? pair.second : "";
				// Turns day/month/year into year-month-day, for example "25/12/1990" into
				// "1990-12-25"; an empty value passes unchanged. A non-empty value must contain at
				// least two '/' separators, or the indexing below throws.
				if (webKey.compareTo("dateBirthday") == 0 && value != null && value.length() != 0 && value.compareTo("") != 0) {
					String [] dates = value.split("/");
					String dayPart = dates[0];
					String monthPart = dates[1];
					String yearPart = dates[2];
					value = yearPart + "-" + monthPart + "-" + dayPart;
				}
				
				// Any value for this field becomes "1"; the field is only sent when it appears in
				// the query at all.
				if (webKey.compareTo("accept_information_mail") == 0) {
					value = "1";
				}
				builder.put(api, value);
			}
		}
		return builder;
	}
	
	/**
	 * Posts the map and returns the whole reply decoded as UTF-8 when handleResponseCode accepts
	 * the response. Offline, it shows the network error dialog; in that case and on a rejected
	 * response or a read failure it returns null.
	 */
	public static String postForText(String url, HashMap<String, String> postParameters, CodexActivity activity, boolean testMode) {
		try {
			HttpsURLConnection urlConnection = openPostConnection( url, null, postParameters, activity, false, testMode );
			if (urlConnection == null) {
				ErrorDialogs.showErrorDialog(activity.getString(StringRes.erreur_reseau), activity);
				return null;
			}
			boolean badResult = !ErrorDialogs.handleResponseCode(urlConnection, url, null, activity, true);
			if (badResult) {
				return null;
			}
			BufferedInputStream in = null;
			try {
				in = new BufferedInputStream(urlConnection.getInputStream());
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			if (in != null) {
				in = new BufferedInputStream(in);
			} else {
				return null;
			}
			ByteArrayOutputStream ostr = null;
			try {
				ostr = new ByteArrayOutputStream();
				/* Read bytes to the Buffer until there is nothing more to read(-1). */
				byte[] buf = new byte[256];
				int len;
				while ((len = in.read(buf)) >= 0) {
					ostr.write(buf, 0, len);
				}
				ostr.flush();
				return ostr.toString("UTF-8");
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return null;
	}
	
	/**
	 * True only when an active network exists and is connected; reading this state requires the
	 * ACCESS_NETWORK_STATE permission.
	 */
	private static boolean isNetworkAvailable(CodexActivity activity) {
		ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * Downloads a purchased item to fileName + achatId and returns that path, trimmed, when the
	 * file exists afterwards, unlike the other download methods, which return achatId. It passes
	 * achatId and false to handleResponseCode, while the others pass appTag and true. An
	 * IOException from that check is only logged and the download goes on.
	 */
	public static String downloadPurchase(String login, String password, String achatId, String fileName, CodexActivity activity, boolean testMode) {
		String url = activity.getString(StringRes.url_codex_bo) + downloadInfosPath;
		HashMap<String, String> postParameters = new HashMap<String, String>();
		postParameters.put("login", login);
		postParameters.put("password", password);
		postParameters.put("UUID", Secure.getString(activity.getContentResolver(), Secure.ANDROID_ID));
		postParameters.put("applicationId", CodexApi.applicationId);
		postParameters.put("store", store);
		postParameters.put("achatId", achatId);
		HttpsURLConnection urlConnection = openPostConnection( url, null, postParameters, activity, false, testMode );
		if (urlConnection == null) {
			return null;
		}
		try {
			boolean badResult = !ErrorDialogs.handleResponseCode(urlConnection, url, achatId, activity, false);
			if (badResult) {
				return null;
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// The header's name is only checked for presence; the saved file is still named from
		// fileName and achatId.
		String filenameFromHeader = getFileNameFromHeader(urlConnection);
		if (filenameFromHeader == null) {
			return null;
		}
		BufferedInputStream input = null;
		try {
			input = new BufferedInputStream(urlConnection.getInputStream());
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		if (input == null) {
			return null;
		}
		input = new BufferedInputStream(input);
		
		// getContentLength is -1 when the server sends no Content-Length header.
		boolean success = MemoryAlertHelper.checkMinMemoryForSize(activity, urlConnection.getContentLength());
		if (!success) {
			return null;
		}
		// trim removes leading and trailing whitespace from the joined path, so "/books/" + "42 "
		// becomes "/books/42".
		String filepath = (fileName + achatId).trim();
		writeStreamToFile(input, new File(filepath));
		// writeStreamToFile deletes the file on a write error, so existence here means the copy
		// did not fail.
		return new File(filepath).exists() ? filepath : null;
	}

	/**
	 * Takes the first Content-Disposition value, keeps the text after its last '=', and
	 * URL-decodes it. Example: "attachment; filename=book%201.epub" gives "book 1.epub"; quotes
	 * around the name stay in the result. Returns null when the header is absent or decoding
	 * fails.
	 */
	private static String getFileNameFromHeader(HttpsURLConnection urlConnection) {
		String filename = null;
		Map<String, List<String>> headerFields = urlConnection.getHeaderFields();
		Set<String> keySet = headerFields.keySet();
		boolean done = false;
		for (String key : keySet) {
			// HttpURLConnection lists the status line under a null key, which is skipped.
			if (key == null) {
				continue;
			}
			if (key.equalsIgnoreCase("Content-Disposition")) {
				List<String> values = headerFields.get(key);
				if (values == null) {
					continue;
				}
				for (String value : values) {
					if (value == null) {
						continue;
					}
					String [] ogTab = value.split("=");
					try {
						filename = URLDecoder.decode(ogTab[ogTab.length - 1], "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					done = true;
					break;
				}
			}
			if (done) {
				break;
			}
		}
		return filename;
	}

	/**
	 * Posts userId and applicationId and flattens the JSON object reply into a String map. Returns
	 * null when offline or when the reply stream fails; a parse or read error leaves an empty or
	 * partial map, which is still returned.
	 */
	public static HashMap<String, String> fetchUserInfos(String userId, CodexActivity activity, boolean testMode) {
		HashMap<String, String> result = new HashMap<String, String>();
		try {
			String url = activity.getString(StringRes.url_codex_bo) + userInfosPath;
			HashMap<String, String> postParameters = new HashMap<String, String>();
			postParameters.put("userId", userId);
			postParameters.put("applicationId", CodexApi.applicationId);
			HttpsURLConnection urlConnection = openPostConnection( url, null, postParameters, activity, false, testMode );
			if (urlConnection != null) {
				BufferedInputStream in = null;
				try {
					in = new BufferedInputStream(urlConnection.getInputStream());
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				if (in != null) {
					in = new BufferedInputStream(in);
				} else {
					return null;
				}
				BufferedReader reader = null;
				reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
				
				StringBuilder sb = new StringBuilder();
				String line = null;
				try {
					while ((line = reader.readLine()) != null) {
						sb.append(line);
					}
				} finally {
					closeStream(reader);
					urlConnection.disconnect();
				}
				String jsonData = sb.toString();
				// getBytes uses the platform default charset, UTF-8 on Android, so this round trip
				// leaves the text unchanged there.
				jsonData = new String(jsonData.getBytes(), "UTF-8");
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(jsonData);
					Iterator<String> iter = jsonObject.keys();
					while (iter.hasNext()) {
						String key = iter.next();
						// JSONObject.get never returns null; a JSON null comes back as
						// JSONObject.NULL, whose text is "null", so the next check maps it to "",
						// as it does the literal string "null".
						Object value = jsonObject.get(key);
						value = value != null ? value : "";
						if (value.toString().compareTo("null") == 0) {
							value = "";
						}
						// Concatenation turns numbers, booleans and nested objects into their
						// text, so the cast to String below always succeeds; {"age":30} is stored
						// as "30".
						value = "" + value;
						result.put(key, (String) value);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				return null;
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Same flow as downloadEpub against the evaluation endpoint: on success the body is saved to
	 * fileName + achatId without trimming, and achatId is returned if the file exists.
	 */
	public static String downloadEvaluation(String appTag, String login, String password, String achatId, String fileName, CodexActivity activity, boolean testMode) {
		String url = activity.getString(StringRes.url_codex_bo) + downloadEvaluationPath;
		HashMap<String, String> postParameters = new HashMap<String, String>();
		postParameters.put("login", login);
		postParameters.put("password", password);
		postParameters.put("UUID", Secure.getString(activity.getContentResolver(), Secure.ANDROID_ID));
		postParameters.put("applicationId", CodexApi.applicationId);
		postParameters.put("store", store);
		postParameters.put("achatId", achatId);
		HttpsURLConnection urlConnection = openPostConnection( url, null, postParameters, activity, false, testMode );
		if (urlConnection == null) {
			return null;
		}
		try {
			boolean badResult = !ErrorDialogs.handleResponseCode(urlConnection, url, appTag, activity, true);
			if (badResult) {
				return null;
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		String filenameFromHeader = getFileNameFromHeader(urlConnection);
		if (filenameFromHeader == null) {
			return null;
		}
		BufferedInputStream input = null;
		try {
			input = new BufferedInputStream(urlConnection.getInputStream());
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		if (input == null) {
			return null;
		}
		input = new BufferedInputStream(input);
		
		boolean success = MemoryAlertHelper.checkMinMemoryForSize(activity, urlConnection.getContentLength());
		if (!success) {
			return null;
		}
		String filepath = fileName + achatId;
		writeStreamToFile(input, new File(filepath));
		return new File(filepath).exists() ? achatId : null;
	}
	
	/**
	 * Downloads an epub to fileName + achatId and returns achatId when the file exists afterwards.
	 * Returns null when offline, when handleResponseCode rejects the reply, when no
	 * Content-Disposition header is present, when the stream fails or when the space check fails.
	 */
	public static String downloadEpub(String appTag, String login, String password, String achatId, String fileName, CodexActivity activity, boolean testMode) {
		String url = activity.getString(StringRes.url_codex_bo) + downloadEpubPath;
		HashMap<String, String> postParameters = new HashMap<String, String>();
		postParameters.put("login", login);
		postParameters.put("password", password);
		postParameters.put("UUID", Secure.getString(activity.getContentResolver(), Secure.ANDROID_ID));
		postParameters.put("applicationId", CodexApi.applicationId);
		postParameters.put("store", store);
		postParameters.put("achatId", achatId);
		HttpsURLConnection urlConnection = openPostConnection( url, null, postParameters, activity, false, testMode );
		if (urlConnection == null) {
			return null;
		}
		try {
			boolean badResult = !ErrorDialogs.handleResponseCode(urlConnection, url, appTag, activity, true);
			if (badResult) {
				return null;
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		String filenameFromHeader = getFileNameFromHeader(urlConnection);
		if (filenameFromHeader == null) {
			return null;
		}
		BufferedInputStream input = null;
		try {
			input = new BufferedInputStream(urlConnection.getInputStream());
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		if (input == null) {
			return null;
		}
		input = new BufferedInputStream(input);
		
		boolean success = MemoryAlertHelper.checkMinMemoryForSize(activity, urlConnection.getContentLength());
		if (!success) {
			return null;
		}
		String filepath = fileName + achatId;
		writeStreamToFile(input, new File(filepath));
		return new File(filepath).exists() ? achatId : null;
	}
	
	/**
	 * Sends the mapped form fields with the stored userId and applicationId using a 6 s connect
	 * timeout, then refetches and returns the user's info with userId added. Returns an empty map
	 * when the query splits into no parts, and null when the update or the refetch fails. A
	 * missing stored userId is sent as an empty value by encodeParams.
	 */
	public static HashMap<String, String> updateUser(URI uri, CodexActivity activity, boolean testMode) {
		HashMap<String, String> fields = new HashMap<String, String>();
		String query = uri.getQuery();
		String [] queriesTab = query.split("&");
		if (queriesTab == null || queriesTab.length == 0) {
			return fields;
		}
		fields = mapUserFields(uri);
		SharedPreferences prefs = activity.getSharedPreferences(
				"MyPrefsFile", Context.MODE_PRIVATE);
		String userId = prefs.getString("userId", null);
		fields.put("userId", userId);
		fields.put("applicationId", CodexApi.applicationId);
		// email always mirrors login when a login is given, replacing any Email field from the
		// form.
		if (fields.containsKey("login")) {
			fields.put("email", fields.get("login"));
		}
		
		boolean success = postForSuccess(activity.getString(StringRes.url_codex_bo) + updateUserInfosPath, fields, activity, true, testMode);
		if (success) {
			HashMap<String, String> userInfos = fetchUserInfos(userId, activity, testMode);
			if (userInfos == null) {
				return null;
			}
			userInfos.put("userId", userId);
			return userInfos;
		} else {
			return null;
		}
	}



	/**
	 * Posts credentials and the device ID and returns the whole reply, decoded as UTF-8, as the
	 * user ID. Offline, it shows the network error dialog; in that case and on a rejected reply or
	 * a read failure it returns null.
	 */
	public static String authenticateUser(String login, String password, CodexActivity activity, boolean testMode) {
		try {
			String url = activity.getString(StringRes.url_codex_bo) + authenticateUserPath;
			HashMap<String, String> postParameters = new HashMap<String, String>();
			postParameters.put("applicationId", CodexApi.applicationId);
			postParameters.put("login", login);
			postParameters.put("password", password);
			postParameters.put("UUID", Secure.getString(activity.getContentResolver(), Secure.ANDROID_ID));
			HttpsURLConnection urlConnection = openPostConnection( url, null, postParameters, activity, false, testMode );
			if (urlConnection == null) {
				ErrorDialogs.showErrorDialog(activity.getString(StringRes.erreur_reseau), activity);
				return null;
			}
			boolean badResult = !ErrorDialogs.handleResponseCode(urlConnection, url, null, activity, true);
			if (badResult) {
				return null;
			}

			BufferedInputStream in = null;
			try {
				in = new BufferedInputStream(urlConnection.getInputStream());
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			if (in != null) {
				in = new BufferedInputStream(in);
			} else {
				return null;
			}
			ByteArrayOutputStream ostr = null;
			ostr = new ByteArrayOutputStream();

			/* Read bytes to the Buffer until there is nothing more to read(-1). */
			byte[] buf = new byte[256];
			int len;
			try {
				while ((len = in.read(buf)) >= 0) {
					ostr.write(buf, 0, len);
				}
			} finally {
				closeStream(in);
				urlConnection.disconnect();
			}
			ostr.flush();
			return ostr.toString("UTF-8");
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return null;
	}

	/**
	 * Copies the stream into file, creating it if needed; FileOutputStream truncates an existing
	 * file. On an IOException the output is closed and the partial file deleted. The input is
	 * closed in every case, but the connection itself is not disconnected here.
	 */
	private static void writeStreamToFile(BufferedInputStream input, File file) {
		BufferedOutputStream output = null;
		try {
			file.createNewFile();
			output = new BufferedOutputStream(new FileOutputStream(file));
			int n = 0;
			byte buffer[] = new byte[256];
			while ((n = input.read( buffer )) >= 0) {
				output.write(buffer, 0, n);
			}
			output.flush();
			output.close();
		} catch (IOException e) {
			e.printStackTrace();
			closeStream(output);
			file.delete();
		} finally {
			closeStream(input);
		}
	}

	/**
	 * Closes any stream, ignoring null and only logging a failed close, so cleanup paths never
	 * throw.
	 */
	private static void closeStream(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same flow as downloadEpub, adding idCoupon to the request and using the coupon endpoint;
	 * returns achatId when the saved file exists.
	 */
	public static String downloadWithCoupon(String appTag, String login,
			String password, String achatId, String idCoupon, String fileName,
			CodexActivity activity, boolean testMode) {
		
		String url = activity.getString(StringRes.url_codex_bo) + downloadWithCouponPath;
		HashMap<String, String> postParameters = new HashMap<String, String>();
		postParameters.put("login", login);
		postParameters.put("password", password);
		postParameters.put("UUID", Secure.getString(activity.getContentResolver(), Secure.ANDROID_ID));
		postParameters.put("applicationId", CodexApi.applicationId);
		postParameters.put("store", store);
		postParameters.put("achatId", achatId);
		postParameters.put("idCoupon", idCoupon);
		HttpsURLConnection urlConnection = openPostConnection( url, null, postParameters, activity, false, testMode );
		if (urlConnection == null) {
			return null;
		}
		try {
			boolean badResult = !ErrorDialogs.handleResponseCode(urlConnection, url, appTag, activity, true);
			if (badResult) {
				return null;
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		String filenameFromHeader = getFileNameFromHeader(urlConnection);
		if (filenameFromHeader == null) {
			return null;
		}
		BufferedInputStream input = null;
		try {
			input = new BufferedInputStream(urlConnection.getInputStream());
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		if (input == null) {
			return null;
		}
		input = new BufferedInputStream(input);
		
		boolean success = MemoryAlertHelper.checkMinMemoryForSize(activity, urlConnection.getContentLength());
		if (!success) {
			return null;
		}
		String filepath = fileName + achatId;
		writeStreamToFile(input, new File(filepath));
		return new File(filepath).exists() ? achatId : null;
	}

	/**
	 * Registers a user from the mapped form fields, takes the reply text from postForText as the
	 * new user ID, then returns that user's info with userId added. Returns an empty map when the
	 * query splits into no parts, and null when creation or the info fetch fails.
	 */
	public static HashMap<String, String> createUser(URI uri, CodexActivity activity, boolean testMode) {
		HashMap<String, String> fields = new HashMap<String, String>();
		String query = uri.getQuery();
		String [] queriesTab = query.split("&");
		if (queriesTab == null || queriesTab.length == 0) {
			return fields;
		}
		fields = mapUserFields(uri);
		
		if (fields.containsKey("login")) {
			fields.put("email", fields.get("login"));
		}
		fields.put("applicationId", CodexApi.applicationId);
		String userId = postForText(activity.getString(StringRes.url_codex_bo) + createUserPath, fields, activity, testMode);
		if (userId == null) {
			return null;
		} else {
			HashMap<String, String> userInfos = CodexApi.fetchUserInfos(userId, activity, testMode);
			if (userInfos == null) {
				return null;
			}
			userInfos.put("userId", userId);
			return userInfos;
		}
	}
	
}
