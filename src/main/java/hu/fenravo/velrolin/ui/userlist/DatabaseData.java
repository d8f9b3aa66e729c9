package hu.fenravo.velrolin.ui.userlist;

/**
 * Wrapper class for the items which needs to be inserted to the database.
 */
public class DatabaseData {
    // the ID of the item
    public String id; 
    // the URL of the item
    public String url; 
    // the URL of the image for the item
    public String imageUrl; 
    // the name / title of the item
    public String name; 
    // the price of the item, -1 if unknown
    public int minPrice = -1; 
    // some content, eg. a JSON string
    public String content; 
    // the timestamp
    public long timestamp; 
    // whether the user was already warned about this item
    public boolean warned; 
}
