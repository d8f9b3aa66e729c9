/*
 * Does the same read as DatabaseThread, but also takes a price limit and a warned flag from each
 * row and builds LimitationDatabaseData items. The query and the whole cursor walk run while
 * holding the helper's lock object. Any other code that synchronizes on that object waits until
 * the read is finished. After the lock is released, the helper is closed and cleared, and the list
 * is posted to the handler under processDataMessageId.
 */
package hu.fenravo.velrolin.data.local.thread;

import android.app.Activity;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import hu.fenravo.velrolin.ui.userlist.AbstractDatabaseHelper;
import hu.fenravo.velrolin.ui.userlist.limitation.LimitationDatabaseData;
import hu.fenravo.velrolin.ui.userlist.limitation.LimitationDatabaseHelper;

import java.util.ArrayList;

public class PriceObserverThread extends AbstractFeedThread {

    private AbstractDatabaseHelper mHelper;
    
    public PriceObserverThread(Handler handler, int processDataMessageId, Activity activity, AbstractDatabaseHelper helper) {
        super(handler, processDataMessageId, activity);
        mHelper = helper;
    }

    @Override
    protected void process() {
        // Objects to send back
        ArrayList<LimitationDatabaseData> items = new ArrayList<LimitationDatabaseData>();
        // The lock covers only the query and the cursor iteration. Closing the helper and sending
        // the message happen outside it.
        synchronized(mHelper.getLockableObject()){
            Cursor c = mHelper.selectAllItem();

            if(c != null && c.moveToFirst()){

                int indexId = c.getColumnIndex(AbstractDatabaseHelper.KEY_ID_STR);
                int indexUrl = c.getColumnIndex(AbstractDatabaseHelper.KEY_URL_STR);
                int indexImageUrl = c.getColumnIndex(AbstractDatabaseHelper.KEY_IMAGE_URL_STR);
                int indexName = c.getColumnIndex(AbstractDatabaseHelper.KEY_NAME_STR);
                int indexMinPrice = c.getColumnIndex(AbstractDatabaseHelper.KEY_MIN_PRICE_INT);
                int indexDetails = c.getColumnIndex(AbstractDatabaseHelper.KEY_DETAILS_STR);
                // These two columns are keyed by LimitationDatabaseHelper constants, while the
                // cursor comes through the AbstractDatabaseHelper type. If the helper's query
                // lacks them, the indexes are -1 and the defaults below stay.
                int indexLimitation = c.getColumnIndex(LimitationDatabaseHelper.KEY_LIMIT_LNG);
                int indexWarned = c.getColumnIndex(LimitationDatabaseHelper.KEY_WARNED_BLN);
                
                do {
                    String id = null, url = null, imageUrl = null, name = null, content = null;
                    int minPrice = -1;
                    // Defaults used when a column is missing: limit 0 and warned false, alongside
                    // minPrice -1 and null strings.
                    long limit = 0;
                    boolean warned = false;
                    
                    if(indexId > -1){
                        id = c.getString(indexId);
                    }
                    if(indexUrl > -1){
                        url = c.getString(indexUrl);
                    }
                    if(indexImageUrl > -1){
                        imageUrl = c.getString(indexImageUrl);
                    }
                    if(indexName > -1){
                        name = c.getString(indexName);
                    }
                    if(indexMinPrice > -1){
                        minPrice = c.getInt(indexMinPrice);
                    }
                    if(indexDetails > -1){
                        content = c.getString(indexDetails);
                    }
                    
                    if(indexLimitation > -1){
                        limit = c.getLong(indexLimitation);
                    }
                    if(indexWarned > -1){
                        // The flag is stored as an integer, and only exactly 1 counts as warned;
                        // 0, 2 or -1 all read as false.
                        warned = (c.getInt(indexWarned) == 1) ? true : false;
                    }

                    // Rows without a name are skipped, exactly as in DatabaseThread.
                    if(name != null){                    
                        LimitationDatabaseData item = new LimitationDatabaseData();
                        
                        item.id = id;
                        item.url = url;
                        item.imageUrl = imageUrl;
                        item.name = name;
                        item.minPrice = minPrice;
                        item.content = content;
                        
                        item.limit = limit;
                        item.warned = warned;
                        
                        items.add(item);
                    }
                } while (c.moveToNext());
            }
            if(c != null){
                c.close();
            }
            
        }
        
        // Runs after the synchronized block has ended, so closing the helper does not hold the
        // lock.
        mHelper.close();
        mHelper = null;
        
        // One message per run, carrying an empty list when no named rows were read.
        handler.sendMessage(Message.obtain(handler, processDataMessageId, items));
    }
}
