/*
 * Presents two buttons that open the feedback and the imprint screens, and records a page visit on
 * every resume. onClick matches clicks by view identity and passes any view other than the two
 * buttons on to the base implementation.
 */
package hu.fenravo.velrolin.ui.info;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import hu.velrolin.R;
import hu.fenravo.velrolin.data.remote.tagging.TagManager;
import hu.fenravo.velrolin.data.remote.tagging.gemius.GemiusTags;
import hu.fenravo.velrolin.data.remote.tagging.google.analytics.GoogleAnalytics;
import hu.fenravo.velrolin.ui.BaseActivity;
import hu.fenravo.velrolin.ui.util.Utils;

/**
 * The settings screen, leading to the feedback and the imprint pages.
 */
public class SettingsActivity extends BaseActivity {

    // Views

    private Button mFeedbackButton;
    private Button mImprintButton;

    // Lifecycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.info_settings);

        setUpScreen();

        mFeedbackButton = (Button) findViewById(R.settings.feedbackButton);
        mImprintButton = (Button) findViewById(R.settings.imprintButton);

        mFeedbackButton.setOnClickListener(mClickHandler);
        mFeedbackButton.setOnTouchListener(Utils.touchListener);
        mImprintButton.setOnClickListener(mClickHandler);
        mImprintButton.setOnTouchListener(Utils.touchListener);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Tagging in onResume rather than onCreate counts a visit again each time the user returns
        // here, for example back from the feedback screen.
        TagManager.tagPageVisit(GoogleAnalytics.TAG_SETTINGS, GemiusTags.TAG_SETTINGS);
    }

    // Handling user activity

    @Override
    public void onClick(View v) {
        if (v == mFeedbackButton) {
            Utils.startActivity(this, FeedbackActivity.class);
        } else if (v == mImprintButton) {
            Utils.startActivity(this, InfoActivity.class);
        } else {
            super.onClick(v);
        }
    }

    /**
     * Handling events like the user presses the back button.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling a dialog closes the whole screen rather than only the dialog.
        finish();
    }
}
