/*
 * Maps an old and new schema version to the EmojiDao column steps: 1 to 2 adds the emoji columns,
 * 1 to 3 adds those and the preload column, and 2 to 3 adds only preload. Any other pair changes
 * nothing.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk;

import android.database.sqlite.SQLiteDatabase;

import com.ixdetec.bqmmplugin.rc.baseframe.db.DbUpdateListener;

final class EmojiDbUpgrader implements DbUpdateListener {
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (1 == oldVersion) {
            switch (newVersion) {
                case 2:
                    EmojiDao.addEmojiColumns(db);
                    break;
                case 3:
                    EmojiDao.addEmojiColumns(db);
                    EmojiDao.addPreloadColumn(db);
                    break;
                default:
                    break;
            }
        } else if (2 == oldVersion) {
            switch (newVersion) {
                case 3:
                    EmojiDao.addPreloadColumn(db);
                    break;

                default:
                    break;
            }
        }
    }
}
