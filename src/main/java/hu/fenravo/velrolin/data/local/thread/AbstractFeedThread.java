/*
 * Base for background workers. run() calls the subclass's process() on the new thread, and
 * subclasses report back by sending a message with processDataMessageId through the handler given
 * at construction.
 */
package hu.fenravo.velrolin.data.local.thread;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

public abstract class AbstractFeedThread extends Thread implements Runnable {

    protected Activity activity;
    protected Context context;
    
    protected Handler handler;
    
    protected int processDataMessageId;

    public AbstractFeedThread(Handler handler, int processDataMessageId, Activity activity) {
        this.handler = handler;
        this.processDataMessageId = processDataMessageId;
        this.activity = activity;
        // The application context is taken once here, so activity must be non-null when the thread
        // is built.
        this.context = this.activity.getApplicationContext();
    }

    @Override
    public void run() {
        process();
    }
    
    protected abstract void process();

}
