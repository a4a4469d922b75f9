package com.zallatia.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates and opens the session database: one table, session, whose columns are the ones
 * SessionAdapter reads and writes. The _id is the row key, so the first config inserted is row 1.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "session.db";
    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_CREATE = "CREATE TABLE session ("
            + SessionAdapter.KEY_ROWID + " INTEGER PRIMARY KEY, "
            + SessionAdapter.KEY_TPNUMBER + " TEXT, "
            + SessionAdapter.KEY_PINCODE + " TEXT, "
            + SessionAdapter.KEY_LANGUAGE_CODE + " TEXT, "
            + SessionAdapter.KEY_CACHED_RESPONSE + " TEXT, "
            + SessionAdapter.KEY_FACEBOOK_ID + " TEXT, "
            + SessionAdapter.KEY_CACHE_EXPIRE_DATE + " TEXT)";

    private static DatabaseHelper instance;

    private final Context context;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * One helper per application, shared by every SessionAdapter, so all of them work on the same
     * open database.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new DatabaseHelper(application);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS session");
        onCreate(db);
    }
}
