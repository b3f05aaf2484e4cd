/*
 * Near-me screen as SearchPlaceTask sees it: takes a search answer and, like the other search
 * screens, opens the list or map of results (promo-only keeps places whose is_promo is "1"), or
 * shows "No Result".
 */
package com.app.faithappsrilanka;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import org.json.JSONArray;

import java.util.ArrayList;

public class NearMeFragment extends Fragment {

    public void setSearchResponse(JSONArray jsonArray, boolean isList, boolean isLoadPicture, boolean isPromoOnly) {
        ArrayList<PlaceItem> items = new ArrayList<>();
        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
            PlaceItem item = new PlaceItem(jsonArray.optJSONObject(i).toString());
            if (!isPromoOnly || "1".equals(item.getIs_promo())) {
                items.add(item);
            }
        }
        if (items.isEmpty()) {
            PrefUtils.showAlertDialog(getActivity(), "No Result", getString(R.string.no_place_founr));
            return;
        }
        SearchResultActivity.placeItems = items;
        SearchMapResultActivity.itemPlaces = items;
        if (isList) {
            startActivity(new Intent(getActivity(), SearchResultActivity.class).putExtra("isLoadPicture", isLoadPicture));
        } else {
            startActivity(new Intent(getActivity(), SearchMapResultActivity.class));
        }
    }
}
