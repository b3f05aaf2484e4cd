/*
 * Sorts PlaceItem objects in descending order of their duplicate creation date by comparing s2
 * with s1; any exception counts as equal.
 */
package com.app.faithappsrilanka;

import java.util.Comparator;

public class DuplicateDateComparator implements
        Comparator<PlaceItem> {

    @Override
    public int compare(PlaceItem s1, PlaceItem s2) {

        try {

            return  s2.getDuplicate_create_date().compareTo(s1.getDuplicate_create_date());

        } catch (Exception e) {
            return 0;
        }
    }

}
