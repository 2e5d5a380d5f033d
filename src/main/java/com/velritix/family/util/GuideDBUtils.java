/*
 * Wraps an xUtils DbUtils handle on a local database file that stores GuideDB records, and hands
 * out a single lazily created instance. The constructor opens the database through initDataUtil,
 * and most data methods pass straight through to that handle. save differs: it adds a record only
 * when none exists under the same guide name.
 */
package com.velritix.family.util;

import com.velritix.family.GlobalApplication;
import com.velritix.family.model.data.GuideDB;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

/**
 * 文件名: GuideDBUtils
 * <p/>
 * 功能描述: 向本地数据库中添加、删除、更新、查询数据
 */
public class GuideDBUtils extends CustDBUtils<GuideDB> {
    //本地数据库 - 存储操作状态
    protected String DB_NAME = "guide.db";//数据库名字

    /**
     * Marked volatile so the double-checked lock in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile GuideDBUtils instance = null;

    public static GuideDBUtils getInstance() {
        if (instance == null) {
            synchronized (GuideDBUtils.class) {
                if (instance == null) {
                    instance = new GuideDBUtils();
                }
            }
        }
        return instance;
    }

    private GuideDBUtils() {
        initDataUtil();
    }

    @Override
    protected void initDataUtil() {
        // Runs from the constructor after the field initializers, so DB_NAME already holds its
        // value here; DB_VERSION and UPGRADE_LISTENER are inherited from the parent.
        dbUtils = DbUtils.create(GlobalApplication.mApp.getApplicationContext(),
                DB_NAME,
                DB_VERSION,
                UPGRADE_LISTENER);
    }

    @Override
    public void delete(GuideDB guideDB) throws DbException {
        dbUtils.delete(guideDB);
    }

    @Override
    public void deleteAll(Class<GuideDB> e) throws DbException {
        dbUtils.deleteAll(e);
    }

    @Override
    public void saveOrUpdateAll(List<GuideDB> objects) throws DbException {
        dbUtils.saveOrUpdateAll(objects);
    }

    @Override
    public void saveOrUpdate(GuideDB guideDB) throws DbException {
        dbUtils.saveOrUpdate(guideDB);
    }

    public void save(GuideDB guideDB) throws DbException {
        // Looks the record up by its guide name used as the id; an existing record is left
        // unchanged, so saving the same name again adds nothing.
        GuideDB lastInfo = dbUtils.findById(GuideDB.class, guideDB.getGuideName());
        if (lastInfo == null) {
            dbUtils.save(guideDB);
        }
    }

    @Override
    public void saveOrUpdate(GuideDB guideDB, String dbName) throws DbException {

    }

    @Override
    public GuideDB findById(Class<GuideDB> tClass, Object id) throws DbException {
        return dbUtils.findById(tClass, id);
    }

    @Override
    public List<GuideDB> findAll(Class<GuideDB> tClass) throws DbException {
        return dbUtils.findAll(tClass);
    }
}
