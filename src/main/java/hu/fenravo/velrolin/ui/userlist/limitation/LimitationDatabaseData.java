/*
 * Saved item that also carries a price limit, held as a long.
 */
package hu.fenravo.velrolin.ui.userlist.limitation;

import hu.fenravo.velrolin.ui.userlist.DatabaseData;

public class LimitationDatabaseData extends DatabaseData {
    /** Korlát érték. */
    public long limit;
}
