package com.app.faithappsrilanka;

import java.util.Comparator;

/**
 * Orders places by the priority of their package, highest first; places whose package is unknown
 * count as priority 0.
 */
public class PriorityPlaceComparator implements Comparator<PlaceItem> {
    @Override
    public int compare(PlaceItem p1, PlaceItem p2) {
        int priority1 = PrefUtils.getPackageItemById(p1.getPacakge_id()).getPriority();
        int priority2 = PrefUtils.getPackageItemById(p2.getPacakge_id()).getPriority();
        return Integer.compare(priority2, priority1);
    }
}
