/*
 * A splash screen that makes the app run in Hungarian and then opens HighlightedCategoriesActivity
 * after three seconds. If the default language is not "hu", it sets the process default and the
 * resource configuration to hu_HU, finishes and restarts itself with the same intent, so the new
 * instance takes the Hungarian branch. The delayed message is posted in onResume and removed in
 * onPause, so leaving the screen restarts the three-second wait on return. Keys are swallowed and
 * no options menu is shown.
 */
package hu.fenravo.velrolin.ui;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;

import hu.velrolin.R;
import hu.fenravo.velrolin.ui.category.highlighted.HighlightedCategoriesActivity;
import hu.fenravo.velrolin.ui.util.Utils;

import java.util.Locale;

public class LaunchActivity extends BaseActivity {

    /**
     * Holds the activity until onDestroy clears it; messages after that are reported as handled
     * and ignored.
     */
    private static class SplashCallback implements Handler.Callback {

        protected LaunchActivity mActivity;

        public SplashCallback(LaunchActivity activity) {
            mActivity = activity;
        }

        public void cleanUp() {
            mActivity = null;
        }

        @Override
        public boolean handleMessage(Message msg) {
            return mActivity == null ? true : mActivity.handleMessage(msg);
        }

    }

    private SplashCallback mSplashCallback;
    private Handler mSplashHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Locale defaultLocale = Locale.getDefault();
        if (defaultLocale.getLanguage().toLowerCase().equals("hu")) {
            setContentView(R.layout.main);
            mSplashCallback = new SplashCallback(this);
            mSplashHandler = new Handler(mSplashCallback);
        } else {
            final Locale hu = new Locale("hu", "HU");
            Locale.setDefault(hu);
            Configuration conf = new Configuration();
            conf.locale = hu;
            getResources().updateConfiguration(conf, null);
            // The restarted instance reads the hu default just set and shows the splash layout.
            finish();
            startActivity(getIntent());
        }
    }

    protected void onResume() {
        super.onResume();
        // Posts message 0 three seconds (3000 ms) from now; onPause removes it if the screen is
        // left first.
        mSplashHandler.sendEmptyMessageDelayed(0, 3000L);
    }

    @Override
    protected void onPause() {
        if (mSplashHandler != null)
            mSplashHandler.removeMessages(0);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mSplashCallback != null) {
            mSplashCallback.cleanUp();
            mSplashCallback = null;
            mSplashHandler = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes every key, including Back, so the splash cannot be left by hand.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning false keeps any options menu from showing.
        return false;
    }

    public boolean handleMessage(Message msg) {
        // The isFinishing check keeps a late message from starting the next screen a second time.
        if (!isFinishing()) {
            finish();
            Utils.startActivity(this, HighlightedCategoriesActivity.class);
        }
        return true;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling just closes the splash.
        finish();
    }

}
