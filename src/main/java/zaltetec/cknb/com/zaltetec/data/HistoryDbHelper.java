/*
 * Stores history entries in a SQLite database file named smarthologram.db at schema version 1, in
 * one table whose columns mirror the fields of HistoryRecord. getInstance hands out a shared
 * helper, while the static table methods take an already opened SQLiteDatabase, so callers open
 * the database and pass it in. insertRecord turns the record's bitmap into PNG bytes through
 * BitmapUtils before it writes the row.
 */
package zaltetec.cknb.com.zaltetec.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import zaltetec.cknb.com.zaltetec.util.BitmapUtils;

public class HistoryDbHelper extends SQLiteOpenHelper {

    private static HistoryDbHelper instance = null;

    public HistoryDbHelper(Context context) {
        super(context, "smarthologram.db", null, 1);
    }

    public static HistoryDbHelper getInstance(Context context) {
        if ( instance == null ) {
            synchronized (HistoryDbHelper.class) {
                instance = new HistoryDbHelper(context);
            }
        }

        return instance;
    }

    /**
     * IF NOT EXISTS makes a repeated call on an existing database leave the table and its rows as
     * they are.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS history_table(_id INTEGER PRIMARY KEY AUTOINCREMENT, image BOLB, save_time TEXT, "
                + "save_gps TEXT, contents_type TEXT, save_contents TEXT "
                + ");");
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static void deleteRecord(SQLiteDatabase db, int id) {
        db.delete("history_table", "_id=" + id, null);
    }

    /**
     * _id is left out so SQLite assigns the next key, and data.id is not read; data.image must not
     * be null because it is compressed to PNG first.
     */
    public static void insertRecord(SQLiteDatabase db, HistoryRecord data) {
        ContentValues values = new ContentValues();
        values.put("image", BitmapUtils.toPngBytes(data.image));
        values.put("save_time", data.saveTime);
        values.put("save_gps", data.saveGps);
        values.put("contents_type", data.contentsType);
        values.put("save_contents", data.saveContents);
        db.insert("history_table", null, values);
    }
}
