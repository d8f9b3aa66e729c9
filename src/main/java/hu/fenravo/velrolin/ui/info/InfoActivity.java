/*
 * Shows an imprint page in a WebView: it reads an HTML template from a raw resource, fills in the
 * app's version name with String.format and loads the result. The version name is cached in
 * mVersionName, and onResume rebuilds the page only while that field is null or empty.
 */
package hu.fenravo.velrolin.ui.info;

import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import hu.velrolin.R;
import hu.fenravo.velrolin.data.remote.tagging.TagManager;
import hu.fenravo.velrolin.data.remote.tagging.gemius.GemiusTags;
import hu.fenravo.velrolin.data.remote.tagging.google.analytics.GoogleAnalytics;
import hu.fenravo.velrolin.ui.BaseActivity;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The information page.
 */
public class InfoActivity extends BaseActivity {

    private final static String TAG = "Velrolin.hu-" + InfoActivity.class.getSimpleName();

    // Views

    private WebView mContentView;

    // Variables

    private String mVersionName;

    // Lifecycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.info_imprint);

        setUpScreen();

        mContentView = (WebView) findViewById(R.info.content);

        fillContent();
    }

    @Override
    protected void onResume() {
        super.onResume();

        TagManager.tagPageVisit(GoogleAnalytics.TAG_IMPRINT, GemiusTags.TAG_IMPRINT);

        // fillContent stores a value in both branches, so this reruns only when the package
        // reports a null or empty version name.
        if (TextUtils.isEmpty(mVersionName)) {
            fillContent();
        }
    }

    // View filling

    private void fillContent() {

        String versionName;

        try {
            final PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pinfo.versionName;
            mVersionName = versionName;
        } catch (Exception ex) {
            // The placeholder is also cached, so a failed lookup is not retried on later resumes.
            versionName = "(N/A)";
            mVersionName = versionName;

            Log.e(TAG, "Can not get the version number because of an exception", ex);

        }

        String content = readRawTextFile(R.raw.impresszum);

        // The template is a format string whose first specifier takes the version name, so any
        // literal percent sign in it must be written as %%.
        content = String.format(content, versionName);

        mContentView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
    }

    private String readRawTextFile(int id) {

        final InputStream inputStream = getResources().openRawResource(id);

        final BufferedInputStream bis = new BufferedInputStream(inputStream);
        final ByteArrayOutputStream out = new ByteArrayOutputStream();

        int amount;
        byte[] buff = new byte[32 * 1024];

        try {

            amount = bis.read(buff, 0, buff.length);
            // read returns -1 at the end of the stream; on an exception the loop stops and
            // whatever was copied so far is still returned.
            while (amount > -1) {
                out.write(buff, 0, amount);

                amount = bis.read(buff, 0, buff.length);
            }

            out.flush();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Bytes are decoded with the platform default charset.
        final String s = new String(out.toByteArray());

        try {
            bis.close();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return s;
    }

    // Handling user actions

    @Override
    public void onCancel(DialogInterface dialog) {
        finish();
    }

}
