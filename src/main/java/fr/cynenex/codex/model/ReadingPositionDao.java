package fr.cynenex.codex.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

/**
 * Classe qui representer l'acces aux donnes de l'objet de la position de lecture
 */
public class ReadingPositionDao {

	private Dao<ReadingPosition, Integer> dao;

	public ReadingPositionDao(DatabaseHelper helper) {
		dao = helper.getReadingPositionDao();
	}

	/**
	 * Inserer la position de lecture de la publication dans la base de donnees
	 * 
	 * @param readingPosition
	 *            position de lecture de la publication a inserer dans la base de
	 *            donnees
	 */
	public int insert(ReadingPosition readingPosition) {
		try {
			// On SQLException the error is printed and 0 is returned.
			return dao.create(readingPosition);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Rechercher la position de lecture associee a une publication
	 * 
	 * @param publication
	 *            publication contenant cette position de lecture
	 * @return la position de lecture associee a une publication
	 */
	public ReadingPosition getByPublication(Publication publication) {
		try {
			QueryBuilder<ReadingPosition, Integer> qb = dao.queryBuilder();
			// A null publication returns null without querying. Null therefore means no
			// publication, no stored position, or a failed query.
			if (publication != null) {
				qb.where().eq(
						"publicationId", publication.getPublicationId());
				PreparedQuery<ReadingPosition> preparedQuery = qb
						.prepare();
				return dao.queryForFirst(preparedQuery);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Mettre a jour la position de lecture
	 * 
	 * @param readingPosition
	 *            position de lecture a mettre a jour
	 * @return nombre de position de lecture mises a jour
	 */
	public int update(ReadingPosition readingPosition) {
		try {
			// Returns 0 when an SQLException is caught.
			return dao.update(readingPosition);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}
}
