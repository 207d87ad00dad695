/*
 * Builds one CREATE TABLE IF NOT EXISTS statement per entity class, declaring an autoincrement
 * integer key named id ahead of the other columns.
 */
package com.ixdetec.bqmmplugin.rc.baseframe.db;

import com.ixdetec.bqmmplugin.rc.baseframe.db.table.TableUtils;

import java.lang.reflect.Field;

/**
 * Builds the statement that creates an entity's table.
 */
public final class SqlBuilder {

    private SqlBuilder() {
    }

    public static String getCreateTableSql(Class<?> clazz) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
        sql.append(TableUtils.getTableName(clazz)).append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : TableUtils.getColumnFields(clazz)) {
            // The id field is skipped because the key is already declared. For example, fields id,
            // name and size give (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, size INTEGER).
            if ("id".equals(f.getName())) {
                continue;
            }
            sql.append(", ").append(f.getName()).append(' ').append(TableUtils.getColumnType(f.getType()));
        }
        sql.append(')');
        return sql.toString();
    }
}
