package fr.cynenex.codex.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Classe qui representer l'objet de position de lecture associe a une
 * publication
 */
@DatabaseTable(tableName = "publication")
public class ReadingPosition {

	@DatabaseField(generatedId = true)
	private int id;

	/**
	 * Despite its name, table "publication" holds reading positions; Publication rows live in
	 * publication_infos. Each row is tied to a publication through publicationId.
	 */
	@DatabaseField(columnName = "nomTableDesMatiere")
	private String tableOfContents;

	@DatabaseField(columnName = "titreChapitre")
	private String chapterTitle;

	@DatabaseField(columnName = "numeroDeChapitreCourant")
	private int chapterNumber;

	@DatabaseField(columnName = "numeroDePageCourante")
	private int pageNumber;
	
	/**
	 * Matched against Publication.getPublicationId() when ReadingPositionDao looks up a position.
	 */
	@DatabaseField(columnName = "publicationId")
	private String publicationId;

	@DatabaseField(columnName = "fontSize")
	private int fontSize;

	/**
	 * Leaves chapter, page and font size at 0 and the strings at null.
	 */
	public ReadingPosition() {
		// ORMLite need a no-arg constructor
	}	
	
	public ReadingPosition(String tableOfContents, String chapterTitle,
			int chapterNumber, int pageNumber, String publicationId,
			int fontSize) {
		super();
		this.tableOfContents = tableOfContents;
		this.chapterTitle = chapterTitle;
		this.chapterNumber = chapterNumber;
		this.pageNumber = pageNumber;
		this.publicationId = publicationId;
		this.fontSize = fontSize;
	}

	/**
	 * Obtenir le numero de page
	 * 
	 * @return numero de page
	 */
	public int getPageNumber() {
		return pageNumber;
	}

	/**
	 * Obtenir le ID de publication associe a la position de lecture
	 * 
	 * @return ID de publication associe a la position de lecture
	 */
	public String getPublicationId() {
		return publicationId;
	}
	
	/**
	 * Mettre a jour la position de lecture
	 * 
	 * @param chapterNumber
	 *            nouveau numero de chapitre
	 * @param pageNumber
	 *            nouveau numero de page
	 */
	public void updatePosition(int chapterNumber, int pageNumber) {
		// Chapter and page change together, while chapterTitle, tableOfContents and fontSize keep
		// their values. The change stays in memory until the object is written through a DAO.
		this.chapterNumber = chapterNumber;
		this.pageNumber = pageNumber;
	}

	/**
	 * Assigner le numero de chapitre
	 * 
	 * @param chapterNumber
	 *            numero de chapitre
	 */
	public void setChapterNumber(int chapterNumber) {
		this.chapterNumber = chapterNumber;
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
	 * Obtenir la taille de police
	 * 
	 * @return taille de police
	 */
	public int getFontSize() {
		return fontSize;
	}

	/**
	 * Assigner le numero de page
	 * 
	 * @param pageNumber
	 *            numero de page
	 */
	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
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
	 * Obtenir le numero de chapitre
	 * 
	 * @return numero de chapitre
	 */
	public int getChapterNumber() {
		return chapterNumber;
	}

	/**
	 * Assigner la taille de police
	 * 
	 * @param fontSize
	 *            taille de police
	 */
	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}		
}
