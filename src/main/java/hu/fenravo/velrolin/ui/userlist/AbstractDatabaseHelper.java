package hu.fenravo.velrolin.ui.userlist;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

/**
 * An abstract dabase helper class which could be used to manage the user's different lists.
 * 
 */
public abstract class AbstractDatabaseHelper extends SQLiteOpenHelper {
    public static final String KEY_ID_STR = "_id";
    public static final String KEY_URL_STR = "url";
    public static final String KEY_IMAGE_URL_STR = "imageUrl";
    public static final String KEY_MIN_PRICE_INT = "minPrice";
    public static final String KEY_NAME_STR = "name";
    public static final String KEY_DETAILS_STR = "details";
    public static final String KEY_TIMESTAMP_LNG = "timestamp";

    private static final String TAG = "Velrolin.hu-" + AbstractDatabaseHelper.class.getSimpleName();

    // the database connection
    private SQLiteDatabase mDb;
    // the name of the table which holds the list
    private String mTableName;
    // the list's size-limit, zero means unlimited
    private int mThreshold;

    /**
     * Create a new instance of this abstract class.
     * 
     * @param context The Context within which to work, used to create the DB
     * @param databaseFile The name of the database file
     * @param tableName The name of the table which holds the list
     * @param version The database version
     * @param threshold The list's size-limit, zero means unlimited
     */
    public AbstractDatabaseHelper(Context context,
            String databaseFile,
            String tableName,
            int version,
            int threshold) {
        // A null cursor factory is passed, so the platform's default cursors are used.
        super(context, databaseFile, null, version);

        mTableName = tableName;
        mThreshold = threshold;
    }

    /**
     * Recreate the tables by calling onCreate.
     * 
     * @param db The database
     * @param oldVersion The old database version
     * @param newVersion The new database version
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No per-version steps run here. The schema comes entirely from the subclass's onCreate().
        onCreate(db);
    }

    /**
     * Return the selected items.
     * 
     * @param sql The sql query
     * @param selectionArgs The parameters of the query
     * @return The Cursor
     */
    public synchronized Cursor rawQuery(String sql, String[] selectionArgs) {
        if (mDb == null) {
            // The connection is opened lazily and cached until close(). All users are synchronized
            // on this helper.
            mDb = getWritableDatabase();
        }

        Log.d(TAG, "Choosen sql: " + sql);

        return mDb.rawQuery(sql, selectionArgs);
    }

    /**
     * Adds extended info to the fields to be saved. Should be overriden in subclasses.
     * 
     * @param newValues The ContentValues class to add new fields
     * @param data The DatabaseData class which holds the basic informations
     */
    protected void addExtendedValues(ContentValues newValues, DatabaseData data) {
        // Some lists not requires extended values
    }

