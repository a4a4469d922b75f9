package com.zallatia.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Simple session database access helper class. Gives the ability to create
 * a session config, list all configs as well as retrieve or modify a
 * specific config.
 */
public class SessionAdapter {

    public static final String KEY_TPNUMBER = "tpnumber";
    public static final String KEY_PINCODE = "pincode";
    public static final String KEY_LANGUAGE_CODE = "languageCode";
    public static final String KEY_CACHED_RESPONSE = "cachedResponse";
    public static final String KEY_FACEBOOK_ID = "facebookId";
    public static final String KEY_CACHE_EXPIRE_DATE= "cacheexpiredate";
    public static final String KEY_ROWID = "_id";

    private Context context;
    private DatabaseHelper dbHelper;
    private SQLiteDatabase database;

    private static final String DATABASE_TABLE = "session";

    /**
     * Constructor, must provide context to use the database.
     */
    public SessionAdapter(Context ctx) {
        this.context = ctx;
    }

    /**
     * Open the session database for writing.
     * 
     * @return this (self reference, allowing this to be chained in an
     *         initialization call)
     * @throws SQLException
     *             if the database could be neither opened or created
     */
    public SessionAdapter open() throws SQLException {
        // Open must run before any other method, because the database field stays null until then.
        // The helper is shared through getInstance, so every adapter works on the same database.
        dbHelper = DatabaseHelper.getInstance(context);
        
        // This may create or upgrade the schema, and it throws SQLException when the database can
        // neither be opened nor created.
        database = dbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Create a new config using the values provided. If the config is
     * successfully created return the new rowId for that config, otherwise
     * return a -1 to indicate failure.
     * 
     * @return rowId or -1 if failed
     */
    public long createConfig(String tpnumber, String pincode, String languageCode, String facebookId, String cacheExpireDate) {
        // The cached response is not set here, so a new row starts without one until
        // updateCachedResponse runs.
        ContentValues initialValues = createContentValues(tpnumber, pincode, languageCode, facebookId, cacheExpireDate);

        // SQLiteDatabase.insert reports failure as -1 instead of throwing.
        return database.insert(DATABASE_TABLE, null, initialValues);
    }

    /**
     * Update config
     * 
     * @return true if the config was successfully updated, false otherwise
     */
    public boolean updateTpNumber(long rowId, String tpNumber, String pinCode, String languageCode, String facebookId) {
        ContentValues content = new ContentValues();

        content.put(KEY_TPNUMBER, tpNumber);
        content.put(KEY_PINCODE, pinCode);
        content.put(KEY_LANGUAGE_CODE, languageCode);
        content.put(KEY_FACEBOOK_ID, facebookId);
        // The rowId is a long, so concatenating it into the where clause needs no quoting. A rowId
        // that matches no row returns false.
        return database.update(DATABASE_TABLE, content, KEY_ROWID + "=" + rowId, null) > 0;
    }

    /**
     * Only the expire date column changes, and the other columns keep their values.
     */
    public boolean updateExpireDate(long rowId, String date) {
        ContentValues content = new ContentValues();
        content.put(KEY_CACHE_EXPIRE_DATE, date);
        return database.update(DATABASE_TABLE, content, KEY_ROWID + "=" + rowId, null) > 0;
    }
    
    /**
     * Only the cached response column changes, and the other columns keep their values.
     */
    public boolean updateCachedResponse(long rowId, String cachedResponse) {
        ContentValues content = new ContentValues();
        content.put(KEY_CACHED_RESPONSE, cachedResponse);
        return database.update(DATABASE_TABLE, content, KEY_ROWID + "=" + rowId, null) > 0;
    }
    
    /**
     * Return a Cursor over the list of all configs in the database
     * 
     * @return Cursor over all configs
     */
    public Cursor fetchAllConfigs() {
        // Returns every row and every column. The caller owns the cursor and must close it.
        return database.query(
                DATABASE_TABLE, 
                new String[] {
                    KEY_ROWID, 
                    KEY_TPNUMBER, 
                    KEY_PINCODE, 
                    KEY_LANGUAGE_CODE,
                    KEY_CACHED_RESPONSE,
                    KEY_FACEBOOK_ID,
                    KEY_CACHE_EXPIRE_DATE
                }, 
                null, 
                null, 
                null, 
                null, 
                null);
    }

    /**
     * Return a Cursor positioned at the defined config
     * 
     * @param rowId
     *            id of config to retrieve
     * @return Cursor positioned to matching config, if found
     * @throws SQLException
     *             if config could not be found/retrieved
     */
    public Cursor fetchConfig(long rowId) throws SQLException {
        // The _id is the row key, so at most one row can match.
        Cursor mCursor = database.query(
            true, 
            DATABASE_TABLE,
            new String[] {
                KEY_ROWID,
                KEY_TPNUMBER,
                KEY_PINCODE,
                KEY_LANGUAGE_CODE,
                KEY_CACHED_RESPONSE,
                KEY_FACEBOOK_ID,
                KEY_CACHE_EXPIRE_DATE
            }, 
            KEY_ROWID + "=" + rowId, 
            null,
            null, 
            null, 
            null, 
            null);
        // When no row matches, moveToFirst leaves no current row and the cursor is still returned.
        // Callers check getCount or the position before reading.
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;

    }

    /**
     * Create a new ContentValues object and fill with config data
     * 
     * @return completed ContentValues object
     */
    private ContentValues createContentValues(String tpnumber, String pincode, String languageCode, String facebookId, String cacheExpireDate) {
        ContentValues values = new ContentValues();

        values.put(KEY_TPNUMBER, tpnumber);
        values.put(KEY_PINCODE, pincode);
        values.put(KEY_FACEBOOK_ID, facebookId);
        values.put(KEY_LANGUAGE_CODE, languageCode);
        values.put(KEY_CACHE_EXPIRE_DATE, cacheExpireDate);

        return values;
    }
}
