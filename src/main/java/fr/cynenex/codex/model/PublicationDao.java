package fr.cynenex.codex.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

/**
 * Classe qui representer l'acces aux donees de l'objet de publication
 */
public class PublicationDao {

	/**
	 * Kept so every method can check helper.isOpen() first. When that returns false, lookups return
	 * null and writes return 0 without touching the table.
	 */
	private DatabaseHelper helper;

	private Dao<Publication, Integer> dao;

	public PublicationDao(DatabaseHelper helper) {
		this.helper = helper;
		dao = helper.getPublicationDao();
	}

	/**
	 * Obtenir une publication par son ID
	 * 
	 * @param publicationId
	 *            ID de la publication
	 * @return publication associe au ID donne en parametre
	 */
	public Publication getByPublicationId(String publicationId) {
		// Null when the check fails, no row matches, or an SQLException is caught.
		Publication publication = null;
		if (helper.isOpen()) {
			try {
				QueryBuilder<Publication, Integer> qb = dao.queryBuilder();
				qb.where().eq(
						"publicationId", publicationId);

				PreparedQuery<Publication> preparedQuery = qb
						.prepare();

				publication = dao.queryForFirst(preparedQuery);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return publication;
	}

	/**
	 * Rechercher la liste des publications
	 * 
	 * @return la liste des publications
	 */
	public List<Publication> getAll() {
		// Unlike the list lookups in the other DAOs, this returns null, not an empty list, when
		// the check fails or the query throws.
		List<Publication> publications = null;
		if (helper.isOpen()) {
			try {
				publications = dao.queryForAll();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return publications;
	}

	/**
	 * Rechercher la publication associee a un ID de Google Play
	 * 
	 * @param googlePlayId
	 *            Id associee a la publication de Google Play
	 * @return la publication associee a un ID de Google Play
	 */
	public Publication getByGooglePlayId(String googlePlayId) {
		Publication publication = null;
		if (helper.isOpen()) {
			try {
				QueryBuilder<Publication, Integer> qb = dao.queryBuilder();
				// Filters on the column idGooglePlay, the name declared for
				// Publication.googlePlayId.
				qb.where().eq(
						"idGooglePlay", googlePlayId);
				PreparedQuery<Publication> preparedQuery = qb
						.prepare();

				publication = dao.queryForFirst(preparedQuery);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return publication;
	}

	/**
	 * Inserer la publication dans la base de donnees
	 * 
	 * @param currentPublication
	 *            publication a inserer dans la base de donnees
	 */
	public int insert(Publication currentPublication) {
		// 0 means either the check failed or an SQLException was caught; the caller sees no
		// difference.
		if (helper.isOpen()) {
			try {
				return dao.create(currentPublication);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * Mettre a jour la publication dans la base de donnees
	 * 
	 * @param currentPublication
	 *            publication a mettre a jour dans la base de donnees
	 * @return resultat de la mise a jour, 0 en cas d'echec
	 */
	public int update(Publication currentPublication) {
		if (helper.isOpen()) {
			try {
				return dao.update(currentPublication);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * Effacer la publication
	 * 
	 * @param currentPublication
	 *            publication a effacer
	 * @return nombre des publications effacees
	 */
	public int delete(Publication currentPublication) {
		if (helper.isOpen()) {
			try {
				return dao.delete(currentPublication);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
}
