/*
 * Shows the URL from the launching intent's data in a WebView, with the title from EXTRA_TITLE
 * above it and back/forward buttons that follow the WebView history. Links clicked inside the page
 * load in the same WebView, and each page start refreshes the button states. Resuming tags an
 * offer page visit.
 */
package hu.fenravo.velrolin.ui.details;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import hu.velrolin.R;
import hu.fenravo.velrolin.data.remote.tagging.TagManager;
import hu.fenravo.velrolin.data.remote.tagging.gemius.GemiusTags;
import hu.fenravo.velrolin.data.remote.tagging.google.analytics.GoogleAnalytics;
import hu.fenravo.velrolin.ui.BaseActivity;
import hu.fenravo.velrolin.ui.util.Utils;

@SuppressLint("SetJavaScriptEnabled")
public class BrowserActivity extends BaseActivity implements View.OnClickListener{
	public static final String EXTRA_TITLE = "BrowserActivity_EXTRA_TITLE";
	
	private WebView webView = null;
	private TextView titleView = null;
	private ImageButton backButton = null;
	private ImageButton forwardButton = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browser);
		
		setUpScreen();
		
		titleView = (TextView) findViewById(R.id.titleText);
		backButton = (ImageButton) findViewById(R.browser.back);
		forwardButton = (ImageButton) findViewById(R.browser.forward);
		webView = (WebView) findViewById(R.browser.webview);
		
		findViewById(R.browser.back).setOnClickListener(this);
		findViewById(R.browser.back).setOnTouchListener(Utils.touchListener);
		findViewById(R.browser.forward).setOnClickListener(this);
		findViewById(R.browser.forward).setOnTouchListener(Utils.touchListener);
		
		// JavaScript, plugins, the app cache and pinch or built-in zoom are enabled before
		// update() starts loading.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		
		String title = getIntent().getStringExtra(EXTRA_TITLE);
		titleView.setText(title);
		update();
	}//onCreate
	
	@Override
	protected void onResume() {
		super.onResume();
    	TagManager.tagPageVisit(GoogleAnalytics.TAG_OFFER, GemiusTags.TAG_OFFER);
	}//onResume
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Does nothing when the intent carries no data URI, leaving an empty WebView.
	 */
	private void update() {
		Uri uri = getIntent().getData();
		if(uri != null) {
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					setButtonsState();
				}//onPageStarted

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Loading the URL here and returning true keeps every navigation inside this
					// WebView instead of handing it to another app.
					view.loadUrl(url);
				    return true;
				}//shouldOverrideUrlLoading
				
                @Override
                public void onReceivedHttpAuthRequest(WebView view,
                        HttpAuthHandler handler, String host, String realm) {
                            handler.proceed("<username>", "<password>");
                        }
			});
 			webView.loadUrl(uri.toString());
		}//if
	}//update

	@Override
	public void onClick(View v) {
		if(v.getId() == R.browser.back) {
			webView.goBack();
			setButtonsState();
		} else if(v.getId() == R.browser.forward) {
			webView.goForward();
			setButtonsState();
		} else {
			// Ids other than back and forward are left to BaseActivity's handler.
			super.onClick(v);
		}
	}//onClick
	
	/**
	 * ImageView.setAlpha(int) is deprecated, hence the suppression; 255 is fully opaque and 128
	 * about half, marking a button as unavailable.
	 */
	@SuppressWarnings("deprecation")
	private void setButtonsState() {
		if(webView.canGoBack()) {
			backButton.setEnabled(true);
			backButton.setAlpha(255);
		} else {
			backButton.setEnabled(false);
			backButton.setAlpha(128);
		}//if...else
		
		if(webView.canGoForward()) {
			forwardButton.setEnabled(true);
			forwardButton.setAlpha(255);
		} else {
			forwardButton.setEnabled(false);
			forwardButton.setAlpha(128);
		}//if...else
	}//setButtonsState

	@Override
	public void onCancel(DialogInterface dialog) {
		this.finish();
	}

}//class
