/*
 * Builds the user JSON for the account pages from a key-value map. Only keys listed in the
 * translation table are copied, each under its translated name, and the birth date is rewritten
 * from year-month-day order to day/month/year.
 */
package fr.cynenex.codex.gadgets.account;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts account data maps into the JSON objects used by the account pages.
 */
public class AccountJsonMapper {
	/**
	 * Converts a simple key-value Map into a JSONObject, translating the known keys
	 * and formatting the birth date as day/month/year.
	 * @param mapObject	A Map describing user-data (name, first name, etc...)
	 * 
	 * @return The JSON object describing the user
	 */
    public static JSONObject toUserJson(Map<String, ?> mapObject) {
        final JSONObject userObject = new JSONObject();
        
        // Traduction keys
        final HashMap<String, String> translatedKeys = new HashMap<String, String>();
        // Any map key missing from this table is dropped; the last two entries map to themselves,
        // so they keep their names.
        translatedKeys.put("login", "Login");
        translatedKeys.put("title", "titre");
        translatedKeys.put("firstname", "Prenom");
        translatedKeys.put("lastname", "Nom");
        translatedKeys.put("email", "Email");
        translatedKeys.put("address1", "Adresse");
        translatedKeys.put("postcode", "CP");
        translatedKeys.put("city", "Ville");
        translatedKeys.put("country", "Pays");
        translatedKeys.put("diplome", "Diplome");
        translatedKeys.put("etablissement", "Etablissement");
        translatedKeys.put("categorie", "Categorie");
        translatedKeys.put("dateBirthday", "dateBirthday");
        translatedKeys.put("accept_information_mail", "accept_information_mail");

        for (Map.Entry<String, ?> entry : mapObject.entrySet()) {
            if(translatedKeys.containsKey(entry.getKey())) {
                try {
                    final Object value = entry.getValue();
                    // Every field except the birth date is copied unchanged under its new key,
                    // whether it is a String or another type.
                    if (entry.getKey().compareTo("dateBirthday")!=0) {
						if (value instanceof String) {
							String strValue = (String) value;
							if (value != null
									&& ((String) value).compareTo("null") != 0) {
									strValue = ((String) value);
							}
							userObject.put(translatedKeys.get(entry.getKey()), strValue);
						} else {
							userObject.put(translatedKeys.get(entry.getKey()),
									entry.getValue());
						}
					} else { // date de naissance
                        // The birth date must be a String or null; an empty value or the literal
                        // text "null" leaves the key out entirely.
                        String val = (String) value;
                        if(val != null && val.length() > 0 && (val.compareTo("")!=0) && (val.compareTo("null")!=0)) {
                            // Expects at least three dash-separated parts, for example
                            // "1990-04-23" splits into 1990, 04 and 23 and becomes "23/04/1990".
                            final String[] dateParts = val.split("-");
                            final String year = dateParts[0];
                            final String month = dateParts[1];
                            final String day = dateParts[2];
                            final String date = day + "/" + month + "/" + year;
                            userObject.put(translatedKeys.get(entry.getKey()), date);
                        }
                    }
                } catch (JSONException e) {
                    // A failed put is only logged, and the loop goes on with the next entry.
                    e.printStackTrace();
                }
            }
        }
        // An empty map gives an empty object.
        return userObject;
    }
}
