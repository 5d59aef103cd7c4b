package fr.cynenex.codex.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

/**
 * Classe qui representer l'acces aux donees de l'objet de consultation
 */
public class ConsultationDao {

	/**
	 * Every method first checks helper.isOpen(). If it returns false, reads give null and writes give
	 * 0.
	 */
	private DatabaseHelper helper;

	private Dao<Consultation, Integer> dao;

	public ConsultationDao(DatabaseHelper helper) {
		this.helper = helper;
		dao = helper.getConsultationDao();
	}

	/**
	 * Obtenir une consultation par son ID de publication
	 * 
	 * @param publicationId
	 *            ID de publication associee avec la consultation
	 * @return consultation associee avec le 'ID du publication
	 */
	public Consultation getByPublicationId(String publicationId) {
		// Null when the check fails, nothing matches, or an SQLException is caught.
		Consultation consultation = null;
		if (helper.isOpen()) {
			try {
				QueryBuilder<Consultation, Integer> qb = dao.queryBuilder();
				qb.where().eq(
						"publicationId", publicationId);
				PreparedQuery<Consultation> preparedQuery = qb
						.prepare();

				consultation = dao.queryForFirst(preparedQuery);

			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return consultation;
	}

	/**
	 * Inserer la consultation de la publication dans la base de donnees
	 * 
	 * @param currentConsultation
	 *            consultation de la publication a inserer dans la base de
	 *            donnees
	 */
	public int insert(Consultation currentConsultation) {
		// Returns 0 on a failed check or a caught SQLException.
		if (helper.isOpen()) {
			try {
				return dao.create(currentConsultation);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * Mettre a jour la consultation dans la base de donnees
	 * 
	 * @param currentConsultation
	 *            consultation a mettre a jour dans la base de donnees
	 * @return resultat de la mise a jour, 0 en cas d'echec
	 */
	public int update(Consultation currentConsultation) {
		if (helper.isOpen()) {
			try {
				return dao.update(currentConsultation);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * Rechercher la liste de consultation
	 * 
	 * @return la liste de consultation
	 */
	public List<Consultation> getAll() {
		// May return null rather than an empty list, so callers must check before iterating or
		// sorting by date.
		List<Consultation> consultations = null;
		if (helper.isOpen()) {
			try {
				consultations = dao.queryForAll();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return consultations;
	}
}