    /**
     * Add the given DatabaseData to the list. If the item already exists, update it instead. If the
     * list is limited and already holds threshold items, delete the last one before inserting.
     * 
     * @param data The DatabaseData which essentially holds the basic information of an item
     * @return The number of updated rows, the inserted row's ID or 0 if the data is null
     */
    public synchronized long insert(DatabaseData data) {
        long resultIndex = 0l;

        // A null item is only logged and 0 is returned; nothing is written.
        if (data == null) {
            Log.e(TAG, "You might not want to add an empty data to your list, might you?");
        } else {
            if (mDb == null) {
                mDb = getWritableDatabase();
            }

            final ContentValues newValues = new ContentValues();
            final String id = data.id;
            final String url = data.url;
            final String imageUrl = data.imageUrl;
            final String name = data.name;
            final String details = data.content;
            final int minPrice = data.minPrice;

            // Empty or unset fields are left out of the values. On update this keeps the stored
            // column, and on insert the column gets its default.
            if (!TextUtils.isEmpty(url)) {
                newValues.put(KEY_URL_STR, url);
            }
            if (!TextUtils.isEmpty(imageUrl)) {
                newValues.put(KEY_IMAGE_URL_STR, imageUrl);
            }
            if (!TextUtils.isEmpty(name)) {
                newValues.put(KEY_NAME_STR, name.replace('\"', '\"'));
            }
            // -1 is DatabaseData's marker for an unknown price, so it is never stored.
            if (minPrice > -1) {
                newValues.put(KEY_MIN_PRICE_INT, minPrice);
            }
            if (!TextUtils.isEmpty(details)) {
                newValues.put(KEY_DETAILS_STR, details.replace('\"', '\"'));
            }
            if (data.timestamp > 0) {
                newValues.put(KEY_TIMESTAMP_LNG, data.timestamp);
            }

            // Subclasses add their own columns before the values are used for either update or
            // insert.
            addExtendedValues(newValues, data);

            final Cursor cursor = selectItemById(id);

            // An existing row with the same id is updated in place. The result is then the number
            // of affected rows, not a row id.
            if (cursor != null && cursor.moveToFirst()) {
                // if the id already exists, update the record
                cursor.close();
                resultIndex = mDb.update(mTableName, newValues, KEY_ID_STR + " = ?",
                        new String[] {
                            id
                        });
            } else { // if not, insert the new item
                if (cursor != null) {
                    // The lookup cursor is closed on both paths before the table is written.
                    cursor.close();
                }

                if (!TextUtils.isEmpty(id)) {
                    // The id column is set only for a new row; on update it serves as the WHERE
                    // argument instead.
                    newValues.put(KEY_ID_STR, id);
                }

                // the lists with zero threshold is unlimited
                if (mThreshold > 0) {
                    final Cursor countCursor = selectAllItem();

                    if (countCursor != null) {
                        String lastItemId = null;

                        // Once the threshold or more rows exist, the row at the end of
                        // selectAllItem()'s ordering is removed. Which item goes therefore depends
                        // on that query's sort order. The variable holds that row's id.
                        if (countCursor.moveToLast() && countCursor.getCount() >= mThreshold) {
                            // if the list is full, take the last item's id to delete it
                            lastItemId = countCursor.getString(countCursor.getColumnIndex(KEY_ID_STR));
                        }

                        countCursor.close();

                        if (lastItemId != null) {
                            mDb.delete(mTableName, KEY_ID_STR + " = ?", new String[] {
                                lastItemId
                            });
                        }
                    }
                }

                // SQLiteDatabase.insert returns the new row id, or -1 if the insert failed.
                resultIndex = mDb.insert(mTableName, null, newValues);
            }
        }

        return resultIndex;
    }

    /**
     * Delete an item.
     * 
     * @param id The id of the record
     * @return The number of the deleted records
     */
    public synchronized long delete(String id) {
        if (mDb == null) {
            mDb = getWritableDatabase();
        }

        return mDb.delete(mTableName, KEY_ID_STR + " = ?", new String[] { id });
    }

    /**
     * Close this database.
     */
    @Override
    public synchronized void close() {
        // The cached connection is closed and dropped first, so the next call reopens it lazily.
        closeDbIfNecessary();

        super.close();
    }

    private synchronized void closeDbIfNecessary() {
        if (mDb != null && mDb.isOpen()) {
            mDb.close();
            mDb = null;
        }
    }

    /**
     * Get the list's size-limit.
     * 
     * @return The threshold
     */
    public synchronized int getThreshold() {
        return mThreshold;
    }

    /**
     * Select an item.
     * 
     * @param id The item's ID
     * @return A Cursor which points the requsted item or null if not found
     */
    public abstract Cursor selectItemById(String id);

    /**
     * Select all of the items in list.
     * 
     * @return A Cursor which points to the requsted items or empty cursor if any item not found
     */
    public abstract Cursor selectAllItem();

    /**
     * Checks if the given item is available.
     * 
     * @param id The most relevant identifier required to find the item
     * @return true if this item is already in the list, otherwise false
     */
    public abstract boolean isAvailable(String id);

    /**
     * The lockable object which should be used during DB operations.
     * 
     * @return The mentioned Object
     */
    public abstract Object getLockableObject();

    /**
     * Get an empty instance of the wrapper DatabaseData class.
     * 
     * @return A DatabaseData object
     */
    public DatabaseData getNewDatabaseData() {
        return new DatabaseData();
    }
}
