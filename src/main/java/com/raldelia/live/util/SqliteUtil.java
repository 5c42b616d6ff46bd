/*
 * Keeps a per-user SQLite database file named "db_" plus UserInfo.uid, holding a chat index table,
 * one message table per chat partner, and per-user system and interaction notice tables. Tables
 * are not made in onCreate; each open helper runs CREATE TABLE IF NOT EXISTS on every call and
 * returns a writable handle. Most public methods open a handle this way, run their query, insert
 * or update, then close it. The exceptions are addChatIndex, updateChatIndex and addChatTouid,
 * which take a handle that their caller, such as putChatIndex, must close. Query methods turn rows
 * into HashMaps with lowercase keys, and several reverse descending results so callers get
 * ascending order.
 */
package com.raldelia.live.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raldelia.live.Comm.UserInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Instances are made only to obtain a writable database; they carry no state of their own.
 */
public class SqliteUtil extends SQLiteOpenHelper {

    public SqliteUtil(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Left empty because every open helper creates its own table lazily with IF NOT EXISTS.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    /**
     * No migration runs, and the two-argument constructor always passes version 1.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Uses the default cursor factory and schema version 1.
     */
    public SqliteUtil(Context context, String name) {
        this(context, name, null, 1);
    }


    /**
     * Methods that receive a handle as a parameter do not call this, leaving the close to whoever
     * opened it.
     */
    public static void closeDb(SQLiteDatabase db) {
        db.close();
    }

    /**
     * The file name depends on UserInfo.uid, so each signed-in user gets a separate file; for uid
     * 42 it is "db_42". Unlike the other open helpers, any exception here yields null, so callers
     * must check for null.
     */
    public static SQLiteDatabase openIndexSqlite(Context context) {
        try {
            String dbName = "db_" + UserInfo.uid;
            SQLiteDatabase db = new SqliteUtil(context, dbName).getWritableDatabase();
            // TOUID is the primary key, so there is one index row per partner. FACE is NOT NULL,
            // so an insert with a null face is rejected, and SQLiteDatabase.insert reports that by
            // returning -1.
            db.execSQL("CREATE TABLE IF NOT EXISTS CHAT_INDEX(TOUID integer PRIMARY KEY,FACE char(200) NOT NULL,NICKNAME char(20),SEX int DEFAULT 0,BODY text,STATE int DEFAULT 0,VIP_LEVEL int DEFAULT 0,LASTTIME TIMESTAMP DEFAULT current_timestamp)");
            return db;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null when the database cannot be opened and an empty list when CHAT_INDEX has no
     * rows. Otherwise it returns the rows newest first by LASTTIME. SEX is stored but not read
     * back.
     */
    public static List<HashMap> queryChatIndex(Context context) {
        SQLiteDatabase db = SqliteUtil.openIndexSqlite(context);
        if (db == null) return null;
        List<HashMap> list = new ArrayList<HashMap>();
        String[] columns = new String[]{"TOUID", "FACE", "NICKNAME", "BODY", "VIP_LEVEL", "STATE", "LASTTIME"};
        // LASTTIME holds text in the fixed-width "yyyy-MM-dd HH:mm:ss" layout, so sorting the text
        // descending also sorts the times from newest to oldest.
        Cursor cursor = db.query("CHAT_INDEX", columns, null, null, null, null, "LASTTIME desc");
        // The early return still closes both the cursor and the database before returning the
        // empty list.
        if (cursor.getCount() == 0) {
            cursor.close();
            closeDb(db);
            return list;
        }
        while (cursor.moveToNext()) {
            int uid = cursor.getInt(cursor.getColumnIndex("TOUID"));
            String uface = cursor.getString(cursor.getColumnIndex("FACE"));
            String nickname = cursor.getString(cursor.getColumnIndex("NICKNAME"));
            String body = cursor.getString(cursor.getColumnIndex("BODY"));
            int vipLevel = cursor.getInt(cursor.getColumnIndex("VIP_LEVEL"));
            int state = cursor.getInt(cursor.getColumnIndex("STATE"));
            String time = cursor.getString(cursor.getColumnIndex("LASTTIME"));
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("uid", uid);
            map.put("uface", uface);
            map.put("nickname", nickname);
            map.put("body", body);
            map.put("vipLevel", vipLevel);
            map.put("state", state);
            map.put("time", time);
            list.add(map);

        }
        cursor.close();
        closeDb(db);
        return list;
    }

    /**
     * 删除列表的某条
     */
    public static void deleteChatIndex(Context context, int uid) {
        SQLiteDatabase db = SqliteUtil.openIndexSqlite(context);
        if (db == null) return;
        db.delete("CHAT_INDEX", "TOUID=" + uid, null);
        closeDb(db);
    }

    /**
     * 更新索引数据
     */
    public static void updateChatIndex(SQLiteDatabase db, int uid, String uface, String nickname, int sex, String body, int vipLevel) {
        ContentValues cv = new ContentValues();
        cv.put("FACE", uface);
        cv.put("NICKNAME", nickname);
        cv.put("SEX", sex);
        cv.put("BODY", body);
        cv.put("STATE", 0);
        cv.put("VIP_LEVEL", vipLevel);
        cv.put("LASTTIME", TimeUtil.date2String(new Date(), "yyyy-MM-dd HH:mm:ss"));
        // Changes no row if TOUID is absent, which is why putChatIndex checks for the row before
        // choosing this or addChatIndex.
        db.update("CHAT_INDEX", cv, "TOUID =" + uid, null);
    }

    /**
     * 更新数据
     */
    public static void updateChatIndexState(Context context, int uid, int state) {
        if (context == null) return;
        SQLiteDatabase db = SqliteUtil.openIndexSqlite(context);
        if (db == null) return;
        ContentValues cv = new ContentValues();
        cv.put("STATE", state);
        db.update("CHAT_INDEX", cv, "TOUID =" + uid, null);
        closeDb(db);
    }

    /**
     * 插入数据
     */
    public static void addChatIndex(SQLiteDatabase db, int uid, String uface, String nickname, int sex, String body, int vipLevel) {
        ContentValues cv = new ContentValues();
        cv.put("TOUID", uid);
        cv.put("FACE", uface);
        cv.put("NICKNAME", nickname);
        cv.put("SEX", sex);
        cv.put("BODY", body);
        cv.put("VIP_LEVEL", vipLevel);
        cv.put("LASTTIME", TimeUtil.date2String(new Date(), "yyyy-MM-dd HH:mm:ss"));
        db.insert("CHAT_INDEX", null, cv);
    }


    /**
     * Each partner gets a table in the same file; for toUid 7 it is CHAT_7. The AUTOINCREMENT ID
     * records arrival order, which queryChatuid relies on. There is no try/catch here, so open
     * failures propagate to the caller.
     */
    public static SQLiteDatabase openChatSqlite(Context context, int toUid) {
        String dbName = "db_" + UserInfo.uid;
        SQLiteDatabase db = new SqliteUtil(context, dbName).getWritableDatabase();
        String sql = "CREATE TABLE IF NOT EXISTS CHAT_" + toUid + "(" +
                "ID integer PRIMARY KEY AUTOINCREMENT," +
                "MSGTYPE int DEFAULT 1," +
                "BODY text," +
                "SIGN int," +
                "SENDDATE TIMESTAMP DEFAULT current_timestamp" +
                ")";
        db.execSQL(sql);
        return db;
    }

    /**
     * Reads the 200 highest IDs newest first, then reverses them so the oldest comes first. For
     * example, with IDs 1 to 250 it reads 250 down to 51 and returns 51 through 250.
     */
    public static List<HashMap> queryChatuid(Context context, int toUid) {
        SQLiteDatabase db = SqliteUtil.openChatSqlite(context, toUid);
        List<HashMap> list = new ArrayList<HashMap>();
        String table = "CHAT_" + toUid;
        String[] columns = new String[]{"BODY", "SIGN", "MSGTYPE"};
        Cursor cursor = db.query(table, columns, null, null, null, null, "ID desc", "200");
        if (cursor.getCount() == 0) {
            cursor.close();
            closeDb(db);
            return list;
        }
        List<HashMap> list1 = new ArrayList<HashMap>();
        while (cursor.moveToNext()) {
            int sign = cursor.getInt(cursor.getColumnIndex("SIGN"));
            int type = cursor.getInt(cursor.getColumnIndex("MSGTYPE"));
            String body = cursor.getString(cursor.getColumnIndex("BODY"));
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("sign", sign);
            map.put("type", type);
            map.put("body", body);
            list1.add(map);
        }
        // This walks list1 backwards so that the descending cursor order becomes ascending.
        for (int i = list1.size() - 1; i >= 0; i--) {
            list.add(list1.get(i));
        }
        cursor.close();
        closeDb(db);
        return list;
    }

    /**
     * Appends the message to the partner table first, then inserts or updates that partner's
     * CHAT_INDEX row depending on whether a row exists. sign and type go only to the message
     * table, while face, nickname, sex and vipLevel go only to the index. CHAT_INDEX must already
     * exist, because openChatSqlite creates only the partner table.
     */
    public static void putChatIndex(Context context, int touid, String uface, String nickname, int sex, String body, int sign, int vipLevel, int type) {
        if (context == null) return;
        SQLiteDatabase db = SqliteUtil.openChatSqlite(context, touid);
        addChatTouid(db, touid, body, sign, type);
        String[] columns1 = new String[]{"TOUID"};
        Cursor cursor = db.query("CHAT_INDEX", columns1, "TOUID=" + touid, null, null, null, null);
        // When no row exists, the cursor is closed before the insert, and the database is closed
        // inside this branch because of the early return.
        if (cursor.getCount() == 0) {
            cursor.close();
            addChatIndex(db, touid, uface, nickname, sex, body, vipLevel);
            closeDb(db);
            return;
        }
        cursor.close();
        updateChatIndex(db, touid, uface, nickname, sex, body, vipLevel);
        closeDb(db);
    }

    /**
     * ID and SENDDATE fall back to their column defaults. The CHAT_<touid> table must already
     * exist, as openChatSqlite creates it for the same touid.
     */
    public static void addChatTouid(SQLiteDatabase db, int touid, String body, int sign, int type) {
        ContentValues cv = new ContentValues();
        cv.put("BODY", body);
        cv.put("SIGN", sign);
        cv.put("MSGTYPE", type);
        db.insert("CHAT_" + touid, null, cv);
    }


    /**
     * The table name also ends in the uid, so for uid 42 the file db_42 holds SYSTEM_42. ID is not
     * a key, so duplicates are prevented only by the existence check in putSystemMsg. STATE starts
     * at 0 and querySystemMsgBody sets it to 1.
     */
    public static SQLiteDatabase openSystemMsg(Context context) {
        int uid = UserInfo.uid;
        String dbName = "db_" + uid;
        SQLiteDatabase db = new SqliteUtil(context, dbName).getWritableDatabase();
        db.execSQL("CREATE TABLE IF NOT EXISTS SYSTEM_" + uid + "(ID int,STYPE int DEFAULT 0,STITLE text,SCRIP text,SBODY text,STIME text ,STATE int DEFAULT 0)");
        return db;
    }

    /**
     * Returns every row in ascending ID order by reversing a descending read. Only the SCRIP
     * summary is returned here; SBODY and STYPE come from querySystemMsgBody.
     */
    public static List<HashMap> querySystemMsg(Context context) {
        SQLiteDatabase db = SqliteUtil.openSystemMsg(context);
        List<HashMap> list = new ArrayList<HashMap>();
        String table = "SYSTEM_" + UserInfo.uid;
        String[] columns = new String[]{"ID", "STITLE", "SCRIP", "STIME", "STATE"};
        Cursor cursor = db.query(table, columns, null, null, null, null, "ID desc");
        if (cursor.getCount() == 0) {
            cursor.close();
            closeDb(db);
            return list;
        }
        List<HashMap> list1 = new ArrayList<HashMap>();
        while (cursor.moveToNext()) {
            int sid = cursor.getInt(cursor.getColumnIndex("ID"));
            String title = cursor.getString(cursor.getColumnIndex("STITLE"));
            String body = cursor.getString(cursor.getColumnIndex("SCRIP"));
            String time = cursor.getString(cursor.getColumnIndex("STIME"));
            int state = cursor.getInt(cursor.getColumnIndex("STATE"));
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("id", sid);
            map.put("stitle", title);
            map.put("scrip", body);
            map.put("stime", time);
            map.put("state", state);
            list1.add(map);
        }
        for (int i = list1.size() - 1; i >= 0; i--) {
            list.add(list1.get(i));
        }
        cursor.close();
        closeDb(db);
        return list;
    }

    /**
     * Returns 0 for an empty table. Otherwise it returns the highest ID; with stored IDs 3, 9 and
     * 5, the descending read limited to one row gives 9.
     */
    public static int querySystemMsgMaxId(Context context) {
        SQLiteDatabase db = SqliteUtil.openSystemMsg(context);
        String table = "SYSTEM_" + UserInfo.uid;
        String[] columns = new String[]{"ID"};
        Cursor cursor = db.query(table, columns, null, null, null, null, "ID desc", "1");
        int maxId = 0;
        if (cursor.getCount() == 0) {
            cursor.close();
            closeDb(db);
            return maxId;
        }
        // With the limit of 1, this loop runs at most once.
        while (cursor.moveToNext()) {
            maxId = cursor.getInt(cursor.getColumnIndex("ID"));
        }
        cursor.close();
        closeDb(db);
        return maxId;
    }

    /**
     * Returns an empty map when no row has ID sid. Otherwise it returns title, type and full body,
     * and marks the row's STATE as 1.
     */
    public static HashMap querySystemMsgBody(Context context, int sid) {
        SQLiteDatabase db = SqliteUtil.openSystemMsg(context);
        HashMap<String, Object> result = new HashMap<String, Object>();
        String table = "SYSTEM_" + UserInfo.uid;
        String[] columns = new String[]{"ID", "STYPE", "STITLE", "SBODY"};
        Cursor cursor = db.query(table, columns, "ID=" + sid, null, null, null, "ID desc", "1");
        if (cursor.getCount() == 0) {
            cursor.close();
            closeDb(db);
            return result;
        }
        while (cursor.moveToNext()) {
            int type = cursor.getInt(cursor.getColumnIndex("STYPE"));
            String title = cursor.getString(cursor.getColumnIndex("STITLE"));
            String body = cursor.getString(cursor.getColumnIndex("SBODY"));
            // The map is rebuilt for each row, but the limit of 1 means at most one row fills it.
            result = new HashMap<String, Object>();
            result.put("stitle", title);
            result.put("stype", type);
            result.put("sbody", body);
        }
        ContentValues cv = new ContentValues();
        cv.put("STATE", 1);
        // This update is reached only when a row was found, because the empty case returns
        // earlier.
        db.update("SYSTEM_" + UserInfo.uid, cv, "ID =" + sid, null);
        cursor.close();
        closeDb(db);
        return result;
    }

    /**
     * Converts each element through DTH and inserts it only when no stored row has the same ID.
     * Existing rows therefore keep their content and their STATE. A repeated ID later in the same
     * batch is also skipped, because the first copy is inserted before the next query runs. An
     * empty list just closes the database.
     */
    public static void putSystemMsg(Context context, List data) {
        SQLiteDatabase db = SqliteUtil.openSystemMsg(context);
        if (data.size() <= 0) {
            closeDb(db);
            return;
        }
        for (int i = 0; i < data.size(); i++) {
            Map row = DTH.getMap(data.get(i));
            int sid = DTH.getInt(row.get("id"));
            int stype = DTH.getInt(row.get("stype"));
            String stitle = DTH.getStr(row.get("stitle"));
            String scrip = DTH.getStr(row.get("scrip"));
            String sbody = DTH.getStr(row.get("sbody"));
            String stime = DTH.getStr(row.get("stime"));
            String[] columns1 = new String[]{"ID"};
            Cursor cursor = db.query("SYSTEM_" + UserInfo.uid, columns1, "ID=" + sid, null, null, null, null);
            if (cursor.getCount() == 0) {
                ContentValues cv = new ContentValues();
                cv.put("ID", sid);
                cv.put("STYPE", stype);
                cv.put("STITLE", stitle);
                cv.put("SCRIP", scrip);
                cv.put("SBODY", sbody);
                cv.put("STIME", stime);
                db.insert("SYSTEM_" + UserInfo.uid, null, cv);
            }
            cursor.close();
        }
        closeDb(db);
    }


    /**
     * Builds the INTERACT_<uid> table in the same per-user file. As with the system table, ID is
     * not a key, and uniqueness comes only from the check in putInteractMsg.
     */
    public static SQLiteDatabase openInteractMsg(Context context) {
        int uid = UserInfo.uid;
        String dbName = "db_" + uid;
        SQLiteDatabase db = new SqliteUtil(context, dbName).getWritableDatabase();
        db.execSQL("CREATE TABLE IF NOT EXISTS INTERACT_" + uid + "(ID int,LIVEID int,STYPE int DEFAULT 0,STITLE text,SBODY text,IMG text,UID int,TARGET int,STIME text )");
        return db;
    }

    /**
     * Returns every row in ascending ID order by reversing a descending read. STYPE and STITLE are
     * stored but not returned.
     */
    public static List<HashMap> queryInteractMsg(Context context) {
        SQLiteDatabase db = SqliteUtil.openInteractMsg(context);
        List<HashMap> list = new ArrayList<HashMap>();
        String table = "INTERACT_" + UserInfo.uid;
        String[] columns = new String[]{"SBODY", "IMG", "UID", "LIVEID", "TARGET", "STIME"};//select 字段
        Cursor cursor = db.query(table, columns, null, null, null, null, "ID desc");
        if (cursor.getCount() == 0) {
            cursor.close();
            closeDb(db);
            return list;
        }
        List<HashMap> list1 = new ArrayList<HashMap>();
        while (cursor.moveToNext()) {
            String sbody = cursor.getString(cursor.getColumnIndex("SBODY"));
            String img = cursor.getString(cursor.getColumnIndex("IMG"));
            int uid = cursor.getInt(cursor.getColumnIndex("UID"));
            int liveid = cursor.getInt(cursor.getColumnIndex("LIVEID"));
            int target = cursor.getInt(cursor.getColumnIndex("TARGET"));
            String time = cursor.getString(cursor.getColumnIndex("STIME"));
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("sbody", sbody);
            map.put("img", img);
            map.put("uid", uid);
            map.put("liveid", liveid);
            map.put("stime", time);
            map.put("target", target);
            list1.add(map);
        }
        for (int i = list1.size() - 1; i >= 0; i--) {
            list.add(list1.get(i));
        }
        cursor.close();
        closeDb(db);
        return list;
    }

    /**
     * Returns 0 when the table is empty, and otherwise the highest stored ID from a descending
     * read limited to one row.
     */
    public static int queryInteractMsgMaxId(Context context) {
        SQLiteDatabase db = SqliteUtil.openInteractMsg(context);
        String table = "INTERACT_" + UserInfo.uid;
        String[] columns = new String[]{"ID"};
        Cursor cursor = db.query(table, columns, null, null, null, null, "ID desc", "1");
        int maxId = 0;
        if (cursor.getCount() == 0) {
            cursor.close();
            closeDb(db);
            return maxId;
        }
        while (cursor.moveToNext()) {
            maxId = cursor.getInt(cursor.getColumnIndex("ID"));
        }
        cursor.close();
        closeDb(db);
        return maxId;
    }

    /**
     * Works like putSystemMsg: each element is inserted only if its ID is not already stored, and
     * an empty list just closes the database.
     */
    public static void putInteractMsg(Context context, List data) {
        SQLiteDatabase db = SqliteUtil.openInteractMsg(context);
        if (data.size() <= 0) {
            closeDb(db);
            return;
        }
        for (int i = 0; i < data.size(); i++) {
            Map row = DTH.getMap(data.get(i));
            int sid = DTH.getInt(row.get("id"));
            int stype = DTH.getInt(row.get("stype"));
            String stitle = DTH.getStr(row.get("stitle"));
            String sbody = DTH.getStr(row.get("sbody"));
            String img = DTH.getStr(row.get("img"));
            int uid = DTH.getInt(row.get("uid"));
            int liveid = DTH.getInt(row.get("liveid"));
            int target = DTH.getInt(row.get("target"));
            String stime = DTH.getStr(row.get("stime"));
            String[] columns1 = new String[]{"ID"};
            Cursor cursor = db.query("INTERACT_" + UserInfo.uid, columns1, "ID=" + sid, null, null, null, null);
            if (cursor.getCount() == 0) {
                ContentValues cv = new ContentValues();
                cv.put("ID", sid);
                cv.put("STYPE", stype);
                cv.put("STITLE", stitle);
                cv.put("SBODY", sbody);
                cv.put("IMG", img);
                cv.put("UID", uid);
                cv.put("LIVEID", liveid);
                cv.put("TARGET", target);
                cv.put("STIME", stime);
                db.insert("INTERACT_" + UserInfo.uid, null, cv);
            }
            cursor.close();
        }
        closeDb(db);
    }

}
