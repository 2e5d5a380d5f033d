/*
 * Abstract base for typed database helpers built on xUtils DbUtils: subclasses implement
 * initDataUtil and the save, find and delete operations for their model type T.
 */
package com.velritix.family.util;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public abstract class CustDBUtils<T> {

	/**
	 * Static, so the DbUtils instance, version and name are shared by every subclass rather than
	 * held per helper.
	 */
	protected static DbUtils dbUtils;
	protected static int DB_VERSION = 1;
	protected static String DB_NAME = "";
	/**
	 * On any version change the whole database is dropped, so stored rows are lost rather than
	 * migrated.
	 */
	protected final DbUtils.DbUpgradeListener UPGRADE_LISTENER = new DbUtils.DbUpgradeListener() {
		@Override
		public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
			try {
				db.dropDb();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	protected abstract void initDataUtil();

	public abstract void saveOrUpdate(T model) throws DbException;

	public abstract void saveOrUpdateAll(List<T> list) throws DbException;

	public abstract void saveOrUpdate(T model, String where)
			throws DbException;

	public abstract T findById(Class<T> type, Object where)
			throws DbException;

	public abstract void delete(T model) throws DbException;

	public abstract void deleteAll(Class<T> model) throws DbException;

	public abstract List<T> findAll(Class<T> model) throws DbException;
}
