package hu.fenravo.velrolin.ui.util;

import android.util.Log;

import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Compares by each key in order; the first key that differs decides. Key prefix picks the mode:
 * "n_" integer, "b_" boolean, anything else natural string order.
 */
public class JSONObjectComparator implements Comparator<JSONObject>{
    private static final String TAG = "Pricecheck.example-" + JSONObjectComparator.class.getSimpleName();

    private String[] keys;
    private boolean descending;

    public JSONObjectComparator(boolean descending, String... keys) {
        this.keys = keys;
        this.descending = descending;
    }

    @Override
    public int compare(JSONObject json1, JSONObject json2) {
        // Without keys every pair counts as equal.
        if (keys == null || keys.length == 0) {
            return 0;
        } else {
            for (String key : keys) {
                if (key.startsWith("n_")) {
                    try {
                        int int1 = Integer.valueOf(readSectionField(json1, key));
                        int int2 = Integer.valueOf(readSectionField(json2, key));
                        if (int1 != int2) {
                            int result = (int1 < int2) ? -1 : 1;
                            return (descending) ? -1 * result : result;
                        } else if (key == keys[keys.length - 1]) {
                            return 0;
                        }
                    } catch (NumberFormatException e) {
                        // Ha nem szam, akkor a kovetkezo kulcsra lepunk
                    }
                } else if (key.startsWith("b_")) {
                    boolean bool1 = Boolean.valueOf(readSectionField(json1, key));
                    boolean bool2 = Boolean.valueOf(readSectionField(json2, key));
                    // Returns only when they differ, so an equal pair moves on to the next key.
                    if (bool1 != bool2) {
                        int result = (bool1 && !bool2) ? -1 : 1;
                        return (descending) ? -1 * result : result;
                    } else if (key == keys[keys.length - 1]) {
                        return 0;
                    }
                } else {
                    String str1 = readSectionField(json1, key);
                    String str2 = readSectionField(json2, key);
                    // Empty, "null" or "0" values sort last whatever the descending flag, and
                    // return before any later key is tried; two of them count as equal.
                    boolean empty1 = str1 == null || str1.length() == 0 || "null".equalsIgnoreCase(str1) || "0".equalsIgnoreCase(str1);
                    boolean empty2 = str2 == null || str2.length() == 0 || "null".equalsIgnoreCase(str2) || "0".equalsIgnoreCase(str2);
                    if (empty1 != empty2) {
                        return empty1 ? 1 : -1;
                    }

                    int result = empty1 ? 0 : Utils.compareNatural(str1, str2, false, null);
                    if (result != 0) {
                        return (descending) ? -1 * result : result;
                    } else if (key == keys[keys.length - 1]) {
                        return 0;
                    }
                }
            }
            return 0;
        }
    }

    /**
     * Field is a '|'-separated path: "a|b" reads getString("b") from the object under "a". Returns
     * "" when the last field or a section on the path is absent.
     */
    public String readSectionField(final JSONObject json, String field) {
        JSONObject jsonObject = json;
        String[] split = field.split("\\|");
        String returnValue = "";
        for (int i = 0; i < split.length - 1 && jsonObject != null; i++) {
            jsonObject = jsonObject.optJSONObject(split[i]);
        }
        try {
            if (jsonObject != null) {
                returnValue = jsonObject.getString(split[split.length - 1]);
            }
        } catch (JSONException e) {
            Log.e(TAG, "Can not get the field (" + field + ")from the JSON", e);
        }
        return returnValue;
    }

}
