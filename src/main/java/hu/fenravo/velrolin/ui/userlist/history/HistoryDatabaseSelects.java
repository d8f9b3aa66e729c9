/*
 * SQL strings for the history table; the full list is newest first by timestamp, and the id forms
 * bind _id as the single parameter.
 */
package hu.fenravo.velrolin.ui.userlist.history;

public class HistoryDatabaseSelects {
    public static final String selectAllItem = "SELECT * FROM history ORDER BY timestamp DESC";

    public static final String updateItemById = "UPDATE * FROM history WHERE _id = ?";

    public static final String deleteItemById = "DELETE FROM history WHERE _id = ?";

    public static final String selectItemById = "SELECT * FROM history WHERE _id = ?";
}
