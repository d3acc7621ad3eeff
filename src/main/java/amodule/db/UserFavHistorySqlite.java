/*
 * Wraps one SQLite table whose name is the same string as the database file name, with id, code,
 * name, img and fav text columns. insert writes a UserFavHistoryData row and, when a positive
 * limit was given, removes one row once the table holds more than that limit. getDataInDB pages
 * rows newest id first into display maps, and getDataByCode rebuilds a single UserFavHistoryData.
 * The methods open the writable database per call and close it after their work. Failures are
 * swallowed and reported through -1, false, an empty list or an empty data object.
 */
package amodule.db;

import acore.tools.Tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 用户收藏及浏览历史的数据库辅助类
 */

public class UserFavHistorySqlite extends SQLiteOpenHelper {
    public static final String TABLE_FAV_DISH = "tbFavDish";
    public static final String TABLE_HISTORY_DISH = "tbHistoryDish";
    public static final int FAV_VERSION = 1;
    public static final int HISTORY_VERSION = 1;

    /**
     * DDL built by initTable and run by onCreate, so initTable must run before the database is
     * first opened.
     */
    private String createSql;
    private String tableName;
    /**
     * -1 turns trimming off; only a positive value makes insert remove rows.
     */
    private int historyLimit; // 数据的上限

    /**
     * Passes -1 as the limit, so tables opened this way grow without trimming.
     */
    public UserFavHistorySqlite(Context context, String name, int version) {
        super(context, name, null, version);
        initTable(name, -1);
    }

    public UserFavHistorySqlite(Context context, String name, int version, int limit) {
        super(context, name, null, version);
        initTable(name, limit);
    }

    /**
     * The name goes to SQLiteOpenHelper as the database file and is reused here as the table name.
     */
    private void initTable(String name, int limit) {
        tableName = name;
        historyLimit = limit;
        createSql = "create table " + tableName + "(" +
                "id integer primary key autoincrement," +
                UserFavHistoryData.KEY_CODE + " text," +
                UserFavHistoryData.KEY_NAME + " text," +
                UserFavHistoryData.KEY_IMG + "  text," +
                UserFavHistoryData.KEY_FAV + " text)";
    }

    /**
     * SQLiteOpenHelper calls this only when the database file does not exist yet.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createSql);
    }

    /**
     * Empty, so raising the version leaves the existing table and rows as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Returns false both for an already empty table and when an exception is swallowed, because n
     * stays at -1 or 0.
     */
    public boolean deleteAll() {
        int n = -1;
        try {
            n = getWritableDatabase().delete(tableName, null, null);
            getWritableDatabase().close();
        } catch (Exception e) {
        }
        return n > 0;
    }

    public boolean deleteById(int nId) {
        int n = -1;
        try {
            // nId is an int, so building the where clause by concatenation gives a plain numeric
            // match such as "id=7".
            n = getWritableDatabase().delete(tableName, "id=" + nId, null);
            getWritableDatabase().close();
        } catch (Exception e) {
        }
        return n > 0;
    }

