/*
 * Holds two public static strings that are not final, so any class may read or reassign them.
 */
package fr.cynenex.codex.config;

public class ConfigStrings {

	public static String primaryValue = "1p11p221";
	public static String secondaryValue = "2p423p33";

}
