package fr.cynenex.codex.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.UUID;

/**
 * Classe qui representer un item de publication de collection ou de titre
 */
@DatabaseTable(tableName = "publication_infos")
public class Publication implements Comparable<Publication> {

	/**
	 * Rows live in table publication_infos. The full constructor never sets evaluation, so it
	 * stays false until setEvaluation is called or the row is loaded.
	 */
	@DatabaseField(columnName = "isEvaluation")
	private boolean evaluation;

	/**
	 * The full constructor also leaves downloadType at its default of 0. Only setDownloadType
	 * changes it.
	 */
	@DatabaseField(columnName = "typeDownload")
	private int downloadType;

	@DatabaseField(columnName = "estDansBibliotheque")
	private boolean inLibrary = false;

	/**
	 * Stored as a raw byte array column and null until set. setKeyBytes keeps the caller's array
	 * and getKeyBytes returns that same array, so changing it after the call changes what the next
	 * write stores.
	 */
	@DatabaseField(columnName = "keyValue", dataType = DataType.BYTE_ARRAY)
	private byte[] keyBytes = null;

	@DatabaseField(columnName = "isEffacable")
	private boolean deletable = false;

	@DatabaseField(columnName = "ibookVersion")
	private String ibookVersion = null;

	@DatabaseField(columnName = "collection")
	private String collectionName = null;

	@DatabaseField(columnName = "subTitle")
	private String subTitle = null;

	@DatabaseField(columnName = "collectionOpf")
	private String collectionOpf = null;

	@DatabaseField(columnName = "numeroDansCollection")
	private String collectionNumber = null;

	@DatabaseField(columnName = "niveau")
	private String level = null;

	@DatabaseField(columnName = "diplome")
	private String diploma = null;

	@DatabaseField(columnName = "subject")
	private String subject = null;

	@DatabaseField(columnName = "isTelechargementEnCours")
	private boolean downloading = false;

	@DatabaseField(columnName = "erreurTelechargement")
	private boolean downloadError = false;

	@DatabaseField(columnName = "collectionId")
	private String collectionId = null;

	/**
	 * The full constructor fills this with a fresh random UUID. An object built with the no-arg
	 * constructor has null here until the column is read back.
	 */
	@DatabaseField(columnName = "idHTML")
	private String htmlId = null;

	@DatabaseField(columnName = "couponUsed")
	private boolean couponUsed = false;

	@DatabaseField(columnName = "auteur")
	private String author;

	@DatabaseField(columnName = "descriptionPublication")
	private String description;

	@DatabaseField(columnName = "idP", generatedId = true)
	private int numericId;

	@DatabaseField(columnName = "edition")
	private String edition;

	@DatabaseField(columnName = "nomCouverture")
	private String coverName;

	@DatabaseField(columnName = "nomMiniatureCouverture")
	private String thumbnailName;

	@DatabaseField(columnName = "titre")
	private String title;

	@DatabaseField(columnName = "versionEPub")
	private int epubVersion;

	@DatabaseField(columnName = "publicationId")
	private String publicationId;

	@DatabaseField(columnName = "namePublication")
	private String publicationName;

	@DatabaseField(columnName = "hrefCover")
	private String coverHref;

	@DatabaseField(columnName = "prix")
	private String price;

	@DatabaseField(columnName = "note")
	private int rating;

	@DatabaseField(columnName = "path_OEBPS")
	private String oebpsPath;

	/**
	 * The isCollection column holds text, not a boolean, so it is compared as a string.
	 */
	@DatabaseField(columnName = "isCollection")
	private String collectionFlag;

	@DatabaseField(columnName = "type")
	private String type;

	@DatabaseField(columnName = "idGooglePlay")
	private String googlePlayId;

	@DatabaseField(columnName = "date")
	private Date date;

	/**
	 * All fields keep their declared defaults here, including a null htmlId.
	 */
	public Publication() {
		// ORMLite needs a no-arg constructor
	}

