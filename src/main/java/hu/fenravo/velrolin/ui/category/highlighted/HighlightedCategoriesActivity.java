/*
 * Shows a grid of fifteen category buttons, and also checks once per process whether a newer app
 * version exists. Fourteen buttons map through CATEGORY_MAP to a category listing URL that opens
 * in SearchListActivity; the fifteenth opens AllCategoriesActivity. A single listener object,
 * attached in onCreate and detached in onDestroy, sends clicks back to launchSelectedFunction when
 * a connection exists. The version check runs VersionThread in the background and handles its
 * reply on the thread that created the Handler. It offers an update dialog only when the remote
 * version name differs from the one last stored in the default shared preferences.
 */
package hu.fenravo.velrolin.ui.category.highlighted;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import hu.velrolin.R;
import hu.fenravo.velrolin.data.local.entity.Version;
import hu.fenravo.velrolin.data.remote.tagging.TagManager;
import hu.fenravo.velrolin.data.remote.tagging.gemius.GemiusTags;
import hu.fenravo.velrolin.data.remote.tagging.google.analytics.GoogleAnalytics;
import hu.fenravo.velrolin.data.remote.thread.VersionThread;
import hu.fenravo.velrolin.ui.BaseActivity;
import hu.fenravo.velrolin.ui.StaticContextApplication;
import hu.fenravo.velrolin.ui.category.all.AllCategoriesActivity;
import hu.fenravo.velrolin.ui.search.SearchListActivity;
import hu.fenravo.velrolin.ui.util.Utils;

import java.util.HashMap;

public class HighlightedCategoriesActivity extends BaseActivity {
	/**
	 * Maps button view ids to category listing URLs; button15 has no entry because
	 * launchSelectedFunction handles it before any lookup.
	 */
	private static final HashMap<Integer, String> CATEGORY_MAP = new HashMap<Integer, String>();
	/**
	 * When non-null at resume, the search field takes focus and the soft keyboard is requested;
	 * when null, the keyboard is hidden.
	 */
	public static String INVALID_BARCODE_TO_SEND = null;
	
	/**
	 * Preference key that holds the last version name the update dialog was shown for, so the same
	 * remote version is offered only once.
	 */
	private static final String KEY_VERSION_NAME = "hu.fenravo.velrolin.VersionName";
	
	/**
	 * Message code VersionThread is given and handleMessage checks in msg.what.
	 */
	private static final int MESSAGE_VERSION = 0;
	
	/**
	 * Installed versionName, used as the stored value before any dialog was shown, so a remote
	 * version equal to the installed one never triggers the dialog.
	 */
	private static String DEFAULT_VERSION_NAME = null;
	
	//Static init
	static {
		CATEGORY_MAP.put(R.highlighted_categories.button01, "http://www.pricecompare.example/szorakoztato_elektronika/kommunikacio/mobiltelefonok/");
		CATEGORY_MAP.put(R.highlighted_categories.button02, "http://www.pricecompare.example/szamitastechnika/hardver/tablet_pc/");
		CATEGORY_MAP.put(R.highlighted_categories.button03, "http://www.pricecompare.example/szorakoztato_elektronika/otthoni_video/tevek/");
		CATEGORY_MAP.put(R.highlighted_categories.button04, "http://www.pricecompare.example/szamitastechnika/hardver/laptopok/");
		CATEGORY_MAP.put(R.highlighted_categories.button05, "http://www.pricecompare.example/szorakoztato_elektronika/fenykepezok_es_videokamerak/digitalis_fenykepezok/");
		CATEGORY_MAP.put(R.highlighted_categories.button06, "http://www.pricecompare.example/szamitastechnika/adattarolas/merevlemezek/");
		CATEGORY_MAP.put(R.highlighted_categories.button07, "http://www.pricecompare.example/egeszseg_es_szepsegapolas/szepsegapolas/parfumok_es_kolnik/");
		CATEGORY_MAP.put(R.highlighted_categories.button08, "http://www.pricecompare.example/szamitastechnika/hardver/nyomtatok/");
		CATEGORY_MAP.put(R.highlighted_categories.button09, "http://www.pricecompare.example/szamitastechnika/hardver/e_book_olvasok/");
		CATEGORY_MAP.put(R.highlighted_categories.button10, "http://www.pricecompare.example/haztartasi_gepek/konyhagepek/hutogepek/");
		CATEGORY_MAP.put(R.highlighted_categories.button11, "http://www.pricecompare.example/szamitastechnika/hardver/monitorok/");
		CATEGORY_MAP.put(R.highlighted_categories.button12, "http://www.pricecompare.example/szorakoztato_elektronika/kommunikacio/gps_keszulekek/");
		CATEGORY_MAP.put(R.highlighted_categories.button13, "http://www.pricecompare.example/szorakoztato_elektronika/hordozhato_audio/mp3_lejatszok/" );
		CATEGORY_MAP.put(R.highlighted_categories.button14, "http://www.pricecompare.example/haztartasi_gepek/konyhagepek/mosogatogepek/" );
		// Runs when the class loads, so the application context must already be available; any
		// failure, including a null context, leaves "0.0" as the default.
		try {
			Context context = StaticContextApplication.getAppContext();
			PackageManager manager = context.getPackageManager();
			String packageName = context.getPackageName();
			PackageInfo info = manager.getPackageInfo(packageName, 0);
			DEFAULT_VERSION_NAME = info.versionName;
		} catch (Exception ex) {
			DEFAULT_VERSION_NAME = "0.0";
		}
	}
	
