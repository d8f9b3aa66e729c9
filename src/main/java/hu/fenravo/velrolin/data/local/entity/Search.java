/*
 * Holds one search response: the result items as JSON objects, the filter groups with their
 * children, a reported total, title and message texts, an optional redirect, and a status flag.
 * Callers create it with the texts and total, then fill it through the add methods. Children are
 * placed into a group by its position in mFilterGroups, so a group must be added before any
 * children go into it. Readers copy the items out with addAllInto and call hasRedirection before
 * using the redirect fields.
 */
package hu.fenravo.velrolin.data.local.entity;

import android.text.TextUtils;

import hu.fenravo.velrolin.ui.search.filter.Child;
import hu.fenravo.velrolin.ui.search.filter.Group;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONObject;

public class Search {

    /**
     * Items are kept in the order they were added; getItemCount counts these, not mTotal.
     */
    private ArrayList<JSONObject> mItems = new ArrayList<JSONObject>();
    public ArrayList<Group> mFilterGroups = new ArrayList<Group>();
    /**
     * Set only by the constructor and never derived from the items, so total 120 with 20 added
     * items gives getTotal 120 and getItemCount 20.
     */
    private int mTotal;
    /**
     * Starts as false, so isStatusOK reports false until setStatus(true) is called.
     */
    private boolean mStatus;
    private String mTitleText, mMessageText;
    private String mRedirectType, mRedirectUrl;

    public Search(String titleText, String messageText, int total){
    	mTitleText = titleText;
        mTotal = total;
        mMessageText = messageText;
    }


    /*****************************************************************************************************************
     * ITEMS                                                                                                     *
     ****************************************************************************************************************/
    public int getTotal(){
    	return mTotal;
    }

    public int getItemCount(){
    	return mItems.size();
    }	

    public void add(JSONObject item){
    	mItems.add(item);
    }

    /**
     * Appends to the caller's list and keeps its existing entries; a null list is ignored.
     */
    public void addAllInto(ArrayList<JSONObject> list) {
    	if(list != null) {
    		list.addAll(mItems);
    	}
    }
   
    /*****************************************************************************************************************
     * FILTER                                                                                                    *
     ****************************************************************************************************************/
    public ArrayList<Group> getFilterGroupList(){
        // Returns the live list, so changes the caller makes show up in this object.
        return mFilterGroups;
    }

    public void add(Group group){
        mFilterGroups.add(group);
    }

    /**
     * groupPosition is the index in the order groups were added; an index out of range throws
     * IndexOutOfBoundsException.
     */
    public void addChildIntoGroup(int groupPosition, Child child){
        mFilterGroups.get(groupPosition).addChild(child);
    }

    /**
     * The group's count is taken from the argument, not from the number of children, and it is
     * overwritten before the children are appended.
     */
    public void addChildrenIntoGroup(int groupPosition, Collection<? extends Child> children, int count){
    	mFilterGroups.get(groupPosition).count = count;
        mFilterGroups.get(groupPosition).addChildren(children);
    }

    /*****************************************************************************************************************
     * REDIRECTION                                                                                               *
     ****************************************************************************************************************/
    public void setRedirection(String type, String url){
        mRedirectType = type;
        mRedirectUrl = url;
    }

    /**
     * Needs a non-null type, which may be empty, and a non-empty URL; type "x" with URL "" gives
     * false.
     */
    public boolean hasRedirection(){
        return mRedirectType != null && !TextUtils.isEmpty(mRedirectUrl);
    }

    public String getRedirectionType(){
        return mRedirectType;
    }

    public String getRedirectionUrl(){
        return mRedirectUrl;
    }
    
    public String getTitleText(){
    	return mTitleText;
    }
    
    public void setTitleText(String titleText){
    	mTitleText = titleText;
    }
    
    public String getMessageText(){
    	return mMessageText;
    }
   
    /*****************************************************************************************************************
     * STATUS                                                                                              *
     ****************************************************************************************************************/
    public boolean isStatusOK(){
    	return mStatus;
    }
    public void setStatus(boolean status){
    	this.mStatus = status;
    }
}