	/**
	 * Sets every column except evaluation, downloadType, keyBytes, deletable, downloading,
	 * downloadError and couponUsed. Those keep their defaults of false, 0 or null.
	 */
	public Publication(String author, String description, int numericId,
			String edition, String coverName, String thumbnailName,
			String title, int epubVersion, String publicationId,
			String publicationName, String coverHref, String price, int rating,
			boolean inLibrary, String oebpsPath, String collectionFlag,
			String type, String googlePlayId, String ibookVersion, Date date,
			String collectionName, String subTitle, String diploma,
			String level, String collectionOpf, String collectionNumber,
			String subject, String collectionId) {
		super();
		this.author = author;
		this.description = description;
		this.numericId = numericId;
		this.edition = edition;
		this.coverName = coverName;
		this.thumbnailName = thumbnailName;
		this.title = title;
		this.epubVersion = epubVersion;
		this.publicationId = publicationId;
		this.publicationName = publicationName;
		this.coverHref = coverHref;
		this.price = price;
		this.rating = rating;
		this.inLibrary = inLibrary;
		this.oebpsPath = oebpsPath;
		this.collectionFlag = collectionFlag;
		this.type = type;
		this.googlePlayId = googlePlayId;
		this.ibookVersion = ibookVersion;
		this.date = date;
		this.collectionName = collectionName;
		this.subTitle = subTitle;
		this.collectionOpf = collectionOpf;
		this.diploma = diploma;
		this.level = level;
		this.collectionNumber = collectionNumber;
		this.subject = subject;
		this.collectionId = collectionId;
		// Generated last and on every call, so two objects built from identical arguments still
		// differ in htmlId.
		this.htmlId = generateId();
	}

	/**
	 * Generer le ID HTML de la collection
	 * 
	 * @return ID HTML de la collection
	 */
	public static String generateId() {
		// Returns a random version 4 UUID as 36 characters: five hex groups of 8-4-4-4-12 joined
		// by hyphens. Nothing checks it against ids already stored.
		return UUID.randomUUID().toString();
	}

	/**
	 * Verifier si le telechargement est en erreur
	 * 
	 * @return true si le telechargement est en en erreur, false si non
	 */
	public boolean isDownloadError() {
		return downloadError;
	}

	/**
	 * Assigner la valeur du erreur de telechargement
	 * 
	 * @param downloadError
	 *            erreur du telechargement
	 */
	public void setDownloadError(boolean downloadError) {
		this.downloadError = downloadError;
	}

	/**
	 * Obtenir le diplome associe a la collection
	 * 
	 * @return diplome associe a la collection
	 */
	public String getDiploma() {
		return diploma;
	}

	/**
	 * Assigner la valeur du utilisation du coupon
	 * 
	 * @param couponUsed
	 *            valeur du utilisation du coupon
	 */
	public void setCouponUsed(boolean couponUsed) {
		this.couponUsed = couponUsed;
	}

	/**
	 * Verifier si la collection est en telechargement
	 * 
	 * @return true si la collection est en telechargement, false si non
	 */
	public boolean isDownloading() {
		return downloading;
	}

	/**
	 * Obtenir le ID HTML de la collection
	 * 
	 * @return ID HTML de la collection
	 */
	public String getHtmlId() {
		return htmlId;
	}

	/**
	 * Obtenir la date de l'item
	 * 
	 * @return date de l'item
	 */
	public Date getDate() {
		return date;
	}

	/**
	 * Obtenir le prix de l'item de publication
	 * 
	 * @return prix de l'item de publication
	 */
	public String getPrice() {
		return price;
	}

	/**
	 * Verifier si la publication est dans la bibliotheque
	 * 
	 * @return true si la publication est dans la bibliotheque, false si non
	 */
	public boolean isInLibrary() {
		return inLibrary;
	}

	/**
	 * Verifier si la publication est evalue
	 * 
	 * @return true si la publication est evalue, false si non
	 */
	public boolean isEvaluation() {
		return evaluation;
	}

	/**
	 * Obtenir le ID de la publication
	 * 
	 * @return ID de la publication
	 */
	public String getPublicationId() {
		return publicationId;
	}

	/**
	 * Obtenir le chemin vers les OEBPS
	 * 
	 * @return chemin vers les OEBPS
	 */
	public String getOebpsPath() {
		return oebpsPath;
	}

	/**
	 * Assigner la valeur d'existence dans la bibliotheque
	 * 
	 * @param inLibrary
	 *            existence dans la bibliotheque
	 */
	public void setInLibrary(boolean inLibrary) {
		this.inLibrary = inLibrary;
	}

	/**
	 * Verifier si le coupon est utilise
	 * 
	 * @return true si le coupon est utilise, false si non
	 */
	public boolean isCouponUsed() {
		return couponUsed;
	}

