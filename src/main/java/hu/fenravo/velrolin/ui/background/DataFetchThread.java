/*
 * Background thread that fills one user list's database from remote JSON feeds, working through an
 * AbstractDatabaseHelper. The supplied DatabaseData picks the mode: ready content is stored
 * directly, a URL is fetched and then stored, and otherwise every stored row's URL is fetched and
 * stored again. Storing inserts the record and caches each image link found in its content.
 * Afterwards the helper is closed and the optional finish listener is called on this thread. fetch
 * and store share work only through the mData fields.
 */
package hu.fenravo.velrolin.ui.background;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import hu.fenravo.velrolin.data.remote.feed.Feed;
import hu.fenravo.velrolin.ui.userlist.AbstractDatabaseHelper;
import hu.fenravo.velrolin.ui.userlist.DatabaseData;
import hu.fenravo.velrolin.ui.util.Utils;
import hu.fenravo.velrolin.ui.util.image.ImageUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DataFetchThread extends Thread {
    private static final String TAG = "Velrolin.hu-" + DataFetchThread.class.getSimpleName();
    /**
     * Owned by the thread. run closes it and sets it to null at the end, so an instance does its
     * work only once.
     */
    private AbstractDatabaseHelper mHelper;
    private DatabaseData mData;
    private OnProgressFinishedListener mOnProgressFinishedListener;

    public DataFetchThread(AbstractDatabaseHelper helper, DatabaseData data) {
        super();

        mHelper = helper;
        if (data != null) {
            mData = data;
        }
    }

    @Override
    public void run() {
        // Initialize
        synchronized (mHelper.getLockableObject()) {
            // All three branches run under the helper's lock, network fetches included. The
            // synchronized blocks in the called methods re-enter the same monitor, since Java
            // monitors are reentrant.
            if (mData != null && !TextUtils.isEmpty(mData.content)) {
                store();
            } else if (mData != null && !TextUtils.isEmpty(mData.url)) {
                // Fetch the data from URL
                fetch();
                store();
            } else {
                if (mData == null) {
                    // With no data passed in, one blank record from the helper is reused for every
                    // row in the refresh loop.
                    mData = mHelper.getNewDatabaseData();
                }

                ArrayList<String> idList = new ArrayList<String>();
                // IDs are collected and the cursor closed before any fetch, so no cursor stays
                // open across network calls.
                readIdsFromDb(idList);
                updateDbForEachItem(idList);
            }
        }

        // Destroy
        mHelper.close();
        // The listener below is called after the lock has been released and the helper closed.
        mHelper = null;

        // Finish it
        if (mOnProgressFinishedListener != null) {
            mOnProgressFinishedListener.onProgressFinished();
        }
    }

	/* PRIVATE METHODS */

    private void readIdsFromDb(ArrayList<String> idList) {
        synchronized (mHelper.getLockableObject()) {
            Cursor cursor = mHelper.selectAllItem();
            if (cursor != null && cursor.moveToFirst()) {
                // Determine columns
                int idIndex = cursor.getColumnIndex(AbstractDatabaseHelper.KEY_ID_STR);

                // Read all and fill the list
                do {
                    // A missing ID column gives -1, so the list stays empty and the refresh does
                    // nothing.
                    if (idIndex > -1) {
                        idList.add(cursor.getString(idIndex));
                    }
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void updateDbForEachItem(ArrayList<String> idList) {
        // Iterate over them and update these DB items
        int length = idList.size();
        for (int i = 0; i < length; ++i) {
            String id = idList.get(i);
            // Cleared for each ID, so a row that has vanished since readIdsFromDb does not reuse
            // the previous item's URL and store its content again.
            mData.id = null;
            mData.url = null;
            synchronized (mHelper.getLockableObject()) {
                Cursor urlCursor = mHelper.selectItemById(id);
                if (urlCursor != null && urlCursor.moveToFirst()) {
                    int idIndex = urlCursor.getColumnIndex(AbstractDatabaseHelper.KEY_ID_STR);
                    int urlIndex = urlCursor.getColumnIndex(AbstractDatabaseHelper.KEY_URL_STR);

                    // If more than one row matches the ID, the last one wins.
                    do {
                        mData.id = urlCursor.getString(idIndex);
                        mData.url = urlCursor.getString(urlIndex);
                    } while (urlCursor.moveToNext());
                }
                if (urlCursor != null) {
                    urlCursor.close();
                }
            }

            // Check whether the URL is not empty then fetch
            if (!TextUtils.isEmpty(mData.url)) {
                // Fetch the data
                fetch();
                // Store them
                store();
            }
        }
    }

    private void fetch() {
        HttpClient httpClient = new DefaultHttpClient();
        String url = mData.url;
        if (url != null && !url.endsWith("/")) {
            url = url + '/';
        }
        String urlAPI = url + Feed.JSON_FORMAT;

        try {
            HttpGet request = new HttpGet(urlAPI);
            // Each call uses a new client, and the finally block shuts down its connection manager
            // whatever the outcome.
            HttpResponse response = httpClient.execute(request);
            // An error status is failed like a broken request, so its page is not stored.
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                throw new IOException("Unexpected status: " + response.getStatusLine());
            }
            BufferedInputStream is = new BufferedInputStream(response.getEntity().getContent());
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                // Reads in 32 KB chunks until read returns -1.
                byte[] buffer = new byte[32768];
                int readLength = -1;
                readLength = is.read(buffer, 0, 32768);
                while (readLength > -1) {
                    baos.write(buffer, 0, readLength);
                    readLength = is.read(buffer, 0, 32768);
                }
                baos.flush();
            } catch (Exception e) {
                // Read errors are only printed. The bytes read so far are dropped, so store writes
                // nothing.
                e.printStackTrace();
                baos.reset();
            }
            // Decoded with the platform default charset. An empty body gives an empty string,
            // which store treats as nothing to save.
            mData.content = new String(baos.toByteArray());
        } catch (ClientProtocolException e) {
            Log.e(TAG, "Client error while executing request details", e);
            // Every failure path sets content to null, so the store that follows writes nothing
            // and cannot insert content left over from an earlier row.
            mData.content = null;
        } catch (IOException e) {
            Log.e(TAG, "IO error while executing request details", e);
            mData.content = null;
        } catch (Exception e) {
            Log.e(TAG, "Error while executing request details", e);
            mData.content = null;
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    private void store() {
        // Null or empty content means the fetch failed or returned nothing, so neither the
        // database nor the image cache is touched.
        if (!TextUtils.isEmpty(mData.content)) {
            // Store it in DB
            synchronized (mHelper.getLockableObject()) {
                mHelper.insert(mData);
            }

            // Pull out all the images and store them
            ArrayList<String> allImageLinkList = Utils.pullLinks(mData.content);
            for (String link : allImageLinkList) {
                if (isImage(link)) {
                    // The cache key is the decimal String.hashCode of the link, which can be
                    // negative and then has a leading minus sign.
                    String linkHash = String.valueOf(link.hashCode());
                    ImageUtils.cacheImage(link, linkHash);
                }
            }
        }
    }

    private boolean isImage(String link) {
        // Case-sensitive test on the end of the whole link, so ".PNG", or a link with a query
        // string after the extension, is not cached.
        return link.endsWith(".png") || link.endsWith(".jpg") || link.endsWith(".gif") || link.endsWith(".jpeg");
    }

    /* GETTER / SETTER */

    public OnProgressFinishedListener getOnProgressFinishedListener() {
        return mOnProgressFinishedListener;
    }

    public void setOnProgressFinishedListener(OnProgressFinishedListener onProgressFinishedListener) {
        this.mOnProgressFinishedListener = onProgressFinishedListener;
    }

    /* LOCAL INTERFACES */

    public static interface OnProgressFinishedListener {
        public void onProgressFinished();
    }
}