    /**
     * Changes only the fav column of the row with that id and returns the count of rows changed,
     * or -1 if the write threw.
     */
    public synchronized int update(int nId, String fav) {
        // 更新content
        int row = -1;
        ContentValues cv = new ContentValues();
        cv.put(UserFavHistoryData.KEY_FAV, fav);
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            row = db.update(tableName, cv, "id=?", new String[]{
                    String.valueOf(nId)
            });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(null, db);
        }
        return row;
    }

    public boolean deleteByCode(String code) {
        int n = -1;
        try {
            // Removes every row with this code, not just one, and returns true if any were
            // removed.
            n = getWritableDatabase().delete(tableName, "code=?", new String[]{code});
            getWritableDatabase().close();
        } catch (Exception e) {
        }
        return n > 0;
    }

    /**
     * Returns the new row id cast to int, or -1 when the insert fails or throws.
     */
    public int insert(UserFavHistoryData data) {
        long result = -1;
        ContentValues contenValues = new ContentValues();
        contenValues.put(UserFavHistoryData.KEY_CODE, data.getDsCode());
        contenValues.put(UserFavHistoryData.KEY_NAME, data.getDsName());
        contenValues.put(UserFavHistoryData.KEY_IMG, data.getDsImg());
        contenValues.put(UserFavHistoryData.KEY_FAV, data.getDsFav());
        try {
            result = getWritableDatabase().insert(tableName, null, contenValues);
            // Example with limit 20: after the 21st row is inserted the count is 21 > 20, so one
            // row is deleted. Only one row goes per insert.
            if (result > -1 && historyLimit > 0) {//当执行了插入，并设置了历史上限时，而且当前的历史已经大于了设定的历史上线
                Cursor cursor = getWritableDatabase().rawQuery("select * from " + tableName, null);
                if (cursor.moveToFirst() && cursor.getCount() > historyLimit) {
                    //移除可取出的第一个历史
                    Cursor cursorLimit = getWritableDatabase().rawQuery("select * from " + tableName + " limit 0,1", null);
                    if (cursorLimit.moveToFirst()) {
                        int id = cursorLimit.getInt(cursorLimit.getColumnIndex(UserFavHistoryData.KEY_ID));
                        deleteById(id);
                    }
                    cursorLimit.close();
                }
                cursor.close();
            }
            getWritableDatabase().close();
        } catch (Exception ignored) {
        }
        return (int) result;
    }

    /**
     * Page numbers start at 1. For page 3 with size 10 the offset is (3 - 1) * 10 = 20, giving
     * "limit 20,10" over rows sorted by descending id.
     */
    public synchronized ArrayList<Map<String, String>> getDataInDB(int nPageNum, int nPageSize) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        ArrayList<Map<String, String>> result;
        try {
            result = new ArrayList<>();
            db = getWritableDatabase();
            String selectStr = "select * from " + tableName + " order by " + UserFavHistoryData.KEY_ID + " desc  limit " + (nPageNum - 1) * nPageSize + "," + nPageSize;
            Tools.showLog("selectStr:  " + selectStr);
            cursor = db.rawQuery(selectStr, new String[]{});
            Map<String, String> model;
            int id;
            String name, code, img, fav;
            if (cursor.moveToFirst()) {
                do {
                    model = new HashMap<>();
                    id = cursor.getInt(cursor.getColumnIndex(UserFavHistoryData.KEY_ID));
                    name = cursor.getString(cursor.getColumnIndex(UserFavHistoryData.KEY_NAME));
                    code = cursor.getString(cursor.getColumnIndex(UserFavHistoryData.KEY_CODE));
                    img = cursor.getString(cursor.getColumnIndex(UserFavHistoryData.KEY_IMG));
                    fav = cursor.getString(cursor.getColumnIndex(UserFavHistoryData.KEY_FAV));
                    // A non-empty flag becomes one of two icon strings, the first for "2" and the
                    // second for anything else. An empty or null flag is put in the map unchanged.
                    if (!TextUtils.isEmpty(fav)) {
                        fav = "2".equals(fav) ? "ico2131099831" : "ico2131099830";
                    }
                    // Display keys are dishId, dishCode, dishName, dishImg and dishFav, and the id
                    // is turned into a string.
                    model.put("dishId", id + "");
                    model.put("dishCode", code);
                    model.put("dishName", name);
                    model.put("dishImg", img);
                    model.put("dishFav", fav);
                    result.add(model);
                } while (cursor.moveToNext());
            }
            Tools.showLog("select numser:" + result.size());
        } catch (Exception e) {
            // Any failure discards rows already read and returns an empty list, never null.
            result = new ArrayList<>();
        } finally {
            closeQuietly(cursor, db);
        }
        return result;
    }

    /**
     * With no matching row the returned object keeps its empty-string defaults. If several rows
     * share the code, moveToLast keeps the last one the query returns.
     */
    public UserFavHistoryData getDataByCode(String code) {
        UserFavHistoryData data = new UserFavHistoryData();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = getWritableDatabase();
            cursor = db.query(tableName, null, "code=?", new String[]{code}, null, null, null);
            if (cursor.moveToLast()) {
                data.setDsId(cursor.getString(cursor.getColumnIndex(UserFavHistoryData.KEY_ID)));
                data.setDsImg(cursor.getString(cursor.getColumnIndex(UserFavHistoryData.KEY_IMG)));
                data.setDsName(cursor.getString(cursor.getColumnIndex(UserFavHistoryData.KEY_NAME)));
                data.setDsFav(cursor.getString(cursor.getColumnIndex(UserFavHistoryData.KEY_FAV)));
                data.setDsCode(cursor.getString(cursor.getColumnIndex(UserFavHistoryData.KEY_CODE)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(cursor, db);
        }
        return data;
    }

    /**
     * Null-safe, so finally blocks can call it even when opening the database or cursor failed.
     */
    private void closeQuietly(Cursor cursor, SQLiteDatabase db) {
        if (cursor != null) {
            cursor.close();
        }
        if (db != null) {
            db.close();
        }
    }
}
