/*
 * Base thread that downloads one feed URL with an HTTP GET, reads the whole body into memory,
 * decodes it as UTF-8 and passes the text with the URL to the subclass's processResult.
 * processResult always runs, on this background thread, even after a failure. The result is null
 * when the request or decoding fails, and an empty string when reading fails partway. Subclasses
 * use handler and processDataMessageId to post parsed data back.
 */
package hu.fenravo.velrolin.data.remote.thread;

import android.os.Handler;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public abstract class AbstractFeedThread extends Thread implements
        Runnable {
    protected Handler handler;
    protected int processDataMessageId;
    private String feedUrl;

    public AbstractFeedThread(Handler handler, int processDataMessageId, String feedUrl) {
        this.handler = handler;
        this.processDataMessageId = processDataMessageId;
        this.feedUrl = feedUrl;
    }

    @Override
    public void run() {
        String result = null;
        try {
            HttpGet httpGet = new HttpGet(this.feedUrl);
            httpGet.setHeader("Content-Type", "application/json;charset=utf-8");

            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response = httpclient.execute(httpGet);

            BufferedInputStream bis = new BufferedInputStream(response.getEntity()
                    .getContent(), 32768);
            ByteArrayOutputStream buffer = new ByteArrayOutputStream(32768);
            try {
                byte[] b = new byte[32768];
                // Reads up to 32768 bytes at a time until read returns -1; a 70000-byte body needs
                // at least three reads.
                for (int read = bis.read(b, 0, 32768); read > -1; read = bis.read(b, 0, 32768)) {
                    buffer.write(b, 0, read);
                }
                buffer.flush();
            } catch (Exception e) {
                e.printStackTrace();
                // A read error drops the bytes read so far, so no partial feed is processed.
                buffer.reset();
            }

            // After a failed read, the reset buffer decodes to an empty string.
            result = new String(buffer.toByteArray(), "UTF-8");

            Log.i("FEED", this.feedUrl);
            Log.i("FEED", result);

            bis.close();
            buffer.close();
        } catch (Exception e) {
            Log.e(this.getClass().getName(), e.getMessage(), e);
        }
        // Outside the try so subclasses are always called; result is still null if the request
        // failed before decoding.
        this.processResult(result, this.feedUrl);
    }

    protected abstract void processResult(String result, String url);

}
