/*
 * Stores and queries emojis, emoji packages, image records and events through one shared DbHelper,
 * building the SQL where-clauses by string concatenation. A lazily created singleton holds the
 * helper. The static init sets up DbHelper with schema version 3 and EmojiDbUpgrader, whose
 * upgrade steps call back into the static addEmojiColumns and addPreloadColumn here. Those steps
 * check sqlite_master for each column before altering a table, and create the table first if it is
 * missing. Saves of emojis and packages look up rows by guid and update them, or insert when none
 * match.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ixdetec.bqmmplugin.rc.baseframe.db.DbHelper;
import com.ixdetec.bqmmplugin.rc.baseframe.db.SqlBuilder;
import com.ixdetec.bqmmplugin.rc.baseframe.db.table.TableInfo;
import com.ixdetec.bqmmplugin.rc.baseframe.db.table.TableUtils;
import com.ixdetec.bqmmplugin.rc.baseframe.utils.StringUtils;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.ImageRecord;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.forms.BQMMEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Emoji数据表操作类
 */
public class EmojiDao {
    /**
     * Created on the first getInstance call and kept from then on.
     */
    private static EmojiDao instance;
    /**
     * 数据库帮助类
     */
    private DbHelper dbHelper;

    /**
     * Gets the DbHelper for the application context from BQMM.getInstance(), so the first
     * getInstance call depends on BQMM already holding that context.
     */
    private EmojiDao() {
        dbHelper = DbHelper.getInstance(BQMM
                .getInstance().getApplicationContext());
    }

    /**
     * 获取EmojiDao实例
     *
     * @return EmojiDao实例
     */
    public static synchronized EmojiDao getInstance() {
        // The synchronized method keeps two threads from each building an instance on the first
        // call.
        if (null == instance) {
            instance = new EmojiDao();
        }
        return instance;
    }

    /**
     * 根据url hash值查找图片存储数据
     *
     * @param urlHash url hash值
     * @return 图片存储数据{@link ImageRecord}实例
     */
    public List<ImageRecord> findImageRecordsByUrlHash(int urlHash) {
        // The numeric hash goes into the clause without quotes, e.g. hash 42 gives urlHash=42.
        String where = "urlHash=" + urlHash;
        return dbHelper.findAllByWhere(ImageRecord.class, where);
    }

    /**
     * 查找缓存图片数据
     *
     * @return 图片存储数据{@link ImageRecord}实例
     */
    public List<ImageRecord> findCachedImageRecords() {
        // Returns the image records whose stance column holds the text CACHE.
        return dbHelper.findAllByWhere(ImageRecord.class, "stance='CACHE'");
    }

    /**
     * 删除数据Objects
     *
     * @param objects 数据
     */
    public void deleteObjects(List<?> objects) {
        // Deletes one row per element through dbHelper.delete; an empty list does nothing.
        for (int i = 0; i < objects.size(); i++) {
            dbHelper.delete(objects.get(i));
        }
    }

    /**
     * 查找不属于Emoji专辑表情包的Emoji列表
     *
     * @return {@link Emoji}列表
     */
    public List<Emoji> findEmojisOutsidePackages() {
        // Stays null when no package rows exist, so in that case callers get null rather than an
        // empty list.
        List<Emoji> emojisOutsideEmojiAlbum = null;
        List<EmojiPackage> emojiPackages = dbHelper.findAll(EmojiPackage.class);
        if (null != emojiPackages && emojiPackages.size() != 0) {
            // The HashSet drops repeated package guids before they enter the IN list.
            HashSet<String> idStrings = new HashSet<String>();
            for (EmojiPackage emojiPackage : emojiPackages) {
                idStrings.add(emojiPackage.getGuid());
            }
            String[] packageGuids = new String[idStrings.size()];
            packageGuids = idStrings.toArray(packageGuids);
            String firstString = "'";
            String endString = "'";
            String separator = "','";
            // Wraps each guid in single quotes, e.g. guids A and B give 'A','B' and the clause
            // packageId not in ('A','B').
            String param = firstString +
                    TextUtils.join(separator, packageGuids)
                    + endString;

            emojisOutsideEmojiAlbum = dbHelper.findAllByWhere(Emoji.class, "packageId not in (" + param + ")");
        }
        return emojisOutsideEmojiAlbum;
    }

