package fr.cynenex.codex.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Classe qui representer en acces aux donees de objets d'annotation
 */
public class AnnotationDao {

	private Dao<Annotation, Integer> dao;

	public AnnotationDao(DatabaseHelper helper) {
		dao = helper.getAnnotationDao();
	}

	/**
	 * Effacer l'annotation
	 * 
	 * @param currentAnnotation
	 *            annotation a effacer
	 * @return nombre des annotations effacees
	 */
	public int delete(Annotation currentAnnotation) {
		try {
			// An SQLException is printed and 0 is returned, so callers cannot tell a failure from
			// nothing deleted.
			return dao.delete(currentAnnotation);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Inserer l'annotation de la publication dans la base de donnees
	 * 
	 * @param currentAnnotation
	 *            annotation de la publication a inserer dans la base de donnees
	 */
	public int insert(Annotation currentAnnotation) {
		try {
			// Returns 0 on SQLException.
			return dao.create(currentAnnotation);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Rechercher les annotations associees a une publication
	 * 
	 * @param publication
	 *            publication contenant les annotations
	 * @return la liste des annotations associes a une publication
	 */
	public ArrayList<Annotation> getAllByPublication(Publication publication) {
		// Never returns null: no match or an SQLException gives an empty list. A null publication
		// throws NullPointerException. The list is not sorted here; Annotation.compareTo gives
		// chapter-then-page order.
		ArrayList<Annotation> annotations = new ArrayList<Annotation>();
		try {
			QueryBuilder<Annotation, Integer> qb = dao.queryBuilder();
			qb.where().eq(
					"publicationId", publication.getPublicationId());
			qb.prepare();

			List<Annotation> sqlAnnotations = dao.queryForEq("publicationId",
					publication.getPublicationId());

			if (sqlAnnotations != null) {
				for (int i = 0; i < sqlAnnotations.size(); i++) {
					annotations.add(sqlAnnotations.get(i));
				}
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return annotations;
	}

	/**
	 * Effacer les annotations
	 * 
	 * @param annotations
	 *            liste d'annotations
	 */
	public void deleteAll(ArrayList<Annotation> annotations) {
		// A null list is ignored. Annotations are deleted one at a time, so one failure is only
		// printed and the others are still deleted.
		if (annotations != null) {
			for (int i = 0; i < annotations.size(); i++) {
				delete(annotations.get(i));
			}
		}
	}
}
