package fr.cynenex.codex.model;

import android.app.Activity;

import com.j256.ormlite.android.apptools.OpenHelperManager;

/**
 * Classe qui representer un gestionaire d'objets de lecture
 */
public class DaoManager {

	/**
	 * Created on the first getInstance call and dropped by release. Its DAO getters return null
	 * until initialize has run.
	 */
	private static DaoManager instance;

	private DatabaseHelper databaseHelper;

	private PublicationDao publicationDao;

	private AnnotationDao annotationDao;

	private ReadingPositionDao readingPositionDao;

	private ItemDao itemDao;

	private RecordDao recordDao;

	private DownloadDao downloadDao;

	private ConsultationDao consultationDao;

	private AppInfoDao appInfoDao;

	/**
	 * Obtenir l'unique instance du gestionaire d'objects
	 * 
	 * @return gestionaire d'objects
	 */
	public static DaoManager getInstance() {
		if (instance == null) {
			instance = new DaoManager();
		}
		return instance;
	}

	/**
	 * Obtenir l'objet de DAO de Record
	 * 
	 * @return objet de DAO de Record
	 */
	public RecordDao getRecordDao() {
		return recordDao;
	}

	/**
	 * Initialiser l'objet de base de donnees
	 * 
	 * @param activity
	 *            activite utilisee pour ouvrir la base de donnees
	 */
	public void initialize(Activity activity) {
		// The helper is obtained only once per manager. Later initialize calls reuse it and only
		// rebuild the DAO wrappers below.
		if (databaseHelper == null) {
			databaseHelper = OpenHelperManager.getHelper(activity,
					DatabaseHelper.class);
		}
		// Must run after the helper is set, because each wrapper reads its DAO from the helper in
		// its constructor and keeps that reference.
		publicationDao = new PublicationDao(databaseHelper);
		readingPositionDao = new ReadingPositionDao(databaseHelper);
		itemDao = new ItemDao(databaseHelper);
		recordDao = new RecordDao(databaseHelper);
		annotationDao = new AnnotationDao(databaseHelper);
		consultationDao = new ConsultationDao(databaseHelper);
		downloadDao = new DownloadDao(databaseHelper);
		appInfoDao = new AppInfoDao(databaseHelper);
	}

	/**
	 * Obtenir l'objet de DAO pour les items de la bibliotheque
	 * 
	 * @return objet de DAO pour les items de la bibliotheque
	 */
	public ItemDao getItemDao() {
		return itemDao;
	}

	/**
	 * Obtenir l'objet de DAO pour les consultations
	 * 
	 * @return objet de DAO pour les consultations
	 */
	public ConsultationDao getConsultationDao() {
		return consultationDao;
	}

	/**
	 * Nettoyer les donnees de l'objet DaoManager en liberant l'instance
	 * statique.
	 */
	public void release() {
		// Only clears the static reference; the helper held by this object is not closed here. The
		// next getInstance returns a new manager whose getters stay null until initialize runs
		// again.
		instance = null;
	}

	/**
	 * Obtenir l'objet de DAO pour la position de la lecture
	 * 
	 * @return objet de DAO pour la position de la lecture
	 */
	public ReadingPositionDao getReadingPositionDao() {
		return readingPositionDao;
	}

	/**
	 * Obtenir l'objet de acces aux donnees pour les telechargements
	 * 
	 * @return objet de acces aux donnees pour les telechargements
	 */
	public DownloadDao getDownloadDao() {
		return downloadDao;
	}

	/**
	 * Obtenir l'objet de acces aux donnees pour les annotations
	 * 
	 * @return objet de acces aux donnees pour les annotations
	 */
	public AnnotationDao getAnnotationDao() {
		return annotationDao;
	}

	/**
	 * Obtenir l'objet de base de donnees
	 * 
	 * @return objet de base de donnees
	 */
	public DatabaseHelper getDatabaseHelper() {
		return databaseHelper;
	}

	/**
	 * Obtenir l'objet de DAO pour les publications
	 * 
	 * @return objet de DAO pour les publications
	 */
	public PublicationDao getPublicationDao() {
		return publicationDao;
	}
}
