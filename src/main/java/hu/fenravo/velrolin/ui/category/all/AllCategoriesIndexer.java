/*
 * Splits a category list into sections keyed by the upper-cased first letter of each name, for
 * section headers and fast scrolling. setData rebuilds the sections and empties the position
 * cache. getPositionForSection finds a section's first row by binary search and remembers it per
 * section letter. getSectionForPosition maps a row back to its section by scanning the sections
 * linearly. The search only works if rows are grouped by first letter in the same order as the
 * sections.
 */
package hu.fenravo.velrolin.ui.category.all;

import android.widget.SectionIndexer;

import hu.fenravo.velrolin.data.local.entity.Category;

import java.util.ArrayList;
import java.util.HashMap;

public class AllCategoriesIndexer implements SectionIndexer {

    private ArrayList<? extends Category> mDataCollection;

    /**
     * Section letter to first row. It is only valid for the current data, which is why setData
     * empties it.
     */
    private HashMap<String, Integer> mCache = new HashMap<String, Integer>();

    private String[] mSections;

    private int mSectionLength;

    public AllCategoriesIndexer(ArrayList<? extends Category> data) {
        setData(data);
    }

    /**
     * Gives 0 for null data or for section 0 and below. Higher indexes are clamped to the last
     * section, so one past the end yields the last section's start.
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        HashMap<String, Integer> sectionMap = mCache;
        int result;
        ArrayList<? extends Category> data = mDataCollection;
        if (data == null) {
            result = 0;
        } else {
            if (sectionIndex <= 0) {
                return 0;
            }

            String section;
            // Clamp the index to the last section
            if (sectionIndex >= mSectionLength) {
                sectionIndex = mSectionLength - 1;
                section = mSections[sectionIndex];
            } else {
                section = mSections[sectionIndex];
            }

            // cache
            if (sectionMap.containsKey(section)) {
                Integer cachedPosition = sectionMap.get(section);
                if (cachedPosition != null) {
                    return cachedPosition.intValue();
                }
            }

            // Binary search for the first item of the section
            int arraySize = data.size();
            // Example: first letters A,A,B,B,C, sections A,B,C, section B. pos 2 matches but start
            // is 0, so end=2 and pos=1. Row 1 is A, so start=2 and pos=2. That equals end, so the
            // loop stops at 2, the first B row.
            int start = 0;
            int end = arraySize;
            int pos = start + (end / 2);
            while (pos < end) {
                Category category = data.get(pos);
                // Compare the first char with the provided section
                char firstChars = category.getName().charAt(0);
                String curName = Character.toString(firstChars);
                // Order here is each letter's index in mSections, not the alphabet.
                int diff = compareWith(section, curName);
                if (diff != 0) {
                    if (diff < 0) {
                        end = pos;
                    } else {
                        start = pos + 1;
                        if (start >= arraySize) {
                            pos = arraySize;
                            break;
                        }
                    }
                } else {
                    // A match is final only when no row to its left is still unchecked. Otherwise
                    // the search keeps narrowing leftwards toward the section's first row.
                    if (start == pos) {
                        break;
                    } else {
                        end = pos;
                    }
                }
                pos = (start + end) / 2;
            }

            if (!sectionMap.containsKey(section)) {
                sectionMap.put(section, pos);
            }
            result = pos;
        }
        return result;
    }

    @Override
    public int getSectionForPosition(int position) {

        int result = 0;
        if (mDataCollection != null) {
            // Returns the first section whose letter matches case-insensitively, and 0 when none
            // does.
            Category category = mDataCollection.get(position);
            char firstChars = category.getName().charAt(0);
            String curName = Character.toString(firstChars);
            for (int sectionNumber = 0; sectionNumber < mSectionLength; sectionNumber++) {
                String section = mSections[sectionNumber];
                if (section.equalsIgnoreCase(curName)) {
                    result = sectionNumber;
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public Object[] getSections() {
        return mSections;
    }

    /**
     * Gives -1, 0 or 1 by the two letters' places in mSections. A letter not in the sections
     * counts as index -1, so it sorts first.
     */
    public int compareWith(String section1, String section2) {
        int result = indexOf(section1) - indexOf(section2);
        return result == 0 ? 0 : result < 0 ? -1 : 1;
    }

    private int indexOf(String section) {
        int result = -1;
        for (int i = 0; i < mSections.length; i++) {
            // Case insensitive comparison
            if (section != null && section.equalsIgnoreCase(mSections[i])) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * Every category name must be non-empty, since charAt(0) is read for each one.
     */
    public void setData(ArrayList<? extends Category> data) {
        mDataCollection = data;
        mCache.clear();

        ArrayList<String> sections = new ArrayList<String>();
        for (Category category : data) {
            char firstChars = category.getName().charAt(0);
            String currentSection = Character.toString(firstChars);
            if (currentSection != null) {
                // Case insensitive compare with the last added section
                if (sections.isEmpty() || !currentSection.equalsIgnoreCase(sections.get(sections.size() - 1))) {
                    sections.add(currentSection.toUpperCase().trim());
                }
            }
        }

        // Updated mSections
        Object[] array = sections.toArray();
        mSections = new String[array.length];
        mSectionLength = mSections.length;
        System.arraycopy(sections.toArray(), 0, mSections, 0, array.length);
    }
}
