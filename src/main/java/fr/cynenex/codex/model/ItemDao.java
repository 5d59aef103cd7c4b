package fr.cynenex.codex.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Classe qui representer l'acces aux donnes de l'objet de item signet
 */
public class ItemDao {

	/**
	 * Works on Bookmark rows.
	 */
	private Dao<Bookmark, Integer> dao;


	public ItemDao(DatabaseHelper helper) {
		dao = helper.getItemDao();
	}

	/**
	 * Inserer l'item signet dans la base de donnees
	 * 
	 * @param currentBookmark
	 *            item signet a inserer dans la base de donnees
	 */
	public int insert(Bookmark currentBookmark) {
		try {
			// An SQLException is printed and 0 is returned, so 0 also stands for failure.
			return dao.create(currentBookmark);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Effacer l'ensemble des items signets
	 * 
	 * @param bookmarks
	 *            liste d'items signets
	 */
	public void deleteAll(ArrayList<Bookmark> bookmarks) {
		// A null list is ignored. Each bookmark is deleted separately, so one failed delete does
		// not stop the rest and earlier deletes are not undone.
		if (bookmarks != null) {
			for (int i = 0; i < bookmarks.size(); i++) {
				delete(bookmarks.get(i));
			}
		}
	}

	/**
	 * Rechercher les items signets associes a une publication
	 * 
	 * @param publication
	 *            publication contenant les items signets
	 * @return la liste des items signets associes a une publication
	 */
	public ArrayList<Bookmark> getAllByPublication(Publication publication) {
		// Never returns null: no match or an SQLException gives an empty list. A null publication
		// throws NullPointerException.
		ArrayList<Bookmark> bookmarks = new ArrayList<Bookmark>();
		try {
			QueryBuilder<Bookmark, Integer> qb = dao.queryBuilder();
			qb.where().eq(
					"publicationId", publication.getPublicationId());
			qb.prepare();

			List<Bookmark> sqlBookmarks = dao.queryForEq("publicationId",
					publication.getPublicationId());

			// A null result counts as no bookmarks. Rows are copied into a new ArrayList owned by
			// the caller.
			if (sqlBookmarks != null) {
				for (int i = 0; i < sqlBookmarks.size(); i++) {
					bookmarks.add(sqlBookmarks.get(i));
				}
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return bookmarks;
	}

	/**
	 * Effacer l'item signet
	 * 
	 * @param currentBookmark
	 *            item signet a effacer
	 * @return nombre d'items signets effacees
	 */
	public int delete(Bookmark currentBookmark) {
		try {
			// Returns 0 on SQLException.
			return dao.delete(currentBookmark);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}

}
