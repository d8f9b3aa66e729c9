/*
 * Loads one page of a category listing and turns the response into a Search that holds the
 * products and the filter groups for that category, then posts it to the handler. The request URL
 * is built from the category url, filter, order and page through the Feed.CATEGORY format.
 * processResult first fills in the products and the title. It then runs four passes over the
 * Search's filter group list in a fixed order: cluster definitions create the groups, cluster
 * values attach children to them, groups left without children are dropped, and the remaining
 * groups sort their children.
 */
package hu.fenravo.velrolin.data.remote.thread;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import hu.fenravo.velrolin.data.local.entity.Search;
import hu.fenravo.velrolin.data.remote.entity.Formatter;
import hu.fenravo.velrolin.data.remote.entity.IFormatter;
import hu.fenravo.velrolin.data.remote.feed.Feed;
import hu.fenravo.velrolin.ui.search.filter.CheckChild;
import hu.fenravo.velrolin.ui.search.filter.Child;
import hu.fenravo.velrolin.ui.search.filter.Group;
import hu.fenravo.velrolin.ui.search.filter.IntervalChild;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryProductsThread extends AbstractFeedThread {

    private static final String TAG = CategoryProductsThread.class.getName();
    /**
     * Formatter singleton used to re-render numeric filter value titles.
     */
    private IFormatter mFormatter;

    public CategoryProductsThread(Handler handler, int processDataMessageId,
            String url, String filter, String orderBy, int page) {
        super(handler, processDataMessageId, String.format(Feed.CATEGORY, url, filter, orderBy, page));
        mFormatter = Formatter.getInstance();
    }

    /**
     * A parse failure only logs and leaves rootObject null, so every later step is skipped and
     * null is posted to the handler.
     */
    @Override
    protected void processResult(String result, String url) {
        JSONObject rootObject = null;
        JSONObject dataObject = null;
        JSONObject categoryObject = null;
        Search search = null;
        try {
            rootObject = new JSONObject(result);
        } catch (Exception ex) {
            Log.e(TAG, "Can not parse the JSONObject from url: " + url, ex);
        }
        if (rootObject != null) {
            dataObject = rootObject.optJSONObject("data");
        }
        if (dataObject != null) {
            String titleText = "";
            int total = 0;
            JSONObject object = null;
            categoryObject = dataObject.optJSONObject("category");
            // Without a category object the title falls back to Unknown category and the total
            // stays 0.
            if (categoryObject != null) {
                titleText = categoryObject.optString("namePlural");
            } else {
                titleText = "Unknown category";
            }
            if (categoryObject != null) {
                total = categoryObject.optInt("activeDatasheetCount");
            }
            // The total is the category's activeDatasheetCount, not the number of products added
            // from this page below.
            search = new Search(titleText, null, total);
            // Products are stored under the keys "0", "1", ... until the first missing one
            for (int i = 0; object != null || i == 0; i++) {
                object = dataObject.optJSONObject(String.valueOf(i));
                if (object != null) {
                    search.add(object);
                }
            }
            // With exactly one product the plural title is replaced by the singular name; e.g. a
            // page holding only key 0 gets name instead of namePlural.
            if (search.getItemCount() == 1) {
                if (categoryObject != null) {
                    titleText = categoryObject.optString("name");
                } else {
                    titleText = "Unknown category";
                }
                search.setTitleText(titleText);
            }
        }
        // The passes depend on their order: groups must exist before values can find them by slug,
        // and emptiness is judged only after all values are attached.
        if (search != null) {
            processFilterGroups(search, dataObject);
            processFilterValuesGroups(search, dataObject);
            removeEmptyGroups(search);
            sortAllGroup(search);
        }

        // search may be null here; it arrives as msg.obj on the handler's looper thread.
        handler.sendMessage(Message.obtain(handler, processDataMessageId, search));
    }

    /**
     * Creates one childless Group per entry in category.clusters, carrying the slug, title,
     * resolution and sort mode that later passes look up by slug; clusters that never receive
     * values are later removed by removeEmptyGroups.
     */
    private void processFilterGroups(Search search, JSONObject dataObject) {
        JSONObject categoryObject = null;
        JSONArray clustersArray = null;
        if (dataObject != null) {
            categoryObject = dataObject.optJSONObject("category");
        }
        if (categoryObject != null) {
            clustersArray = categoryObject.optJSONArray("clusters");
        }
        int length = 0;
        if (clustersArray != null) {
            length = clustersArray.length();
        }
        for (int i = 0; i < length; i++) {
            JSONObject object = clustersArray.optJSONObject(i);
            String slug = object.optString("propertySlug");
            String title = object.optString("propertyTitle");
            int resolution = object.optInt("resolution");
            String sort = object.optString("sortMode");

            Group filterGroup = new Group();
            filterGroup.slug = slug;
            filterGroup.title = title;
            filterGroup.resolution = resolution;
            filterGroup.sortMode = sort;
            search.add(filterGroup);
        }
    }

    /**
     * Check every response JSONObject. If it is a normal {@link CheckChild} filter, put it in a
     * parent Group. If it is a range filter, process it in a {@link IntervalChild}.
     * @param search
     * @param dataObject
     */
    private void processFilterValuesGroups(Search search, JSONObject dataObject) {
        JSONArray clusterValuesArray = null;
        if (dataObject != null) {
            clusterValuesArray = dataObject.optJSONArray("clusterValues");
        }
        int length = 0; 
        if (clusterValuesArray != null) {
            length = clusterValuesArray.length();
        }
        for (int i = 0; i < length; i++) {
            JSONObject object = clusterValuesArray.optJSONObject(i);
            if (object != null) {
                // Any _type other than range, including a missing one, is treated as a list of
                // selectable values.
                String type = object.optString("_type");
                //This filter has values between a range
                if ("range".equalsIgnoreCase(type)) {
                    String cluster = object.optString("_cluster");
                    String unit = object.optString("unit");
                    int count = object.optInt("count");
                    int min = object.optInt("min");
                    int max = object.optInt("max");
                    IntervalChild filterIntervalChild = new IntervalChild();
                    filterIntervalChild.count = count;
                    filterIntervalChild.minValue = min;
                    // The selected low and high start at the full range, so a new interval filter
                    // selects everything.
                    filterIntervalChild.valueLow = min;
                    filterIntervalChild.maxValue = max;
                    filterIntervalChild.valueHigh = max;
                    filterIntervalChild.slug = cluster;
                    filterIntervalChild.unit = unit;
                    putSingleChildIntoGroup(search, cluster, filterIntervalChild);
                } else {
                    //This filter has values to select from.
                    String cluster = object.optString("_cluster");
                    String unit = object.optString("unit");
                    // count is the cluster-level count, handed on to the group rather than to each
                    // value.
                    int count = object.optInt("count");
                    JSONArray clusterValues = object.optJSONArray("values");
                    
                    processMultipleChild(search, cluster, unit, clusterValues, count);
                }
            }
        }
    }

    /**
     * Builds an unchecked CheckChild for each value object, skipping null entries, then relabels a
     * two-value 0/1 cluster and attaches the list to the group with the matching slug, creating
     * that group if none exists.
     */
    private void processMultipleChild(Search search, String cluster, String unit,
    		JSONArray clusterValues, int count) {
    	

        ArrayList<CheckChild> cChildren = new ArrayList<CheckChild>();
        for (int j = 0, len = (clusterValues != null ? clusterValues.length() : 0); j < len; j++) {
            JSONObject valueObject = clusterValues.optJSONObject(j);
            if (valueObject != null) {
                String slug = valueObject.optString("slug");
                int valueCount = valueObject.optInt("count");
                String title = valueObject.optString("value");
                // Numeric titles are re-rendered through the formatter; a title that does not
                // parse as a double keeps its text because the exception is swallowed.
                try {
                    double doubleValue = Double.parseDouble(title);
                    title = mFormatter.format(doubleValue);
                } catch (NumberFormatException e) {
                }

                CheckChild valueFilter = new CheckChild();
                valueFilter.checked = false;
                valueFilter.count = valueCount;
                valueFilter.slug = slug;
                valueFilter.unit = unit;
                valueFilter.title = title;
                cChildren.add(valueFilter);
            }
        }
        
        // Relabelling runs after formatting, so it compares the titles as the formatter left them.
        if (bothCouldBeCheck(cChildren)) {
        	fixTitle(cChildren.get(0));
        	fixTitle(cChildren.get(1));
        }
        

        putMultipleChildIntoGroup(search, cluster, cChildren, count);
    }

    
    /**
     * True only for exactly two children whose titles are 0 and 1 in either order.
     */
    private boolean bothCouldBeCheck(ArrayList<CheckChild> cChildren) {
    	if (cChildren.size() != 2) return false;
    	
    	return isCouldBeCheck(cChildren.get(0), cChildren.get(1)) ||  isCouldBeCheck(cChildren.get(1), cChildren.get(0));
    }
    
    private boolean isCouldBeCheck(CheckChild checkChild, CheckChild checkChild2) {
    	
    	
    	return "0".equalsIgnoreCase(checkChild.title) && "1".equalsIgnoreCase(checkChild2.title);
    }
    
    /**
     * Sets title 0 to Nem and title 1 to Igen and leaves any other title untouched.
     */
    private void fixTitle(CheckChild checkChild) {
    	if ("0".equalsIgnoreCase(checkChild.title)) {
    		checkChild.title = "Nem";
    	} else if ("1".equalsIgnoreCase(checkChild.title)) {
    		checkChild.title = "Igen";
    	}
	}


	/**
	 * Attaches one child to the first group whose slug matches propertyName ignoring case, then
	 * stops searching; if none matches, appends a new group with only this child and no title or
	 * resolution.
	 */
	private void putSingleChildIntoGroup(Search search, String propertyName, Child child) {
        ArrayList<Group> listRef = search.getFilterGroupList();
        boolean propertyFound = false;
        for (int i = 0, len = listRef.size(); i < len && !propertyFound; i++) {
            Group filterParentItem = listRef.get(i);
            if (propertyName.equalsIgnoreCase(filterParentItem.slug)) {
                //if is is a range filter, set the title/value based on resolution
                if (child instanceof IntervalChild) {
                    IntervalChild refChild = (IntervalChild) child;
                    // Integer division rounds the lower bound down to a multiple of resolution and
                    // moves the upper bound one full step past its rounded-down value. For
                    // example, resolution 10 with min 23 and max 87 gives 20 and 90, and a max
                    // already at 80 still becomes 90.
                    refChild.minValue = refChild.minValue / filterParentItem.resolution * filterParentItem.resolution;
                    refChild.maxValue = refChild.maxValue / filterParentItem.resolution * filterParentItem.resolution + filterParentItem.resolution;
                    refChild.valueLow = refChild.minValue;
                    refChild.valueHigh = refChild.maxValue;
                    search.addChildIntoGroup(i, refChild);
                } else {
                    search.addChildIntoGroup(i, child);
                }
                propertyFound = true;
            }
        }
        // A range child placed in a new group keeps its unrounded bounds, since rounding needs a
        // group resolution.
        if (!propertyFound) {
            Group filterParentItem = new Group();
            filterParentItem.addChild(child);
            filterParentItem.slug = propertyName;
            search.add(filterParentItem);
        }
    }

    /**
     * Uses the same slug lookup as putSingleChildIntoGroup but passes the whole collection and the
     * cluster count; a newly created group stores the count on itself.
     */
    private void putMultipleChildIntoGroup(Search search, String propertyName, Collection<? extends Child> collection, int count) {
        ArrayList<Group> listRef = search.getFilterGroupList();
        boolean propertyFound = false;
        for (int i = 0, len = listRef.size(); i < len && !propertyFound; i++) {
            Group filterParentItem = listRef.get(i);
            if (propertyName.equalsIgnoreCase(filterParentItem.slug)) {
                search.addChildrenIntoGroup(i, collection, count);
                propertyFound = true;
            }
        }
        if (!propertyFound) {
            Group filterParentItem = new Group();
            filterParentItem.addChildren(collection);
            filterParentItem.slug = propertyName;
            filterParentItem.count = count;
            search.add(filterParentItem);
        }
    }

    /**
     * Removes childless groups in place from the Search's own list.
     */
    private void removeEmptyGroups(Search search) {
        ArrayList<Group> listRef = search.getFilterGroupList();
        for (int i = 0, len = listRef.size(); i < len; i++) {
            Group filterGroup = listRef.get(i);
            if (filterGroup.getChildrenCount() == 0) {
                // After removal the next group shifts into index i, so i and len are both
                // decremented to revisit that index. For example, with groups A, empty B and C,
                // removing B at index 1 moves C to index 1 and the loop checks it next.
                listRef.remove(filterGroup);
                i--;
                len--;
            }
        }
    }

    /**
     * Runs last, so each group sorts the full set of children it was given.
     */
    private void sortAllGroup(Search search) {
        ArrayList<Group> listRef = search.getFilterGroupList();
        for (int i = 0, len = listRef.size(); i < len; i++) {
            Group filterGroup = listRef.get(i);
            filterGroup.sortChildren();
        }
    }

}
