// Stand-in for xUtils 2 DbUtils: stores entity objects in an Android SQLite database, one table per class,
// one column per field (String, int, long or enum). Key: the field annotated @Id.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DbUtils {

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();

    private final SQLiteDatabase database;
    private final Map<Class<?>, Table> tables = new HashMap<Class<?>, Table>();
    private final Set<String> created = new HashSet<String>();

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * One instance per database file. When the stored version differs, the listener is called and
     * the new version is stored.
     */
    public static synchronized DbUtils create(Context context, String dbName, int dbVersion, DbUpgradeListener listener) {
        Context app = context.getApplicationContext();
        String path = app.getDatabasePath(dbName).getAbsolutePath();
        DbUtils dao = INSTANCES.get(path);
        if (dao == null || !dao.database.isOpen()) {
            dao = new DbUtils(app.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
            INSTANCES.put(path, dao);
        }
        int oldVersion = dao.database.getVersion();
        if (oldVersion != dbVersion) {
            listener.onUpgrade(dao, oldVersion, dbVersion);
            dao.database.setVersion(dbVersion);
        }
        return dao;
    }

    public synchronized void save(Object entity) throws DbException {
        try {
            Table table = createTable(entity.getClass());
            database.insertOrThrow(table.name, null, table.values(entity));
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    public synchronized void saveOrUpdate(Object entity) throws DbException {
        try {
            Table table = createTable(entity.getClass());
            database.replaceOrThrow(table.name, null, table.values(entity));
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    public synchronized void saveOrUpdateAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        database.beginTransaction();
        try {
            for (Object entity : entities) {
                saveOrUpdate(entity);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public synchronized void delete(Object entity) throws DbException {
        try {
            Table table = table(entity.getClass());
            if (!exists(table)) {
                return;
            }
            database.delete(table.name, quote(table.id.getName()) + "=?", new String[]{String.valueOf(table.id.get(entity))});
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    public synchronized void deleteAll(Class<?> entityType) throws DbException {
        try {
            Table table = table(entityType);
            if (exists(table)) {
                database.delete(table.name, null, null);
            }
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    /**
     * Null when the table or the row doesn't exist.
     */
    public synchronized <T> T findById(Class<T> entityType, Object idValue) throws DbException {
        try {
            Table table = table(entityType);
            if (!exists(table) || idValue == null) {
                return null;
            }
            List<T> rows = query(entityType, table, quote(table.id.getName()) + "=?", new String[]{String.valueOf(idValue)});
            return rows.isEmpty() ? null : rows.get(0);
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    /**
     * In insertion order; empty when the table doesn't exist.
     */
    public synchronized <T> List<T> findAll(Class<T> entityType) throws DbException {
        try {
            Table table = table(entityType);
            if (!exists(table)) {
                return new ArrayList<T>();
            }
            return query(entityType, table, null, null);
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    /**
     * Drops every table of this database.
     */
    public synchronized void dropDb() throws DbException {
        try {
            List<String> names = new ArrayList<String>();
            Cursor cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name<>'android_metadata'", null);
            try {
                while (cursor.moveToNext()) {
                    names.add(cursor.getString(0));
                }
            } finally {
                cursor.close();
            }
            for (String name : names) {
                database.execSQL("DROP TABLE IF EXISTS " + quote(name));
            }
            created.clear();
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    private <T> List<T> query(Class<T> entityType, Table table, String selection, String[] args) throws Exception {
        List<T> result = new ArrayList<T>();
        Cursor cursor = database.query(table.name, null, selection, args, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                result.add(entityType.cast(table.read(cursor)));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    private Table table(Class<?> type) throws DbException {
        Table table = tables.get(type);
        if (table == null) {
            table = new Table(type);
            tables.put(type, table);
        }
        return table;
    }

    private boolean exists(Table table) {
        if (created.contains(table.name)) {
            return true;
        }
        Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=?", new String[]{table.name});
        try {
            if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
                created.add(table.name);
                return true;
            }
            return false;
        } finally {
            cursor.close();
        }
    }

    private Table createTable(Class<?> type) throws DbException {
        Table table = table(type);
        if (!exists(table)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table.name)).append(" (");
            for (int i = 0; i < table.columns.size(); i++) {
                Field f = table.columns.get(i);
                if (i > 0) {
                    sql.append(", ");
                }
                sql.append(quote(f.getName())).append(' ').append(sqlType(f.getType()));
                if (f == table.id) {
                    sql.append(" PRIMARY KEY");
                }
            }
            database.execSQL(sql.append(')').toString());
            created.add(table.name);
        }
        return table;
    }

    private static String quote(String name) {
        return '"' + name.replace("\"", "\"\"") + '"';
    }

    private static DbException wrap(Exception e) {
        return e instanceof DbException ? (DbException) e : new DbException(e);
    }

    private static String sqlType(Class<?> t) {
        return t == int.class || t == long.class ? "INTEGER" : "TEXT";
    }

    /**
     * Table name: the class name with '.' and '$' as '_'. Static and synthetic fields are left out.
     */
    private static final class Table {
        final String name;
        final List<Field> columns = new ArrayList<Field>();
        final Field id;
        final Constructor<?> constructor;

        Table(Class<?> type) throws DbException {
            name = type.getName().replace('.', '_').replace('$', '_');
            Field annotated = null;
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic()) {
                        continue;
                    }
                    f.setAccessible(true);
                    columns.add(f);
                    if (annotated == null && f.isAnnotationPresent(Id.class)) {
                        annotated = f;
                    }
                }
            }
            if (annotated == null) {
                throw new DbException("no @Id field in " + type.getName());
            }
            id = annotated;
            try {
                constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
            } catch (NoSuchMethodException e) {
                throw new DbException(e);
            }
        }

        ContentValues values(Object entity) throws IllegalAccessException {
            ContentValues values = new ContentValues();
            for (Field f : columns) {
                String key = f.getName();
                Object v = f.get(entity);
                if (v == null) {
                    values.putNull(key);
                } else if (v instanceof Number) {
                    values.put(key, ((Number) v).longValue());
                } else if (v instanceof Enum) {
                    values.put(key, ((Enum<?>) v).name());
                } else {
                    values.put(key, (String) v);
                }
            }
            return values;
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        Object read(Cursor cursor) throws Exception {
            Object entity = constructor.newInstance();
            for (Field f : columns) {
                int i = cursor.getColumnIndex(f.getName());
                if (i < 0 || cursor.isNull(i)) {
                    continue;
                }
                Class<?> t = f.getType();
                if (t == int.class) {
                    f.setInt(entity, cursor.getInt(i));
                } else if (t == long.class) {
                    f.setLong(entity, cursor.getLong(i));
                } else if (t.isEnum()) {
                    f.set(entity, Enum.valueOf((Class<Enum>) t, cursor.getString(i)));
                } else {
                    f.set(entity, cursor.getString(i));
                }
            }
            return entity;
        }
    }
}
