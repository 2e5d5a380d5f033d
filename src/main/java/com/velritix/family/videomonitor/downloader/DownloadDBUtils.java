/*
 * Wraps one process-wide DbUtils database, created when the class loads, so download records can
 * be saved, looked up and deleted through static calls. Every method forwards straight to that
 * instance and passes its DbException up to the caller.
 */
package com.velritix.family.videomonitor.downloader;

import com.velritix.family.GlobalApplication;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.List;
import java.util.logging.Logger;

public class DownloadDBUtils {
	private static Logger logger = Logger.getLogger(DownloadDBUtils.class.getSimpleName());
	/**
	 * On a database version change it drops the whole database instead of migrating it, so every
	 * saved record is lost; a failed drop is only printed.
	 */
	private static final DbUtils.DbUpgradeListener upgradeListener = new DbUtils.DbUpgradeListener() {
		@Override
		public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
			try {
				db.dropDb();
				logger.info("onUpgrade: " + oldVersion + " " + newVersion);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Built during class loading, so GlobalApplication.mApp must already be set before any method
	 * here is first used; version 5 is what the upgrade listener compares against.
	 */
	private static DbUtils dbUtils = DbUtils.create(GlobalApplication.mApp.getApplicationContext(),
			"juan_download_info.db", 5, upgradeListener);

	public static void delete(Object entity) throws DbException {
		dbUtils.delete(entity);
	}
	
	public static void deleteAll(Class<?> clazz) throws DbException {
		dbUtils.deleteAll(clazz);
	}

	public static void saveOrUpdateAll(List<?> list) throws DbException {
		dbUtils.saveOrUpdateAll(list);
	}

	public static void saveOrUpdate(Object entity) throws DbException {
		dbUtils.saveOrUpdate(entity);
	}

	public static <T> T findById(Class<T> clazz, Object id) throws DbException {
		return dbUtils.findById(clazz, id);
	}

	public static <T> List<T> findAll(Class<T> clazz) throws DbException {
		return dbUtils.findAll(clazz);
	}
}
