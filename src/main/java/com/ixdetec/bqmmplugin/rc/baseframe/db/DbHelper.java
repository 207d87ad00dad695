/*
 * Persists plain objects through reflection. TableUtils picks the fields that become columns,
 * SqlBuilder writes the create statement, and TableInfo records each table already created so the
 * statement runs once per process. Writes turn field values into ContentValues; reads build each
 * object with its no-argument constructor and fill it column by column. All public methods use one
 * writable database held by the singleton and are synchronized on it, so calls from several
 * threads run one at a time. init has to run before the first getInstance, because the open helper
 * reads the static version and listener when the file is opened.
 */
package com.ixdetec.bqmmplugin.rc.baseframe.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixdetec.bqmmplugin.rc.baseframe.db.table.TableInfo;
import com.ixdetec.bqmmplugin.rc.baseframe.db.table.TableUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Small object store over SQLite: one table per entity class (see {@link TableUtils}), rows read
 * back into new objects. Tables are created on first use; where clauses are given by the callers.
 */
public class DbHelper {

    /**
     * The file name inside the app's databases folder.
     */
    private static final String DB_NAME = "bqmm_emoji.db";

    private static DbHelper instance;
    /**
     * Starts at 1 and can be raised by init; a value above the one stored on disk makes the open
     * call run onUpgrade.
     */
    private static int dbVersion = 1;
    private static DbUpdateListener updateListener;

    /**
     * Opened once in the constructor; every read and write of the process shares it.
     */
    private final SQLiteDatabase db;

    private DbHelper(Context context) {
        // getWritableDatabase creates or opens the file and runs onCreate or onUpgrade before
        // returning. The application context stops the helper from holding on to an activity.
        db = new OpenHelper(context.getApplicationContext()).getWritableDatabase();
    }

    /**
     * Sets the schema version and the upgrade hook; call before the first {@link #getInstance}.
     */
    public static synchronized void init(Context context, int version, DbUpdateListener listener) {
        // Takes effect only while the database is not yet open; once getInstance has built the
        // singleton, a new version is ignored for the rest of the process.
        dbVersion = version;
        updateListener = listener;
    }

    public static synchronized DbHelper getInstance(Context context) {
        // Only the first caller's context is used; contexts passed later are ignored.
        if (instance == null) {
            instance = new DbHelper(context);
        }
        return instance;
    }

