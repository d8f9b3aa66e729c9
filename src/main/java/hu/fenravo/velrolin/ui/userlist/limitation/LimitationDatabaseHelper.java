/*
 * Binds the limitations table to the generic helper in the same way as the history helper, but
 * with threshold 0, its own file and static lock, and LimitationDatabaseData as the row object. On
 * save, addExtendedValues adds the limit and warned columns to the base values. The full list
 * comes back sorted by minPrice.
 */
package hu.fenravo.velrolin.ui.userlist.limitation;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import hu.fenravo.velrolin.ui.userlist.AbstractDatabaseHelper;
import hu.fenravo.velrolin.ui.userlist.DatabaseData;

public class LimitationDatabaseHelper extends AbstractDatabaseHelper {

    // Publikus táblanév
    public static final String TABLE_NAME = "limitations";

    private static final int THRESHOLD = 0;

    // Adatbázis-fájl azonosító
    private static final String DATABASE_FILE = "ldatabase.db";

    // Adatbázis-verzió
    private static final int DATABASE_VERSION = 1;

    // A korlát érték oszlop kulcsa
    public static final String KEY_LIMIT_LNG = "limitation";

    // A korlát értéket jelző oszlop kulcsa
    public static final String KEY_WARNED_BLN = "warned";

    /**
     * Separate from the history lock, so work on the limitations table does not block history
     * access.
     */
    private static Object LOCK_OBJECT = new Object();

    /**
     * The warned column stores 1 for true; the limitation column holds the limit value.
     */
    private static final String CREATE_SQL = "CREATE TABLE limitations (_id text PRIMARY KEY, url text, imageUrl text, details text, name text, minPrice numeric, limitation long, timestamp long, warned number)";

    public LimitationDatabaseHelper(Context context) {
        super(context, DATABASE_FILE, TABLE_NAME, DATABASE_VERSION, THRESHOLD);
    }

    @Override
    public DatabaseData getNewDatabaseData() {
        return new LimitationDatabaseData();
    }

    @Override
    public boolean isAvailable(String id) {
        //Kezdetben minden elérhető.
        return true;
    }

    @Override
    public Cursor selectAllItem() {
        return rawQuery(LimitationDatabaseSelects.selectAllItem, null);
    }

    @Override
    public Cursor selectItemById(String itemId) {
        return rawQuery(LimitationDatabaseSelects.selectItemById, new String[] { itemId });
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_SQL);
    }

    @Override
    public Object getLockableObject() {
        return LOCK_OBJECT;
    }

    @Override
    protected void addExtendedValues(ContentValues values, DatabaseData data) {
        if (data instanceof LimitationDatabaseData) {
            LimitationDatabaseData limitationData = (LimitationDatabaseData) data;
            // A limit of 0 or below and a false warned flag are left out of the values, so those
            // columns are not written on that save. For example, limit 5000 with warned false puts
            // only limitation = 5000.
            if (limitationData.limit > 0) {
                values.put(KEY_LIMIT_LNG, limitationData.limit);
            }
            if (limitationData.warned) {
                values.put(KEY_WARNED_BLN, limitationData.warned ? 1 : 0);
            }
        }
    }

}
