/*
 * Prepares a WebView to show one ad zone. The view starts with zero height, stores the zone
 * identifier as its tag, has JavaScript and plugins enabled, and gets the client that later reads
 * the tag and resizes the view.
 */
package hu.fenravo.velrolin.data.remote.advertisement.adverticum;

import android.annotation.SuppressLint;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

public class AdverticumUtils {
    public static final String ZONE_CATEGORIES = "ADVERTICUM_ZONE_ID";  

    public static final String URL = "http://www.adhost.example/ads/goa3.html";

    @SuppressLint("SetJavaScriptEnabled")
    public static void setupWebView(WebView webview, AdverticumWebViewClient webViewClient, String zone){
        // A height of 0 keeps the view collapsed until the client sets a height from the ad
        // callback.
        webview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0));
        
        // The client casts this tag to String in both of its callbacks, so it has to be set before
        // any page loads.
        webview.setTag(zone);

        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginsEnabled(true);

        webview.setFocusable(false);
        webview.setFocusableInTouchMode(false);
        
        webview.setWebViewClient(webViewClient);
    }
}
