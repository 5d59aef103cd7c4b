package fr.cynenex.codex.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Classe qui representer l'objet de telechargement contenu dans la base de donnees 
 */
@DatabaseTable(tableName = "download")
public class Download {

	/**
	 * The column is idPublication, not the publicationId used by the other tables, so filters on
	 * "publicationId" do not apply to this table.
	 */
	@DatabaseField(columnName = "idPublication")
	private String publicationId;

	public Download() {
		// ORMLite needs a no-arg constructor.
	}

	public Download(String publicationId) {
		super();
		this.publicationId = publicationId;
	}

}
