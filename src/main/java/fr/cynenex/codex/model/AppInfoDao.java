package fr.cynenex.codex.model;

import com.j256.ormlite.dao.Dao;

/**
 * Classe qui representer l'acces aux dones de l'objet de AppInfo
 */
public class AppInfoDao {

	private Dao<AppInfo, Integer> dao;

	public AppInfoDao(DatabaseHelper helper) {
		// The DAO is read from the helper once, at construction.
		dao = helper.getAppInfoDao();
	}	
}
