package fr.cynenex.codex.model;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/**
 * Classe qui representer l'acces aux donees de l'objet de telechargement
 */
public class DownloadDao {

	private Dao<Download, Integer> dao;

	public DownloadDao(DatabaseHelper helper) {
		dao = helper.getDownloadDao();
	}

	/**
	 * Inserer le telechargement dans la base de donnees
	 * 
	 * @param download
	 *            telechargement a inserer dans la base de donnees
	 */
	public int insert(Download download) {
		try {
			// On SQLException the error is printed and 0 is returned instead.
			return dao.create(download);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}
}