    public synchronized void save(Object entity) {
        ensureTable(entity.getClass());
        // The id is left out so that the AUTOINCREMENT key assigns it.
        ContentValues values = toValues(entity, false);
        // insert returns -1 instead of throwing when it fails; in that case the entity's id is
        // left as it was.
        long rowId = db.insert(TableUtils.getTableName(entity.getClass()), null, values);
        Field idField = findIdField(entity.getClass());
        if (idField != null && rowId != -1) {
            try {
                // Copies the new row id back into the entity so that a later update or delete by
                // id finds this row. Id fields of any other type are not written back.
                if (idField.getType() == int.class || idField.getType() == Integer.class) {
                    idField.set(entity, (int) rowId);
                } else if (idField.getType() == long.class || idField.getType() == Long.class) {
                    idField.set(entity, rowId);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public synchronized void saveAll(List<?> entities) {
        // A single transaction: if any save throws, setTransactionSuccessful is skipped and
        // endTransaction rolls back every row of the batch.
        db.beginTransaction();
        try {
            for (Object entity : entities) {
                save(entity);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Writes every column of the row with the entity's id.
     */
    public synchronized void update(Object entity) {
        ensureTable(entity.getClass());
        // The id is left out of the written values, so the key never changes; the row is picked by
        // the value of the id field.
        db.update(TableUtils.getTableName(entity.getClass()), toValues(entity, false), "id=?",
                new String[]{String.valueOf(getId(entity))});
    }

    /**
     * Deletes the row with the entity's id.
     */
    public synchronized void delete(Object entity) {
        ensureTable(entity.getClass());
        // An entity whose class has no id field binds the text "null" here, which matches no
        // integer id.
        db.delete(TableUtils.getTableName(entity.getClass()), "id=?", new String[]{String.valueOf(getId(entity))});
    }

    public synchronized void deleteByWhere(Class<?> clazz, String where) {
        ensureTable(clazz);
        // The where text reaches SQLite unchanged with no bound arguments, so callers must escape
        // quoted text themselves, for example with StringUtils.replaceSinglemark. A null where
        // deletes every row.
        db.delete(TableUtils.getTableName(clazz), where, null);
    }

    public synchronized <T> List<T> findAll(Class<T> clazz) {
        ensureTable(clazz);
        return query(clazz, "SELECT * FROM " + TableUtils.getTableName(clazz), null);
    }

    public synchronized <T> List<T> findAllByWhere(Class<T> clazz, String where) {
        ensureTable(clazz);
        // The where text is appended as is, so it must be valid SQL once it follows WHERE.
        return query(clazz, "SELECT * FROM " + TableUtils.getTableName(clazz) + " WHERE " + where, null);
    }

    /**
     * The oldest rows (lowest ids), at most count of them.
     */
    public synchronized <T> List<T> findFirst(Class<T> clazz, int count) {
        ensureTable(clazz);
        // Because ids only grow under AUTOINCREMENT, the lowest ids are the earliest inserts. For
        // example, count 3 over ids 4, 7, 9 and 12 returns the rows 4, 7 and 9.
        return query(clazz, "SELECT * FROM " + TableUtils.getTableName(clazz) + " ORDER BY id LIMIT ?",
                new String[]{String.valueOf(count)});
    }

    public synchronized void deleteFirst(Class<?> clazz, int count) {
        ensureTable(clazz);
        String table = TableUtils.getTableName(clazz);
        // The subquery picks the same rows that findFirst returns. For example, count 2 over ids
        // 4, 7 and 9 deletes 4 and 7, so the two calls pair up as read-then-trim.
        db.delete(table, "id IN (SELECT id FROM " + table + " ORDER BY id LIMIT ?)", new String[]{String.valueOf(count)});
    }

    public synchronized long count(Class<?> clazz) {
        ensureTable(clazz);
        // Counts the rows without loading them into objects.
        return DatabaseUtils.queryNumEntries(db, TableUtils.getTableName(clazz));
    }

    private void ensureTable(Class<?> clazz) {
        // The checked flag lives in a static map, so it outlives this instance but not the
        // process. Because the statement uses IF NOT EXISTS, running it once more against an
        // existing table does no harm.
        TableInfo info = TableInfo.get(clazz);
        if (!info.isChecked()) {
            db.execSQL(SqlBuilder.getCreateTableSql(clazz));
            info.setChecked(true);
        }
    }

    private <T> List<T> query(Class<T> clazz, String sql, String[] args) {
        List<T> result = new ArrayList<T>();
        List<Field> fields = TableUtils.getColumnFields(clazz);
        Cursor cursor = db.rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                // The class needs a no-argument constructor that reflection can reach. Otherwise
                // the failure is rethrown as IllegalStateException, and the finally block still
                // closes the cursor.
                T entity = clazz.newInstance();
                for (Field f : fields) {
                    // Columns are matched by field name. A field that has no column, for example
                    // one added after the table was created, keeps its default value.
                    int index = cursor.getColumnIndex(f.getName());
                    // A stored NULL leaves the field at the value the constructor gave it, so a
                    // primitive is never overwritten with null.
                    if (index < 0 || cursor.isNull(index)) {
                        continue;
                    }
                    readColumn(cursor, index, f, entity);
                }
                result.add(entity);
            }
        } catch (InstantiationException e) {
            throw new IllegalStateException(e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * Reverses toValues: a boolean comes back from its integer, a Date from epoch milliseconds,
     * and a char from the first character of its text. An empty text leaves the char unset.
     */
    private static void readColumn(Cursor c, int i, Field f, Object entity) throws IllegalAccessException {
        Class<?> t = f.getType();
        if (t == String.class) {
            f.set(entity, c.getString(i));
        } else if (t == int.class || t == Integer.class) {
            f.set(entity, c.getInt(i));
        } else if (t == long.class || t == Long.class) {
            f.set(entity, c.getLong(i));
        } else if (t == short.class || t == Short.class) {
            f.set(entity, c.getShort(i));
        } else if (t == boolean.class || t == Boolean.class) {
            // Any stored integer other than 0 reads as true.
            f.set(entity, c.getInt(i) != 0);
        } else if (t == float.class || t == Float.class) {
            f.set(entity, c.getFloat(i));
        } else if (t == double.class || t == Double.class) {
            f.set(entity, c.getDouble(i));
        } else if (t == Date.class) {
            f.set(entity, new Date(c.getLong(i)));
        } else if (t == char.class || t == Character.class) {
            String s = c.getString(i);
            if (s.length() > 0) {
                f.set(entity, s.charAt(0));
            }
        }
    }

    /**
     * Converts each column field into a SQLite value: booleans become 1 or 0, dates become
     * milliseconds, whole numbers become integers, floating-point numbers become doubles, and
     * anything else (String, char) becomes text. Passing withId false drops the key so that insert
     * can assign it.
     */
    private static ContentValues toValues(Object entity, boolean withId) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : TableUtils.getColumnFields(entity.getClass())) {
                String name = f.getName();
                if (!withId && "id".equals(name)) {
                    continue;
                }
                Object v = f.get(entity);
                if (v == null) {
                    values.putNull(name);
                } else if (v instanceof Boolean) {
                    values.put(name, ((Boolean) v) ? 1 : 0);
                } else if (v instanceof Date) {
                    values.put(name, ((Date) v).getTime());
                } else if (v instanceof Integer || v instanceof Short) {
                    values.put(name, ((Number) v).intValue());
                } else if (v instanceof Long) {
                    values.put(name, (Long) v);
                } else if (v instanceof Float || v instanceof Double) {
                    // A Float is widened to double, so 0.1f is stored as 0.10000000149011612.
                    values.put(name, ((Number) v).doubleValue());
                } else {
                    values.put(name, String.valueOf(v));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /**
     * Searches superclass fields too, because getColumnFields walks up the hierarchy; the entity's
     * own class is searched first.
     */
    private static Field findIdField(Class<?> clazz) {
        for (Field f : TableUtils.getColumnFields(clazz)) {
            if ("id".equals(f.getName())) {
                return f;
            }
        }
        return null;
    }

    /**
     * Returns null when the class has no id field.
     */
    private static Object getId(Object entity) {
        Field f = findIdField(entity.getClass());
        try {
            return f == null ? null : f.get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Built with the static version as it stands at construction time, so init counts only if it
     * runs before the first getInstance.
     */
    private static final class OpenHelper extends SQLiteOpenHelper {
        OpenHelper(Context context) {
            super(context, DB_NAME, null, dbVersion);
        }

        /**
         * Left empty because tables are created lazily through ensureTable; a new file starts with
         * no tables.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // tables are created when first used
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Without a listener, an upgrade leaves the existing tables untouched.
            if (updateListener != null) {
                updateListener.onUpgrade(db, oldVersion, newVersion);
            }
        }
    }
}
