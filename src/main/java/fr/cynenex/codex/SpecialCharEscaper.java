/*
 * Escapes single quotes and parentheses. For each regex pattern in order, it splits with limit -1
 * so that matches at either end keep their empty pieces, then rejoins with the replacement.
 * Example: it's (a) becomes it\'s \\(a\\).
 */
package fr.cynenex.codex;

public class SpecialCharEscaper {
	
	static String[] searchPatterns = new String[] { "'", "\\(", "\\)" };
	
	static String[] replacements = new String[] { "\\'", "\\\\(", "\\\\)" };

	
	public static String escapeSpecialChars(String message) {

		String[] cutTest; 
		String newString; 
		
		for(int i=0; i<searchPatterns.length; i++) {
			cutTest = message.split(searchPatterns[i], -1);
			if(cutTest.length>1) {
				newString = cutTest[0]; 
				for(int j=1; j<cutTest.length; j++) {
					newString += replacements[i] + cutTest[j];
				}
				message = newString; 
			}
		}
		
		return message;
	}

}
