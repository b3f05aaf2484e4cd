package com.app.faithappsrilanka;

import java.util.Comparator;

/**
 * Orders places by name, case-sensitive; a null name throws.
 */
public class AtoZCamparator implements Comparator<PlaceItem> {
    @Override
    public int compare(PlaceItem em1, PlaceItem em2) {
        return em1.getPlace_name().compareTo(em2.getPlace_name());
    }}
