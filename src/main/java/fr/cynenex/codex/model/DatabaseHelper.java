package fr.cynenex.codex.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * Classe qui representer l'objet d'interface avec la base de donnees
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	/**
	 * Each DAO is created on first request and cached until close. If creation fails, the error is
	 * printed, null is returned, and the next call tries again.
	 */
	private Dao<Publication, Integer> publicationDao;

	private Dao<ReadingPosition, Integer> readingPositionDao;

	private Dao<Annotation, Integer> annotationDao;

	private Dao<Bookmark, Integer> itemDao;

	private Dao<Property, Integer> recordDao;

	private Dao<Download, Integer> downloadDao;

	private Dao<Consultation, Integer> consultationDao;

	private Dao<AppInfo, Integer> appInfoDao;
	
	private RuntimeExceptionDao<Annotation, Integer> annotationRuntimeDao = null;

	private RuntimeExceptionDao<AppInfo, Integer> appInfoRuntimeDao = null;

	private RuntimeExceptionDao<Bookmark, Integer> itemRuntimeDao = null;

	private RuntimeExceptionDao<Property, Integer> recordRuntimeDao = null;

	private RuntimeExceptionDao<ReadingPosition, Integer> readingPositionRuntimeDao = null;

	private RuntimeExceptionDao<Publication, Integer> publicationRuntimeDao = null;

	private RuntimeExceptionDao<Download, Integer> downloadRuntimeDao = null;

	private RuntimeExceptionDao<Consultation, Integer> consultationRuntimeDao = null;

	public DatabaseHelper(Context context) {
		super(context, "codex.db", null, 1);
	}

	/**
	 * Obtenir l'objet de DAO pour la position de lecture
	 * 
	 * @return objet de DAO pour la position de la lecture
	 */
	public Dao<ReadingPosition, Integer> getReadingPositionDao() {
		// Stays null if creation throws, so a wrapper built at that moment keeps a null DAO.
		if (readingPositionDao == null) {
			try {
				readingPositionDao = getDao(ReadingPosition.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return readingPositionDao;
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		// Tables are created in this order inside one try. A checked SQLException is printed and
		// the remaining tables are skipped, while Android's SQLException is rethrown as
		// RuntimeException.
		try {
			TableUtils.createTable(connectionSource, Publication.class);
			TableUtils.createTable(connectionSource, ReadingPosition.class);
			TableUtils.createTable(connectionSource, Annotation.class);
			TableUtils.createTable(connectionSource, Bookmark.class);
			TableUtils.createTable(connectionSource, Property.class);
			TableUtils.createTable(connectionSource, Consultation.class);
            TableUtils.createTable(connectionSource, Download.class);
            TableUtils.createTable(connectionSource, AppInfo.class);

		} catch (SQLException e) {
			e.printStackTrace();
		} catch (android.database.SQLException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		try {
			// oldVersion and newVersion appear only in the log message, so every version change
			// runs the same steps for all eight tables, followed by onCreate.
			TableUtils.dropTable(connectionSource, Publication.class, true);
			TableUtils.dropTable(connectionSource, ReadingPosition.class, true);
			TableUtils.dropTable(connectionSource, Annotation.class, true);
			TableUtils.dropTable(connectionSource, Bookmark.class, true);
			TableUtils.dropTable(connectionSource, Property.class, true);
			TableUtils.dropTable(connectionSource, Consultation.class, true);
            TableUtils.dropTable(connectionSource, Download.class, true);
            TableUtils.dropTable(connectionSource, AppInfo.class, true);
			// Skipped if any step above throws a checked SQLException, which is only printed.
			onCreate(db, connectionSource);
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (android.database.SQLException e) {
			// Unlike onCreate, Android's SQLException is only logged here, not rethrown.
			Log.e(DatabaseHelper.class.getName(),
					"Unable to upgrade database from version " + oldVersion
							+ " to new " + newVersion, e);
		}
	}

	@Override
	public void close() {
		// The connection is closed first, then every cached DAO is cleared so the getters build
		// new ones after reopening. DAO wrappers in DaoManager still hold the old references.
		super.close();
		publicationDao = null;
		readingPositionDao = null;
		consultationDao = null;
		annotationDao = null;
		recordDao = null;
		itemDao = null;
		appInfoDao = null;
		publicationRuntimeDao = null;
		readingPositionRuntimeDao = null;
		downloadDao = null;
		consultationRuntimeDao = null;
		downloadRuntimeDao = null;
		appInfoRuntimeDao = null;
		annotationRuntimeDao = null;
		recordRuntimeDao = null;
		itemRuntimeDao = null;
	}

	/**
	 * Obtenir l'objet de DAO pour les donnees de l'application
	 * 
	 * @return objet de DAO pour les donnees de l'application
	 */
	public Dao<AppInfo, Integer> getAppInfoDao() {
		if (appInfoDao == null) {
			try {
				appInfoDao = getDao(AppInfo.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return appInfoDao;
	}

	/**
	 * Obtenir l'objet de DAO pour les consultations
	 * 
	 * @return objet de DAO pour les consultations
	 */
	public Dao<Consultation, Integer> getConsultationDao() {
		if (consultationDao == null) {
			try {
				consultationDao = getDao(Consultation.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return consultationDao;
	}

	/**
	 * Obtenir l'objet de DAO pour les annotations
	 * 
	 * @return objet de DAO pour les annotations
	 */
	public Dao<Annotation, Integer> getAnnotationDao() {
		if (annotationDao == null) {
			try {
				annotationDao = getDao(Annotation.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return annotationDao;
	}

	/**
	 * Obtenir l'objet de DAO pour les items de la bibliotheque
	 * 
	 * @return objet de DAO pour les items de la bibliotheque
	 */
	public Dao<Bookmark, Integer> getItemDao() {
		if (itemDao == null) {
			try {
				itemDao = getDao(Bookmark.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return itemDao;
	}

	/**
	 * Obtenir l'objet de DAO pour les publications
	 * 
	 * @return objet de DAO pour les publications
	 */
	public Dao<Publication, Integer> getPublicationDao() {
		if (publicationDao == null) {
			try {
				publicationDao = getDao(Publication.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return publicationDao;
	}

	/**
	 * Obtenir l'objet de DAO pour les objets d'enregistrement
	 * 
	 * @return objet de DAO pour les objets d'enregistrement
	 */
	public Dao<Property, Integer> getRecordDao() {
		if (recordDao == null) {
			try {
				recordDao = getDao(Property.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return recordDao;
	}

	/**
	 * Obtenir l'objet de DAO pour les telechargements
	 * 
	 * @return objet de DAO pour les telechargements
	 */
	public Dao<Download, Integer> getDownloadDao() {
		if (downloadDao == null) {
			try {
				downloadDao = getDao(Download.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return downloadDao;
	}
}
