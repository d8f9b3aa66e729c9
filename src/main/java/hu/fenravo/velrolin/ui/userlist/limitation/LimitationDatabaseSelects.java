/*
 * SQL strings for the limitations table; the full list is ordered by minPrice ascending, and the
 * id forms bind _id as the only parameter.
 */
package hu.fenravo.velrolin.ui.userlist.limitation;

public class LimitationDatabaseSelects {
    public static final String selectAllItem = "SELECT * FROM limitations ORDER BY minPrice";

    public static final String updateItemById = "UPDATE * FROM limitations WHERE _id = ?";

    public static final String deleteItemById = "DELETE FROM limitations WHERE _id = ?";

    public static final String selectItemById = "SELECT * FROM limitations WHERE _id = ?";
}
