package fr.cynenex.codex.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Classe qui representer l'objet d'annotation de l'utilisateur associe a une
 * publication
 */
@DatabaseTable(tableName = "annotation")
public class Annotation implements Comparable<Annotation> {

	@DatabaseField(generatedId = true, columnName = "rowId")
	private int rowId;

	/**
	 * Rows are linked to a publication through publicationId, which AnnotationDao filters on.
	 */
	@DatabaseField(columnName = "titreChapitre")
	private String chapterTitle;

	@DatabaseField(columnName = "endIndice")
	private int endIndex;

	@DatabaseField(columnName = "numeroPage")
	private int pageNumber;

	@DatabaseField(columnName = "beginIndice")
	private int beginIndex;

	@DatabaseField(columnName = "note")
	private String note;

	@DatabaseField(columnName = "text")
	private String text;

	@DatabaseField(columnName = "numeroChapitre")
	private int chapterNumber;

	/**
	 * Kept as text rather than Date, so its format is whatever the caller passes to setDate.
	 * Sorting never looks at it.
	 */
	@DatabaseField(columnName = "date")
	private String date;

	@DatabaseField(columnName = "publicationId")
	private String publicationId;

	/**
	 * The caller supplies this through setId; this class never generates it.
	 */
	@DatabaseField(columnName = "id")
	private String id;

	@Override
	public int compareTo(Annotation another) {
		// Orders by chapter number first, then by page within the same chapter. For example,
		// chapter 2 page 5 sorts before chapter 2 page 9, and both sort after chapter 1 page 40.
		// Text, dates and indices play no part.
		if (this.chapterNumber == another.getChapterNumber() &&
				this.pageNumber < another.getPageNumber()) {
			return -1;
		} else if (this.chapterNumber == another.getChapterNumber() &&
				this.pageNumber == another.getPageNumber()) {
			return 0;
		} else if (this.chapterNumber >= another.getChapterNumber()) {
			return 1;
		} else
			return -1;
	}

	/**
	 * Assigner le numero du chapitre
	 * 
	 * @param chapterNumber
	 *            numero du chapitre
	 */
	public void setChapterNumber(int chapterNumber) {
		this.chapterNumber = chapterNumber;
	}

	/**
	 * Assigner le numero de la page
	 * 
	 * @param pageNumber
	 *            numero de la page
	 */
	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	/**
	 * Assigner le ID de la publication
	 * 
	 * @param publicationId
	 *            ID de la publication
	 */
	public void setPublicationId(String publicationId) {
		this.publicationId = publicationId;
	}

	/**
	 * Obtenir le numero de la page
	 * 
	 * @return numero de la page
	 */
	public int getPageNumber() {
		return pageNumber;
	}

	/**
	 * Assigner le texte de la note associe a l'annotation
	 * 
	 * @param note
	 *            texte de la note associe a l'annotation
	 */
	public void setNote(String note) {
		this.note = note;
	}

	/**
	 * Obtenir le numero du chapitre
	 * 
	 * @return numero du chapitre
	 */
	public int getChapterNumber() {
		return chapterNumber;
	}

	/**
	 * Obtenir la note associe a l'annotation
	 * 
	 * @return note associe a l'annotation
	 */
	public String getNote() {
		return note;
	}

	/**
	 * Obtenir le ID de l'annotation
	 * 
	 * @return ID de l'annotation
	 */
	public String getId() {
		return id;
	}

	/**
	 * Obtenir le texte de l'annotation
	 * 
	 * @return texte de l'annotation
	 */
	public String getText() {
		return text;
	}

	/**
	 * Assigner le texte associe a l'annotation
	 * 
	 * @param text
	 *            texte de l'annotation
	 */
	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Assigner l'indice de fin
	 * 
	 * @param endIndex
	 *            indice de fin
	 */
	public void setEndIndex(int endIndex) {
		this.endIndex = endIndex;
	}

	/**
	 * Assigner le titre du chapitre
	 * 
	 * @param chapterTitle
	 *            titre du chapitre
	 */
	public void setChapterTitle(String chapterTitle) {
		this.chapterTitle = chapterTitle;
	}

	/**
	 * Obtenir le titre du chapitre
	 * 
	 * @return titre du chapitre
	 */
	public String getChapterTitle() {
		return chapterTitle;
	}

	/**
	 * Assigner la date de creation de la note
	 * 
	 * @param date
	 *            date de creation de la note
	 */
	public void setDate(String date) {
		this.date = date;
	}

	/**
	 * Assigner le ID unique associe a l'annotation
	 * 
	 * @param id
	 *            ID unique associe a l'annotation
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Obtenir la date de creation de la note
	 * 
	 * @return date de creation de la note
	 */
	public String getDate() {
		return date;
	}

	/**
	 * Assigner l'indice de debut
	 * 
	 * @param beginIndex
	 *            indice de debut
	 */
	public void setBeginIndex(int beginIndex) {
		this.beginIndex = beginIndex;
	}
}
