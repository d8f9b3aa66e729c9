/*
 * Collects an e-mail address and a message, checks that neither is empty, and sends them on a
 * background SendFeedbackThread. The thread reports back through a Handler created on the UI
 * thread and tagged with MESSAGE_FEEDBACK. handleMessage turns that reply into a success or
 * failure toast, and clears both fields only on success. Empty input never starts a thread and
 * opens an error dialog instead.
 */
package hu.fenravo.velrolin.ui.info;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import hu.velrolin.R;
import hu.fenravo.velrolin.data.remote.tagging.TagManager;
import hu.fenravo.velrolin.data.remote.tagging.gemius.GemiusTags;
import hu.fenravo.velrolin.data.remote.tagging.google.analytics.GoogleAnalytics;
import hu.fenravo.velrolin.data.remote.thread.SendFeedbackThread;
import hu.fenravo.velrolin.ui.BaseActivity;
import hu.fenravo.velrolin.ui.util.Utils;

/**
 * Sends the user's feedback with an e-mail address.
 */
public class FeedbackActivity extends BaseActivity {

    /**
     * The what code the send thread is given and handleMessage matches; other codes fall through
     * to the base class.
     */
    private static final int MESSAGE_FEEDBACK = 0;

    // Views

    private Button mSendButton;
    private EditText mEmailField;
    private EditText mMessageField;

    // Handlers

    private Handler mFeedbackHandler;

    // Lifecycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.info_feedback);

        setUpScreen();

        mSendButton = (Button) findViewById(R.feedback.sendButton);
        mEmailField = (EditText) findViewById(R.feedback.emailField);
        mMessageField = (EditText) findViewById(R.feedback.messageField);

        mSendButton.setOnClickListener(mClickHandler);
        mSendButton.setOnTouchListener(Utils.touchListener);

        // Created here on the UI thread's looper, so the reply posted by the background thread is
        // handled on the UI thread, where views may be touched.
        mFeedbackHandler = new Handler(mCallbackListener);

        // Keeps the scrolling parent from stealing touches from the multiline message field until the touch ends
        mMessageField.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (v.getId() == R.feedback.messageField) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    // Masking strips the pointer index bits, so the comparison with ACTION_UP also
                    // holds when several pointers are down.
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                    default:
                    }
                }

                // Handle edittext's touch listener
                return false;
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        TagManager.tagPageVisit(GoogleAnalytics.TAG_FEEDBACK, GemiusTags.TAG_FEEDBACK);
    }

    // Handling user activity

    @Override
    public void onClick(View v) {
        if (v == mSendButton) {

            final String emailText = mEmailField.getText().toString();
            final String messageText = mMessageField.getText().toString();

            // The e-mail is checked first, so when both fields are empty only the e-mail error is
            // shown.
            if (TextUtils.isEmpty(emailText)) {
                showErrorDialog(R.string.feedbackErrorEmptyEmailText);

            } else if (TextUtils.isEmpty(messageText)) {
                showErrorDialog(R.string.feedbackErrorEmptyMessageText);

            } else {
                final SendFeedbackThread sendThread = new SendFeedbackThread(mFeedbackHandler, MESSAGE_FEEDBACK,
                        emailText, messageText);
                // As a daemon the thread does not keep the process alive, and it runs one step
                // below normal priority, 5 minus 1 giving 4.
                sendThread.setDaemon(true);
                sendThread.setPriority(Thread.NORM_PRIORITY - 1);

                sendThread.start();
            }

        } else {
            super.onClick(v);
        }
    }

    // Error feedback to the user

    private void showErrorDialog(int errorText) {
        // A null listener on the OK button means tapping it just dismisses the dialog.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.feedbackTitleText);
        dialog.setMessage(errorText);
        dialog.setPositiveButton(android.R.string.ok, null);
        dialog.show();
    }

    // Handling messages from the data backend

    @Override
    public boolean handleMessage(Message msg) {
        boolean handled = true;

        if (msg.what == MESSAGE_FEEDBACK) {

            // A null result is treated the same as false and gives the failure toast.
            final Boolean result = (Boolean) msg.obj;

            if (result != null && result.booleanValue()) {

                // Text stays in the fields after a failure so the user can send again without
                // retyping.
                mEmailField.setText("");
                mMessageField.setText("");

                Toast.makeText(this, R.string.feedbackSuccessfullySentText, Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(this, R.string.feedbackFailedSentText, Toast.LENGTH_SHORT).show();
            }

        } else {
            handled = super.handleMessage(msg);
        }
        return handled;
    }

    /**
     * Handling events like the user presses the back button.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        finish();
    }

}