    /**
     * 保存图片存储数据{@link ImageRecord}
     *
     * @param imageRecord 图片存储数据{@link ImageRecord}
     */
    public void saveImageRecord(ImageRecord imageRecord) {
        // Every record already stored under the same urlHash is deleted before the new one is
        // saved.
        List<ImageRecord> imageRecords = dbHelper.findAllByWhere(ImageRecord.class, "urlHash=" + imageRecord.getUrlHash());
        if (null != imageRecords && imageRecords.size() > 0) {
            for (ImageRecord record : imageRecords) {
                // Copies each matched row's id onto imageRecord before the delete, and imageRecord
                // still holds the last such id when it reaches save.
                imageRecord.setId(record.getId());
                dbHelper.delete(imageRecord);
            }
        }
        dbHelper.save(imageRecord);
    }

    /**
     * 保存Emoji表情{@link Emoji}
     *
     * @param emoji Emoji表情{@link Emoji}
     */
    public synchronized void saveEmoji(Emoji emoji) {
        // Synchronized with saveEmojiPackage on the singleton, so one call's guid lookup and its
        // update or insert never interleave with another call. The guid passes through
        // StringUtils.replaceSinglemark before it goes inside the quoted literal.
        List<Emoji> emojis = dbHelper.findAllByWhere(Emoji.class, "guid='"
                + StringUtils.replaceSinglemark(emoji.getGuid()) + "'");
        if (null != emojis && emojis.size() > 0) {
            for (int i = 0; i < emojis.size(); i++) {
                Emoji emoj = emojis.get(i);
                // The emoji takes each matched row's id before update, so after the loop it
                // carries the last matched id; with no match it is inserted instead.
                emoji.setId(emoj.getId());
                dbHelper.update(emoji);
            }
        } else {
            dbHelper.save(emoji);
        }
    }

    /**
     * 获取所有Emoji表情
     *
     * @return Emoji表情列表
     */
    public List<Emoji> getAllEmojis() {
        return dbHelper.findAll(Emoji.class);
    }

    /**
     * 获取Emoji icon图
     */
    public List<Emoji> getEmojiIcons() {
        // isEmoji is 1 on these rows; addEmojiColumns sets it to 1 where isDefaultEmoji is '0'.
        return dbHelper.findAllByWhere(Emoji.class, "isEmoji = 1");
    }

    /**
     * 根据Emoji code查找Emoji
     *
     * @param emojiCode Emoji code
     * @return Emoji表情列表
     */
    public List<Emoji> findEmojisByCode(String emojiCode) {
        List<Emoji> emojis;
        // A null or empty code skips the query and returns a new empty list.
        if (TextUtils.isEmpty(emojiCode)) {
            emojis = new ArrayList<Emoji>();
        } else {
            String where = "emoCode='" + StringUtils.replaceSinglemark(emojiCode)
                    + "'";
            emojis = dbHelper.findAllByWhere(Emoji.class, where);
        }
        return emojis;
    }

    /**
     * 根据Emoji guid查找Emoji
     *
     * @param emojiGuid Emoji guid
     * @return Emoji表情列表
     */
    public List<Emoji> findEmojisByGuid(String emojiGuid) {
        String where = "guid='" + StringUtils.replaceSinglemark(emojiGuid) + "'";
        return dbHelper.findAllByWhere(Emoji.class, where);
    }

    /**
     * 根据Emoji图片路径，或图片缩略图路径获取Emoji列表
     *
     * @param path Emoji图片路径，或图片缩略图路径
     * @return Emoji表情列表
     */
    public List<Emoji> findEmojisByImage(String path) {
        String pathParam = "'" + StringUtils.replaceSinglemark(path) + "'";
        // Matches the path against either the mainImage column or the thumbail column.
        String where = "mainImage=" + pathParam + " or thumbail=" + pathParam;
        return dbHelper.findAllByWhere(Emoji.class, where);
    }

    /**
     * 根据专辑表情包guid获取Emoji
     *
     * @param packageId 专辑表情包guid
     * @return Emoji表情列表
     */
    public List<Emoji> findEmojisByPackageId(String packageId) {
        String where = "packageId='" + StringUtils.replaceSinglemark(packageId) + "'";
        // packageId holds a package guid, the same value findEmojisOutsidePackages compares
        // against EmojiPackage guids.
        return dbHelper.findAllByWhere(Emoji.class, where);
    }

    /**
     * 根据表情文字查询最近的三个非Emoji表情
     *
     * @param lastLetter 表情文字
     * @return Emoji表情列表
     */
    public List<Emoji> findRecentEmojisByText(String lastLetter) {
        // COLLATE NOCASE makes the text match ignore case. Only rows with a non-null pathofImage
        // and isEmoji 0 qualify, highest id first, at most three rows.
        String where = "emoText='" + StringUtils.replaceSinglemark(lastLetter)
                + "' COLLATE NOCASE  AND pathofImage is not null" + " AND isEmoji = 0" + " order by id DESC limit 3";
        return dbHelper.findAllByWhere(Emoji.class, where);
    }

