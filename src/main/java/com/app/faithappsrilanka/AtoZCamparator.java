package com.app.faithappsrilanka;

import java.util.Comparator;

/**
 * Orders places by name, case-sensitive; a null name throws.
 */
public class AtoZCamparator implements Comparator<PlaceItem> {
    @Override
    public int compare(PlaceItem place1, PlaceItem place2) {
        return place1.getPlace_name().compareTo(place2.getPlace_name());
    }}
