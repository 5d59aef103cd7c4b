package fr.cynenex.codex.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Classe qui representer l'acces aux donees des objets d'enregistrement
 */
public class RecordDao {

	/**
	 * Despite the class name, rows are Property objects.
	 */
	private Dao<Property, Integer> dao;

	public RecordDao(DatabaseHelper helper) {
		dao = helper.getRecordDao();
	}

	/**
	 * Inserer l'objet d'enregistrement dans la base de donnees
	 * 
	 * @param record
	 *            objet d'enregistrement a inserer dans la base de donnees
	 */
	public int insert(Property record) {
		try {
			// On SQLException the error is printed and 0 is returned.
			return dao.create(record);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Rechercher les objets d'enregistrement associes a une publication
	 * 
	 * @param publication
	 *            publication contenant les objets d'enregistrement
	 * @return la liste des objets d'enregistrement associes a une publication
	 */
	public ArrayList<Property> getByPublication(Publication publication) {
		// Never returns null: no match or an SQLException gives an empty list. A null publication
		// throws NullPointerException.
		ArrayList<Property> records = new ArrayList<Property>();
		try {
			QueryBuilder<Property, Integer> qb = dao.queryBuilder();
			qb.where().eq(
					"publicationId", publication.getPublicationId());
			qb.prepare();

			List<Property> sqlRecords = dao.queryForEq("publicationId",
					publication.getPublicationId());

			if (sqlRecords != null) {
				for (int i = 0; i < sqlRecords.size(); i++) {
					records.add(sqlRecords.get(i));
				}
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return records;
	}
}
