/*
 * Binds the history table to the generic helper. The fixed file name, version and threshold go to
 * the base constructor, the id and full-list queries come from HistoryDatabaseSelects, and
 * onCreate builds the table. All instances share one static lock, so UserListManager serializes
 * history access even across separately constructed helpers.
 */
package hu.fenravo.velrolin.ui.userlist.history;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import hu.fenravo.velrolin.ui.userlist.AbstractDatabaseHelper;

public class HistoryDatabaseHelper extends AbstractDatabaseHelper {

    // Publikus táblanév
    public static final String TABLE_NAME = "history";

    private static final int THRESHOLD = 20;

    // Adatbázis-fájl azonosító
    private static final String DATABASE_FILE = "hdatabase.db";

    // Adatbázis-verzió
    private static final int DATABASE_VERSION = 1;

    private static Object LOCK_OBJECT = new Object();

    /**
     * Rows are keyed by a text _id; timestamp feeds the newest-first ordering of the full list.
     */
    private static final String CREATE_SQL = "CREATE TABLE history (_id text PRIMARY KEY, url text, imageUrl text, name text, minPrice numeric, details text, timestamp long)";

    public HistoryDatabaseHelper(Context context) {
        super(context, DATABASE_FILE, TABLE_NAME, DATABASE_VERSION, THRESHOLD);
    }

    @Override
    public boolean isAvailable(String id) {
        //Kezdetben minden elérhető.
        return true;
    }

    @Override
    public Cursor selectAllItem() {
        return rawQuery(HistoryDatabaseSelects.selectAllItem, null);
    }

    @Override
    public Cursor selectItemById(String itemId) {
        return rawQuery(HistoryDatabaseSelects.selectItemById, new String[] { itemId });
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(String.format(CREATE_SQL, TABLE_NAME));
    }

    @Override
    public Object getLockableObject() {
        return LOCK_OBJECT;
    }

}
