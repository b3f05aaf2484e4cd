package com.app.faithappsrilanka;

import java.util.Comparator;

/**
 * Orders places by category name, case-sensitive; a null name throws.
 */
public class AtoZCamparator implements Comparator<PlaceItem> {
    @Override
    public int compare(PlaceItem em1, PlaceItem em2) {
        return em1.getCat_name().compareTo(em2.getCat_name());
    }}
