/*
 * Builds one page of a paged ad grid: it reads a page number counted from 1 and shows that page's
 * slice of AdsDisplayActivity.adslist in a two-column grid.
 */
package com.app.faithappsrilanka;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class PageFragment extends Fragment {
    public static final String PAGE = "com.app.faithappsrilanka.PAGE";
    GridLayoutManager lLayout;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootview = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_page, null);
        // The arguments must hold PAGE, counted from 1.
        int page = getArguments().getInt(PAGE);
        ArrayList<PlaceItem> pageAds=new ArrayList<>();
        RecyclerView rv = (RecyclerView) rootview.findViewById(R.id.gridRecyclerView);

        lLayout = new GridLayoutManager(getActivity(), 2);
        rv.setHasFixedSize(true);
        rv.setLayoutManager(lLayout);
        // each page shows up to four ads
        for (int i=page*4-4; i<(page*4>AdsDisplayActivity.adslist.size()?AdsDisplayActivity.adslist.size():page*4); i++){
            pageAds.add(AdsDisplayActivity.adslist.get(i));
        }
        rv.setAdapter(new RecyclerViewAdapterAds(getActivity(), pageAds));
        return rootview;
    }
}