	/**
	 * Assigner la valeur de evaluation
	 * 
	 * @param evaluation
	 *            valeur de evaluation
	 */
	public void setEvaluation(boolean evaluation) {
		this.evaluation = evaluation;
	}

	/**
	 * Obtenir l'edition de l'item de publication
	 * 
	 * @return edition de l'item de publication
	 */
	public String getEdition() {
		return edition;
	}

	/**
	 * Obtenir le contenu de la cle
	 * 
	 * @return contenu de la cle
	 */
	public byte[] getKeyBytes() {
		return keyBytes;
	}

	/**
	 * Assigner le contenu de la cle
	 * 
	 * @param keyBytes
	 *            contenu de la cle
	 */
	public void setKeyBytes(byte[] keyBytes) {
		this.keyBytes = keyBytes;
	}

	/**
	 * Obtenir le nom de la publication
	 * 
	 * @return nom de la publication
	 */
	public String getPublicationName() {
		return publicationName;
	}

	/**
	 * Obtenir l'opf de la collection associe a la publication
	 * 
	 * @return opf de la collection associe a la publication
	 */
	public String getCollectionOpf() {
		return collectionOpf;
	}

	/**
	 * Obtenir le niveau associe a la collection
	 * 
	 * @return niveau associe a la collection
	 */
	public String getLevel() {
		return level;
	}

	/**
	 * Obtenir l'adresse vers la couverture
	 * 
	 * @return adresse vers la couverture
	 */
	public String getCoverHref() {
		return coverHref;
	}

	/**
	 * Obtenir le sujet de la publication
	 * 
	 * @return sujet de la publication
	 */
	public String getSubject() {
		return subject;
	}

	/**
	 * Obtenir le titre de la publication
	 * 
	 * @return titre de la publication
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * verifier si la publication est effacable
	 * 
	 * @return true si la publication est effacable, false si non
	 */
	public boolean isDeletable() {
		return deletable;
	}

	/**
	 * Assigner la valeur de effacer
	 * 
	 * @param deletable
	 *            effacer
	 */
	public void setDeletable(boolean deletable) {
		this.deletable = deletable;
	}

	/**
	 * Obtenir le type de telechargement de la publication
	 * 
	 * @return type de telechargement de la publication
	 */
	public int getDownloadType() {
		return downloadType;
	}

	/**
	 * Obtenir le numero de la collection
	 * 
	 * @return numero de la collection
	 */
	public String getCollectionNumber() {
		return collectionNumber;
	}

	/**
	 * Obtenir l'auteur de la publication
	 * 
	 * @return auteur de la publication
	 */
	public String getAuthor() {
		return author;
	}

	/**
	 * Obtenir l'id google play de la publication google play s'il en existe
	 * 
	 * @return l'id google play de la publication google play
	 */
	public String getGooglePlayId() {
		return googlePlayId;
	}

	/**
	 * Obtenir la version du book iOS
	 * 
	 * @return version du livre iOS
	 */
	public String getIbookVersion() {
		return ibookVersion;
	}

	/**
	 * Obtenir l'indicateur de collection de l'item
	 * 
	 * @return indicateur de collection de l'item
	 */
	public String getCollectionFlag() {
		return collectionFlag;
	}

	/**
	 * Assigner la valeur de telechargement
	 * 
	 * @param downloading
	 *            telechargement
	 */
	public void setDownloading(boolean downloading) {
		this.downloading = downloading;
	}

	/**
	 * Obtenir le sous-titre de l'item
	 * 
	 * @return sous-titre de l'item
	 */
	public String getSubTitle() {
		return subTitle;
	}

	/**
	 * Obtenir la description de la publication
	 * 
	 * @return description de la publication
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Assigner la valeur du type de telechargement
	 * 
	 * @param downloadType
	 *            type de telechargement
	 */
	public void setDownloadType(int downloadType) {
		this.downloadType = downloadType;
	}

	/**
	 * Orders by title alone, using String's case-sensitive natural order. For example, "Zoo" sorts
	 * before "apple" because 'Z' is 90 and 'a' is 97. Publications with equal titles compare as 0
	 * whatever their other fields, so a sorted set keeps only one of them. A null title on either
	 * side throws NullPointerException.
	 */
	@Override
	public int compareTo(Publication another) {
		// The raw String result is reduced to -1, 0 or 1.
		if (this.title.compareTo(another.title) > 0) {
			return 1;
		} else if (this.title.compareTo(another.title) == 0) {
			return 0;
		} else {
			return -1;
		}
	}
}
