/*
 * Drawer "Promotions": the places of the Promos main category (PrefUtils.PROMOPLACE_ID), fetched
 * with search_place.php and listed like the classified places (AdsRecyclerViewAdapter rows with the
 * promo badge, A-Z / Most popular tabs); a tap opens PlaceDetailActivity.
 */
package com.app.faithappsrilanka;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.faithappsrilanka.apicall.ServiceCall;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The list is fetched once per view creation, and each response replaces rowListItem. Each tab
 * sorts that list in place and attaches a new adapter over it, so adapter positions and list
 * indices match.
 */
public class PromoPlacesFragment extends Fragment {
    RecyclerView promoPlaceRecycler;
    LinearLayout linMostPopular, linAtoZ;
    List<PlaceItem> rowListItem = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.promo_places_fragment, container, false);
        ((FaithAppMainActivity) getActivity()).setToolbarTitle(getString(R.string.nav_promotions));
        promoPlaceRecycler = view.findViewById(R.id.promoPlaceRecycler);
        promoPlaceRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        linMostPopular = view.findViewById(R.id.linMostPopular);
        linAtoZ = view.findViewById(R.id.linAtoZ);
        linMostPopular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mostPopularTab();
            }
        });
        linAtoZ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                atozTab();
            }
        });
        promoPlaceRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), promoPlaceRecycler, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getActivity(), PlaceDetailActivity.class);
                // Positions index rowListItem directly. This holds because the adapter is built
                // over that same list after sorting.
                intent.putExtra("place", rowListItem.get(position));
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in, R.anim.back_slide_out);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
        // When offline, the snackbar is the only feedback and the list stays empty; nothing here
        // retries later.
        if (ConnectivityReceiver.isConnected()) {
            // Argument order matters: the task reads the category id first and the user id second.
            new GetPromoPlacesTask().execute(String.valueOf(PrefUtils.PROMOPLACE_ID), String.valueOf(PrefUtils.getCurrentUser(getActivity()).getUser_id()));
        } else {
            PrefUtils.showSnackbarForErrorOrSuccess(promoPlaceRecycler, "Sorry! Not connected to internet", false);
        }
        return view;
    }

    /**
     * A null array, which the task returns on any failure, gives an empty list. Results land on
     * the A-Z tab.
     */
    public void setResponseFromService(JSONArray jsonArray) {
        rowListItem = new ArrayList<>();
        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
            rowListItem.add(new PlaceItem(jsonArray.optJSONObject(i).toString()));
        }
        atozTab();
    }

    /**
     * Sorts by the most_populars count, largest first. The values are parsed as numbers, so "12"
     * comes before "3", unlike text order. Text that is not a number makes parseInt throw.
     */
    void mostPopularTab() {
        linMostPopular.setBackgroundResource(R.drawable.button_green_select);
        linAtoZ.setBackgroundResource(R.drawable.button_black_default);
        Collections.sort(rowListItem, new Comparator<PlaceItem>() {
            @Override
            public int compare(PlaceItem p1, PlaceItem p2) {
                return Integer.compare(Integer.parseInt(p2.getMost_populars()), Integer.parseInt(p1.getMost_populars()));
            }
        });
        promoPlaceRecycler.setAdapter(new AdsRecyclerViewAdapter(getActivity(), rowListItem));
    }

    void atozTab() {
        linMostPopular.setBackgroundResource(R.drawable.button_black_default);
        linAtoZ.setBackgroundResource(R.drawable.button_green_select);
        Collections.sort(rowListItem, new AtoZCamparator());
        promoPlaceRecycler.setAdapter(new AdsRecyclerViewAdapter(getActivity(), rowListItem));
    }

    /**
     * Posts the category and user, and yields the data array only when the reply's status is true;
     * a missing status reads as false. Any exception, from the network or from parsing, yields
     * null.
     */
    class GetPromoPlacesTask extends AsyncTask<String, String, JSONArray> {
        @Override
        protected JSONArray doInBackground(String... params) {
            try {
                List<Pair<String, String>> pairs = new ArrayList<>();
                pairs.add(new Pair<>("main_category", params[0]));
                pairs.add(new Pair<>("user_id", params[1]));
                JSONObject object = new JSONObject(ServiceCall.post("https://www.placefinder.example/service/search_place.php", pairs));
                return object.optBoolean("status") ? object.optJSONArray("data") : null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONArray data) {
            // The reply can arrive after the fragment has left its activity. Skipping it then
            // avoids touching views and a null activity.
            if (isAdded()) {
                setResponseFromService(data);
            }
        }
    }
}
