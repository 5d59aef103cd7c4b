package fr.cynenex.codex.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * Classe qui representer l'objet d'item de consultation de publication
 */
@DatabaseTable(tableName = "consultation")
public class Consultation implements Comparable<Consultation> {

	@DatabaseField(generatedId = true)
	private int id;

	/**
	 * No constructor is declared, so ORMLite uses the implicit public no-arg one.
	 */
	@DatabaseField(columnName = "date")
	private Date date;

	@DatabaseField(columnName = "publicationId")
	private String publicationId;

	/**
	 * Defaults to an empty string, not null.
	 */
	@DatabaseField(columnName = "typeBibliotheque")
	private String libraryType = "";

	@DatabaseField(columnName = "isConsulter")
	private boolean consulted = false;

	/**
	 * Assigner le type de bibliotheque
	 * 
	 * @param libraryType
	 *            type de bibliotheque
	 */
	public void setLibraryType(String libraryType) {
		this.libraryType = libraryType;
	}

	/**
	 * Assigner la valeur du consultation
	 * 
	 * @param consulted
	 *            valeur du consultation
	 */
	public void setConsulted(boolean consulted) {
		this.consulted = consulted;
	}

	/**
	 * Assigner le ID de la publication associee
	 * 
	 * @param publicationId
	 *            ID de la publication associee
	 */
	public void setPublicationId(String publicationId) {
		this.publicationId = publicationId;
	}

	/**
	 * Obtenir le ID de la publication associee a la consultation
	 * 
	 * @return ID de la publication associee a la consultation
	 */
	public String getPublicationId() {
		return publicationId;
	}

	/**
	 * Obtenir le type de la bibliotheque correspondant a la consultation
	 * 
	 * @return type de la bibliotheque correspondant a la consultation
	 */
	public String getLibraryType() {
		return libraryType;
	}

	/**
	 * Assigner la date associee a la consultation de la publication
	 * 
	 * @param date
	 *            date associee a la consultation de la publication
	 */
	public void setDate(Date date) {
		this.date = date;
	}

	/**
	 * Obtenir la date associee a la consultation de la publication
	 * 
	 * @return date associee a la consultation de la publication
	 */
	public Date getDate() {
		return date;
	}

	@Override
	public int compareTo(Consultation another) {
		// Orders by date, earliest first. Two entries with the same timestamp compare as 0, and a
		// null date on either side throws NullPointerException.
		return this.getDate().compareTo(another.getDate());
	}
}
