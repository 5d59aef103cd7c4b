package fr.cynenex.codex.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Classe qui representer l'objet de donnee d'application associe a la
 * publication
 */
@DatabaseTable(tableName = "application")
public class AppInfo {

	/**
	 * No accessors exist, so both fields keep these defaults until a row is read into the object.
	 */
	@DatabaseField(columnName = "isCopyRessources")
	private boolean copyResources = false;

	@DatabaseField(columnName = "buildNumber")
	private int buildNumber = 0;	
}
