/*
 * Posts a feedback form of email, subject and message to the feedback endpoint on its own thread
 * and reports the outcome to the handler as a Boolean. Unlike the feed threads, it does its own
 * HTTP work: it reads the body to the end and counts an empty body as success. Every failure, from
 * building the form to reading the response, is logged and leaves the result false, and the
 * message is always sent.
 */
package hu.fenravo.velrolin.data.remote.thread;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import hu.fenravo.velrolin.data.remote.feed.Feed;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class SendFeedbackThread extends Thread implements Runnable {

    protected Handler handler;
    protected int processDataMessageId;

    private String mEmailText;
    private String mSubjectText;
    private String mMessageText;

    public SendFeedbackThread(Handler handler, int processDataMessageId, String emailText, String messageText) {
        super();
        this.handler = handler;
        this.processDataMessageId = processDataMessageId;
        this.mEmailText = emailText;
        this.mMessageText = messageText;
        // The subject is always the default from Feed; the constructor offers no way to set it.
        this.mSubjectText = Feed.FEEDBACK_SUBJECT_DEFAULT;
    }

    @Override
    public void run() {
        HttpClient httpclient = new DefaultHttpClient();
        boolean status = false;

        try {
            HttpPost httppost = new HttpPost(Feed.FEEDBACK);
            httppost.setEntity(new UrlEncodedFormEntity(getParameters(), "UTF-8"));

            HttpResponse response = httpclient.execute(httppost);

            // The stream buffer, the output buffer and the read chunk are all 32768 bytes; the
            // loop copies until read returns -1, so a response of any length is read in full.
            BufferedInputStream bis = new BufferedInputStream(response.getEntity().getContent(), 32768);
            ByteArrayOutputStream baos = new ByteArrayOutputStream(32768);

            try {
                byte[] buffer = new byte[32768];
                int count = bis.read(buffer, 0, buffer.length);
                while (count > -1) {
                    baos.write(buffer, 0, count);
                    count = bis.read(buffer, 0, buffer.length);
                }

                baos.flush();
            } catch (Exception e) {
                e.printStackTrace();
                // A read error fails the send; its empty buffer would read as accepted.
                throw e;
            }

            // Bytes are decoded with the platform default charset.
            String responseString = new String(baos.toByteArray());

            // An empty response means the feedback was accepted
            status = TextUtils.isEmpty(responseString);

            bis.close();
            baos.close();
        } catch (Exception e) {
            Log.e(getClass().getName(), e.getMessage(), e);
        } finally {
            // Shutting down the connection manager in finally releases the connection whether the
            // request succeeded or threw.
            httpclient.getConnectionManager().shutdown();
        }

        handler.sendMessage(Message.obtain(handler, processDataMessageId, status));
    }

    /**
     * Parameter names come from Feed; run encodes the form as UTF-8.
     */
    private ArrayList<NameValuePair> getParameters() {
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();

        parameters.add(new BasicNameValuePair(Feed.FEEDBACK_EMAIL, mEmailText));
        parameters.add(new BasicNameValuePair(Feed.FEEDBACK_SUBJECT, mSubjectText));
        parameters.add(new BasicNameValuePair(Feed.FEEDBACK_MESSAGE, mMessageText));

        return parameters;
    }

}
