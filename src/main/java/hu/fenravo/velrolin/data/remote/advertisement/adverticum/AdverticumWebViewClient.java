/*
 * Handles navigation inside an ad WebView. Each time a page finishes loading, it calls the page's
 * start function with the view's zone tag. A navigation to a URL starting with "callback" carries
 * a URL-encoded JSON array of adverts, each with a zone and a height. The entry whose zone matches
 * the tag sets the view's height. Any other URL is opened in an external browser through the
 * current activity.
 */
package hu.fenravo.velrolin.data.remote.advertisement.adverticum;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import hu.fenravo.velrolin.ui.StaticContextApplication;
import hu.fenravo.velrolin.ui.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdverticumWebViewClient extends WebViewClient {
    private static final String TAG = "Velrolin.hu-" + AdverticumWebViewClient.class.getSimpleName();
    
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url){
        boolean result = false;
        if(!TextUtils.isEmpty(url)){
            if(url.startsWith("callback")){
                String viewZone = (String) view.getTag();

                JSONArray adverts = null;
                try {
                    // Drops the first nine characters: the eight of "callback" plus the one after
                    // them. For example, "callback?%5B%5D" leaves "%5B%5D", which decodes to "[]".
                    // That empty array resizes nothing, but the URL is still consumed.
                    String encoded = url.substring(9);
                    adverts = new JSONArray(URLDecoder.decode(encoded, "utf-8"));
                    
                } catch (JSONException ex) {
                    Log.e(TAG, "Can not parse the advert JSON object: " + url, ex);
                    // Returning false here lets the WebView load the callback URL itself.
                    return false;

                } catch(UnsupportedEncodingException ex){
                    Log.e(TAG, "Unable to decode the advert JSON object: " + url, ex);                    
                    return false;
                }
                
                if(adverts != null && adverts.length() > 0){
                    int length = adverts.length();

                    for(int i = 0; i < length; i++){
                        // optJSONObject gives null for entries that are not objects, and those
                        // entries are skipped.
                        JSONObject advert = adverts.optJSONObject(i);
                        
                        if(advert != null){
                            String zone = advert.optString("zone");
                            
                            // Every entry with a matching zone is applied in turn, so the last
                            // match's height wins. The existing layout params are changed in place
                            // and set back on the view so that the new height takes effect.
                            if(viewZone.equals(zone)){
                                ViewGroup.LayoutParams lparams = view.getLayoutParams();
                                // A missing height gives optInt 0, which is still passed through
                                // Utils.getDip.
                                lparams.height = Utils.getDip(advert.optInt("height"));

                                view.setLayoutParams(lparams);
                            }
                        }
                    }
                }
                
                // The callback is consumed even when no zone matched or the array was empty.
                result = true;
            
            } else {
                Intent webIntent = new Intent(Intent.ACTION_VIEW);
                webIntent.setData(Uri.parse(url));
                webIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                
                // With no current activity, result stays false and the WebView loads the URL
                // itself.
                Activity context = StaticContextApplication.getCurrentActivityContext();
                if(context != null){
                    context.startActivity(webIntent);
                    
                    result = true;
                }
            }
        }
        return result;
    }
    
    @Override
    public void onPageFinished(WebView view, String url){
        String viewZone = (String) view.getTag();
        
        // Runs after every finished page load and passes this view's zone tag to the page's
        // JavaScript start function as a quoted string.
        view.loadUrl("javascript:start('" + viewZone + "')");
    }
}