    /**
     * 根据专辑表情包guid删除Emoji数据
     *
     * @param packageId 专辑表情包guid
     */
    public void deleteEmojisByPackageId(String packageId) {
        String where = "packageId='" + StringUtils.replaceSinglemark(packageId) + "'";
        // Removes every emoji row of the package in one deleteByWhere call.
        dbHelper.deleteByWhere(Emoji.class, where);
    }

    /**
     * 根据Emoji code列表查询每个code对应的Emoji>表情
     *
     * @param emojiCodes Emoji code列表
     * @return code对应的Emoji表情列表
     */
    public List<Emoji> findFirstEmojisByCodes(List<String> emojiCodes) {
        // Empty input returns null, while input with no matches returns an empty list.
        if (emojiCodes.size() <= 0) {
            return null;
        }
        List<Emoji> currentEmojis = new ArrayList<Emoji>();
        List<Emoji> findedEmojis;
        for (int i = 0; i < emojiCodes.size(); i++) {
            // Only the first row for each code is kept, and codes with no row add nothing, e.g.
            // codes x and y where only x matches yield one emoji.
            findedEmojis = findEmojisByCode(emojiCodes.get(i));
            if (findedEmojis.size() > 0 && findedEmojis.get(0) != null) {
                currentEmojis.add(findedEmojis.get(0));
            }
        }
        return currentEmojis;
    }

    /**
     * 保存专辑表情包
     *
     * @param emojiPackage 专辑表情包
     */
    public synchronized void saveEmojiPackage(EmojiPackage emojiPackage) {
        String where = "guid='" + StringUtils.replaceSinglemark(emojiPackage.getGuid()) + "'";
        List<EmojiPackage> emojiPackages = dbHelper.findAllByWhere(EmojiPackage.class, where);
        // Only the first package row with this guid gets the new id and update; any other rows
        // with the same guid stay as they are.
        if (null != emojiPackages && emojiPackages.size() > 0) {
            EmojiPackage emoj = emojiPackages.get(0);
            emojiPackage.setId(emoj.getId());
            dbHelper.update(emojiPackage);
        } else {
            dbHelper.save(emojiPackage);
        }
    }

    /**
     * 获取所有专辑表情包
     *
     * @return 专辑表情包列表
     */
    public List<EmojiPackage> getAllEmojiPackages() {
        return dbHelper.findAll(EmojiPackage.class);
    }

    /**
     * 根据guid查找表情专辑包
     *
     * @param guid guid
     * @return 专辑表情包
     */
    public List<EmojiPackage> findEmojiPackagesByGuid(String guid) {
        String where = "guid='" + StringUtils.replaceSinglemark(guid) + "'";
        return dbHelper.findAllByWhere(EmojiPackage.class, where);
    }

    /**
     * 根据guid删除专辑表情包
     *
     * @param guid guid
     */
    public void deleteEmojiPackageByGuid(String guid) {
        String where = "guid='" + StringUtils.replaceSinglemark(guid) + "'";
        dbHelper.deleteByWhere(EmojiPackage.class, where);
    }

    public static void init(Context context) {
        // Schema version 3 is the highest target version that EmojiDbUpgrader handles.
        DbHelper.init(context, 3, new EmojiDbUpgrader());
    }