	private OnClickListener mOnClickListener;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.highlighted_categories);
        
        // Must exist before the setupButton calls below, which attach this same instance to every
        // button.
        mOnClickListener = new OnClickListener(this);
        
        setupButton(R.highlighted_categories.button01);
        setupButton(R.highlighted_categories.button02);
        setupButton(R.highlighted_categories.button03);
        setupButton(R.highlighted_categories.button04);
        setupButton(R.highlighted_categories.button05);
        setupButton(R.highlighted_categories.button06);        
        setupButton(R.highlighted_categories.button07);
        setupButton(R.highlighted_categories.button08);
        setupButton(R.highlighted_categories.button09);
        setupButton(R.highlighted_categories.button10);        
        setupButton(R.highlighted_categories.button11);
        setupButton(R.highlighted_categories.button12);
        setupButton(R.highlighted_categories.button13);
        setupButton(R.highlighted_categories.button14);        
        setupButton(R.highlighted_categories.button15);
        
        setUpScreen();
    }
	
	/**
	 * Throws if the current layout has no view with this id, so every id passed here must exist in
	 * highlighted_categories.
	 */
	private void setupButton(int buttonId) {
		View button = findViewById(buttonId);
        button.setOnClickListener(mOnClickListener);
        button.setOnTouchListener(Utils.touchListener);
	}
    
    @Override
    protected void onResume() {
    	super.onResume();
    	TagManager.tagPageVisit(GoogleAnalytics.TAG_HOME, GemiusTags.TAG_HOME);
    	if(INVALID_BARCODE_TO_SEND != null) {
    		// mSearchEditText comes from BaseActivity and is set up by setUpScreen in onCreate,
    		// which always runs before onResume.
    		mSearchEditText.requestFocus();
    		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | //Show keyboard when a barcode is waiting to be sent
    										  WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN//Pan screen when keyboard is shown
    										  );
    		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    		imm.showSoftInputFromInputMethod(mSearchEditText.getWindowToken(), InputMethodManager.SHOW_IMPLICIT);
    	} else { 
    		mSearchEditText.clearFocus();
    		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |  //Hide keyboard when activity starts
					  						  WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN//Pan screen when keyboard is shown
					  						  );
    	}//if...else
    	
    	// VERSION stays null until a reply with a non-null Version arrives, so a failed or empty
    	// check is retried on the next resume, while a successful one is not repeated in this
    	// process.
    	if(StaticContextApplication.VERSION == null) {
    		checkVersion();
    	}//if
    }
    
    @Override
    protected void onDestroy() {
    	// Detaching the listeners and clearing the listener's activity reference before
    	// super.onDestroy drops every path from the views back to this activity.
    	TagManager.dispose();
    	
    	cleanButton(R.highlighted_categories.button01);
    	cleanButton(R.highlighted_categories.button02);
    	cleanButton(R.highlighted_categories.button03);
    	cleanButton(R.highlighted_categories.button04);
    	cleanButton(R.highlighted_categories.button05);
    	cleanButton(R.highlighted_categories.button06);        
    	cleanButton(R.highlighted_categories.button07);
    	cleanButton(R.highlighted_categories.button08);
    	cleanButton(R.highlighted_categories.button09);
    	cleanButton(R.highlighted_categories.button10);        
    	cleanButton(R.highlighted_categories.button11);
    	cleanButton(R.highlighted_categories.button12);
    	cleanButton(R.highlighted_categories.button13);
    	cleanButton(R.highlighted_categories.button14);        
    	cleanButton(R.highlighted_categories.button15);
    	
    	mOnClickListener.cleanUp();
    	mOnClickListener = null;
    	
    	super.onDestroy();
    }
    
    private void cleanButton(int buttonId) {
    	View button = findViewById(buttonId);
    	button.setOnClickListener(null);
    	button.setOnTouchListener(null);
    }
    
    /**
     * Called from the shared listener with the clicked view's id; an id missing from CATEGORY_MAP
     * would put a null URL into the intent.
     */
    public void launchSelectedFunction(int buttonId) {
	   if (buttonId == R.highlighted_categories.button15) {
			Utils.startActivity(this, AllCategoriesActivity.class);
	   } else {
		   String categoryUrl = CATEGORY_MAP.get(buttonId);
		    
	       Intent intent = new Intent(this, SearchListActivity.class);
	       // The mode is sent as an ordinal int, so SearchListActivity must convert it back using
	       // the same MODE enum order.
	       intent.putExtra(SearchListActivity.INTENT_MODE, SearchListActivity.MODE.CATEGORY.ordinal());
	       intent.putExtra(SearchListActivity.INTENT_URL, categoryUrl);
	       
	       Utils.startActivity(this, intent);
	   }
	   //launch new activity
   }
   
   /**
    * A static nested class holds no hidden outer reference, so cleanUp can fully release the
    * activity by nulling this one field.
    */
   private static class BaseListener {
	   protected HighlightedCategoriesActivity mActivity;
	   
	   public BaseListener(HighlightedCategoriesActivity activity) {
		   mActivity = activity;
	   }
	   
	   public void cleanUp() {
		   mActivity = null;
	   }
   }
   
   private static class OnClickListener extends BaseListener implements View.OnClickListener {
	   public OnClickListener(HighlightedCategoriesActivity activity) {
		   super(activity);
	   }

		@Override
		public void onClick(View v) {
			// Checks the connection first, so with no network a dialog is shown and no activity is
			// started.
			if(!Utils.isOnline()) {
    			Utils.showNoConnectionDialog(mActivity);
			} else {
				int buttonId = v.getId();
	 			mActivity.launchSelectedFunction(buttonId);
			}//if
		}
	   
   }

	@Override
	public void onCancel(DialogInterface dialog) {
		this.finish();
	}
	
	/**
	 * Creating the Handler here ties the callback to the looper of the calling thread, the main
	 * thread when called from onResume, so the dialog code below runs on that thread.
	 */
	private void checkVersion() {
		Handler.Callback versionCallback = new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				boolean answer = false;
				// Returning true marks the message as handled; other message codes fall through
				// with false.
				if(msg.what == MESSAGE_VERSION) {
					answer = true;
					StaticContextApplication.VERSION = (Version) msg.obj;
					if(StaticContextApplication.VERSION != null) {
						Version version = StaticContextApplication.VERSION;
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(StaticContextApplication.getAppContext());
						String savedVersionName = prefs.getString(KEY_VERSION_NAME, DEFAULT_VERSION_NAME);
						// The comparison ignores case. Example: installed "1.2", nothing stored,
						// remote "1.3" differs, so "1.3" is stored and the dialog shows; on a
						// later launch the stored "1.3" matches and no dialog appears.
						if(!savedVersionName.equalsIgnoreCase(version.version)) {
							Activity activity = StaticContextApplication.getCurrentActivityContext();
							// With no current activity nothing is stored, so the same remote
							// version is compared again in a later process.
							if(activity == null) {
								answer = true;
							} else {
								// The new name is saved before the dialog is shown, so it counts
								// as offered even if the user skips it.
								SharedPreferences.Editor edit = prefs.edit();
								edit.putString(KEY_VERSION_NAME, version.version);
								edit.commit();
								
								//Show dialog
				    			AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
				    			dialog.setTitle(R.string.app_name);
				    			dialog.setMessage(version.text);
				    			dialog.setPositiveButton(R.string.versionUpdateButtonText,
				    				new DialogInterface.OnClickListener() {
								         	@Override
								         	public void onClick(DialogInterface dialog, int id) {
								         		// Opens the remote link with ACTION_VIEW, started
								         		// from this activity rather than from the one
								         		// hosting the dialog.
								         		Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(version.link));
				    							startActivity(myIntent);
								         	}
			    			 	
					         });
				    			dialog.setNegativeButton(R.string.versionSkipButtonText, null);
				    			dialog.show();
							}//if..else
						}//if
					}
				}
				return answer;
			}//handleMessage
			
		};
	
		Handler versionHandler = new Handler(versionCallback);
		VersionThread thread = new VersionThread(versionHandler, MESSAGE_VERSION);
		// As a daemon at priority 4, one below normal, the thread cannot keep the process alive
		// and yields to the UI thread.
		thread.setDaemon(true);
		thread.setPriority(Thread.NORM_PRIORITY - 1);
		thread.start();
	}

}//class
