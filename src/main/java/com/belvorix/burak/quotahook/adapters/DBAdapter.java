/*
 * Stores favorite course sections in one SQLite table named Favorite, through a SQLiteOpenHelper
 * that creates it on first use. Callers build a DBAdapter, call open to get the writable database,
 * then insert, delete, query or update rows, and call close when done. Every data method uses the
 * db field, which is null until open runs. Rows are keyed by the autoincrement ID column.
 * getAllFavorites returns every column in declaration order with no sort.
 */
package com.belvorix.burak.quotahook.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.belvorix.burak.quotahook.models.Favorite;

public class DBAdapter {
    public static final String KEY_ROWID = "ID";
    public static final String KEY_DEPARTMENTCODE = "DEPARTMENTCODE";
    public static final String KEY_DEPARTMENTNAME = "DEPARTMENTNAME";
    public static final String KEY_COURSECODE = "COURSECODE";
    public static final String KEY_SECTION = "SECTION";
    public static final String KEY_DATE = "DATE";
    public static final String KEY_AVAILABLEQUOTA = "AVAILABLEQUOTA";




    private static final String TAG = "DBAdapter";

    private static final String DATABASE_NAME = "QuotaHookDB";
    private static final String DATABASE_TABLE = "Favorite";
    /**
     * Raising this number makes onUpgrade run on existing installs, which deletes every stored
     * favorite.
     */
    private static final int DATABASE_VERSION = 2;

    /**
     * SQLite does not enforce the lengths in VARCHAR(n) or INTEGER(4); they only set column
     * affinity, so longer strings are stored whole.
     */
    private static final String DATABASE_CREATE =

            "CREATE TABLE "+DATABASE_TABLE+" "

            +"("+KEY_ROWID+" INTEGER PRIMARY KEY ASC AUTOINCREMENT NOT NULL UNIQUE, "

            +KEY_DEPARTMENTCODE+" VARCHAR( 10 ), "

            +KEY_DEPARTMENTNAME+" VARCHAR( 100 ),"

            +KEY_COURSECODE+"     VARCHAR( 10 ),"

            +KEY_SECTION+" VARCHAR( 10 ), "

            +"   "+KEY_DATE+" VARCHAR( 5 ), "

            +KEY_AVAILABLEQUOTA+" INTEGER( 4 ) "

            +" );";




    /**
     * Built in the constructor; db is set only by open.
     */
    private DatabaseHelper DBHelper;
    private SQLiteDatabase db;

    public DBAdapter(Context ctx) {
        DBHelper = new DatabaseHelper(ctx);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file does not exist yet, not on every open.
            Log.d("Create", "Creating the database");
            try {
                db.execSQL(DATABASE_CREATE);
            } catch (SQLException e) {
                // A failed CREATE is only printed here, so the open still succeeds but without the
                // table.
                e.printStackTrace();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            // The old table is dropped whatever the old version, then recreated empty.
            db.execSQL("DROP TABLE IF EXISTS " +DATABASE_TABLE);
            onCreate(db);
        }
    }

    //open
    public DBAdapter open() throws SQLException {
        // The first call creates or upgrades the file, so this can run onCreate or onUpgrade and
        // may throw if the disk cannot be opened for writing.
        db = DBHelper.getWritableDatabase();
        return this;
    }

    //close
    public void close() {
        // This closes the database held in db too, so open must be called again before further
        // use.
        DBHelper.close();
    }

    //insert a favorite

    public long insertFavorite(Favorite fvr ) {
        // ID is not set, so SQLite assigns it; insert returns the new row ID, or -1 if the insert
        // fails.
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_DEPARTMENTCODE, fvr.getDepartmentCode());
        initialValues.put(KEY_DEPARTMENTNAME, fvr.getDepartmentName());
        initialValues.put(KEY_COURSECODE, fvr.getCourseCode());
        initialValues.put(KEY_SECTION, fvr.getSection());
        initialValues.put(KEY_DATE, fvr.getDate());
        initialValues.put(KEY_AVAILABLEQUOTA, fvr.getAvailableQuota());
        return db.insert(DATABASE_TABLE, null, initialValues);
    }

    //delete a favorite
    public boolean deleteFavorite(long rowID) {
        // ID is unique, so at most one row goes; returns false when no row has that ID.
        return db.delete(DATABASE_TABLE, KEY_ROWID +"="+ rowID, null) > 0;
    }

    //retrieve all favorites
    public Cursor getAllFavorites() { return db.query(DATABASE_TABLE, new String[]{KEY_ROWID, KEY_DEPARTMENTCODE,KEY_DEPARTMENTNAME,KEY_COURSECODE,KEY_SECTION,
            KEY_DATE,KEY_AVAILABLEQUOTA}, null, null, null, null, null);}

    //update a favorite
    public boolean updateFavoriteQuota(long rowIndex, int quota) {
        ContentValues args = new ContentValues();
        // Only the quota column changes; the other fields keep their stored values.
        args.put(KEY_AVAILABLEQUOTA, quota);

        // True only if a row with that ID existed and was updated.
        return db.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowIndex, null) > 0;
    }


}
