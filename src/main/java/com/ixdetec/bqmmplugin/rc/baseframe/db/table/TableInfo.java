/*
 * Keeps one record per table name in a static map for the life of the process. Each record notes
 * whether DbHelper has already run the create statement for that table.
 */
package com.ixdetec.bqmmplugin.rc.baseframe.db.table;

import java.util.HashMap;
import java.util.Map;

/**
 * Per entity class: its table name and whether the table is known to exist.
 */
public class TableInfo {

    /**
     * Keyed by table name; it is read and filled only inside the synchronized get.
     */
    private static final Map<String, TableInfo> TABLES = new HashMap<String, TableInfo>();

    private final String tableName;
    /**
     * Starts false. isChecked and setChecked are not synchronized themselves; DbHelper calls them
     * while holding its own lock.
     */
    private boolean checked;

    private TableInfo(String tableName) {
        this.tableName = tableName;
    }

    public static synchronized TableInfo get(Class<?> clazz) {
        String name = TableUtils.getTableName(clazz);
        TableInfo info = TABLES.get(name);
        if (info == null) {
            info = new TableInfo(name);
            TABLES.put(name, info);
        }
        return info;
    }

    public String getTableName() {
        return tableName;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