    /**
     * Adds four package columns and the emoji isEmoji column, each only when it is absent. Then it
     * sets the flags: is_emoji and isEmoji become 0 where isDefaultPackage or isDefaultEmoji is
     * '1', and 1 where it is '0'. Rows with other values keep what they had.
     */
    static void addEmojiColumns(SQLiteDatabase db) {
        String column1 = "ALTER TABLE " + TableUtils.getTableName(EmojiPackage.class) + " ADD COLUMN tab_type";
        String column2 = "ALTER TABLE " + TableUtils.getTableName(EmojiPackage.class) + " ADD COLUMN promotion";
        String column3 = "ALTER TABLE " + TableUtils.getTableName(EmojiPackage.class) + " ADD COLUMN is_emoji";
        String column4 = "ALTER TABLE " + TableUtils.getTableName(EmojiPackage.class) + " ADD COLUMN recommend_pic";
        if (!hasColumn(db, "tab_type", EmojiPackage.class)) {
            db.execSQL(column1);
        }
        if (!hasColumn(db, "promotion", EmojiPackage.class)) {
            db.execSQL(column2);
        }
        if (!hasColumn(db, "is_emoji", EmojiPackage.class)) {
            db.execSQL(column3);
        }
        if (!hasColumn(db, "recommend_pic", EmojiPackage.class)) {
            db.execSQL(column4);
        }

        String emojiColumn2 = "ALTER TABLE " + TableUtils.getTableName(Emoji.class) + " ADD COLUMN isEmoji";
        if (!hasColumn(db, "isEmoji", Emoji.class)) {
            db.execSQL(emojiColumn2);
        }
        String setPackageColumn1 = "UPDATE " + TableUtils.getTableName(EmojiPackage.class)
                + " SET is_emoji= 0" + " WHERE isDefaultPackage = '1'";
        String setPackageColumn2 = "UPDATE " + TableUtils.getTableName(EmojiPackage.class)
                + " SET is_emoji= 1" + " WHERE isDefaultPackage = '0'";
        // These updates run on every call, so calling the method again resets the flags from the
        // default columns.
        db.execSQL(setPackageColumn1);
        db.execSQL(setPackageColumn2);

        String setEmojiColumn1 = "UPDATE " + TableUtils.getTableName(Emoji.class)
                + " SET isEmoji= 0" + " WHERE isDefaultEmoji = '1'";
        String setEmojiColumn2 = "UPDATE " + TableUtils.getTableName(Emoji.class)
                + " SET isEmoji= 1" + " WHERE isDefaultEmoji = '0'";
        db.execSQL(setEmojiColumn1);
        db.execSQL(setEmojiColumn2);
    }

    /**
     * Adds the package preload column only when hasColumn finds it absent, so repeated calls leave
     * the table unchanged.
     */
    static void addPreloadColumn(SQLiteDatabase db) {
        String column1 = "ALTER TABLE " + TableUtils.getTableName(EmojiPackage.class) + " ADD COLUMN preload";
        if (!hasColumn(db, "preload", EmojiPackage.class)) {
            db.execSQL(column1);
        }
    }

    /**
     * Creates the table first if needed, then reads its CREATE statement from sqlite_master. The
     * column counts as present when that text contains the name as a substring; with no
     * sqlite_master row the result is false.
     */
    private static boolean hasColumn(SQLiteDatabase db, String column, Class<?> tableClass) {
        ensureTable(tableClass, db);
        String sql = null;
        Cursor c = null;
        boolean hasColumn = true;

        try {
            c = db.rawQuery(String.format("select sql from sqlite_master" + " where type = 'table' and name = '%s'", TableUtils.getTableName(tableClass)), null);
            if (c != null && c.moveToFirst()) {
                sql = c.getString(c.getColumnIndex("sql"));
            }
        } finally {
            if (c != null) {
                c.close();
            }

        }

        if (sql == null || !sql.contains(column)) {
            hasColumn = false;
        }

        return hasColumn;
    }

    /**
     * Builds the table from the class through SqlBuilder when tableExists reports it missing.
     */
    private static void ensureTable(Class<?> tableClass, SQLiteDatabase db) {
        TableInfo definition = TableInfo.get(tableClass);
        boolean tableExists = tableExists(definition, db);
        if (!tableExists) {
            String createTableSql = SqlBuilder.getCreateTableSql(tableClass);
            db.execSQL(createTableSql);
        }
    }

    private static boolean tableExists(TableInfo definition, SQLiteDatabase db) {
        boolean result = false;
        // A positive check is cached on the TableInfo, so later calls skip the query. A negative
        // or failed check is not cached and is repeated on the next call.
        if (!definition.isChecked()) {
            Cursor cursor = null;
            try {
                cursor = db.rawQuery("SELECT COUNT(*) AS c FROM sqlite_master WHERE type ='table' AND name ='"
                        + definition.getTableName() + "' ", null);
                if (null != cursor && cursor.moveToNext()) {
                    int count = cursor.getInt(0);
                    if (count > 0) {
                        definition.setChecked(true);
                        result = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
        } else {
            result = true;
        }
        return result;
    }


    /**
     * Inserts one event row; saveEvents passes a whole list to saveAll.
     */
    public void saveEvent(BQMMEvent event) {
        dbHelper.save(event);
    }

    public void saveEvents(List<BQMMEvent> events) {
        dbHelper.saveAll(events);
    }

    /**
     * Reads up to numOfEvents events with findFirst and only then calls deleteFirst with the same
     * count, so the rows are read while they are still stored.
     */
    public List<BQMMEvent> fetchAndDeleteEvents(int numOfEvents) {
        List<BQMMEvent> result = dbHelper.findFirst(BQMMEvent.class, numOfEvents);
        dbHelper.deleteFirst(BQMMEvent.class, numOfEvents);
        return result;
    }

    public long countEvents() {
        return dbHelper.count(BQMMEvent.class);
    }
}
