/*
 * Shows the sub-categories of one main category in a list, and lets the user search places by
 * keyword, by city or by current location. onCreateView reads the main category from the
 * arguments, starts a background fetch, and wires up the tabs, item clicks and scroll tracking.
 * setResponseFromService fills rowListItem and the adapter, and the tabs and setTextChangeQuery
 * then rebuild or filter views of that list. The search dialog gathers key/value parameters and
 * starts a place search, and setSearchResponse turns a place array into items for a list or map
 * screen through static fields. A location client connects in onStart and disconnects in onStop,
 * and keeps the shared PrefUtils.mLastLocation current for near-me searches.
 */
package com.app.faithappsrilanka;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.faithappsrilanka.apicall.GetSubCategoryTask;
import com.app.faithappsrilanka.apicall.SearchPlaceTask;
import com.bumptech.glide.Glide;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import org.json.JSONArray;

/**
 * Acts as the click listener for the three search tiles, as the Play services connection, failure
 * and location listener, and as the scroll callback that moves the floating search header.
 */
public class SubCategoryFragment extends Fragment implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, ObservableScrollView.Callbacks {
    private GridLayoutManager lLayout;
    RecyclerView subCategoryItemRecycler;
    /**
     * Holds the full sub-category list as last parsed, sorted by name. Adapters get copies of it,
     * so filtering never shrinks it. Each response replaces it with a new list rather than
     * clearing it.
     */
    List<SubCategoryItem> rowListItem = new ArrayList<>();
    /**
     * Adapter for the list on screen. It is null until the first response or tab tap, and each of
     * those replaces it.
     */
    CategoryRecyclerAdapter rcAdapter;
    RelativeLayout rippleSearchByKeyword, rippleSearchByCity, rippleSearchNearMe;
    LinearLayout linMostPopular, linAtoZ;
    /**
     * City picked in the search dialog's autocomplete, where 0 means none was chosen. Because it
     * is a field, a city picked in one dialog is still set when the next dialog opens.
     */
    int selectedCityID;
    /**
     * Main category passed in under "main_cat_id". Its id goes into the sub-category fetch, into
     * every search and into the next fragment's arguments.
     */
    CategoryItem mainCategoryItem;

    /**
     * Search header that floats over the scrolling content; onScrollChanged sets its vertical
     * offset.
     */
    private RelativeLayout relGlobalLayout;
    private ObservableScrollView mObservableScrollView;
    /**
     * Marks the spot in the scroll content where the header rests before any scrolling.
     */
    private View mPlaceholderView;

    /**
     * Request code for the location-settings resolution dialog; case 1 in onActivityResult checks
     * the same value.
     */
    protected static final int REQUEST_CHECK_SETTINGS = 1;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Rebuilt on each connect and on each near-me tap as a high-accuracy request with a 100 ms
     * interval.
     */
    private LocationRequest mLocationRequest;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle extras) {
// Defines the xml file for the fragment
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.subcategoryfragment, null);
        lLayout = new GridLayoutManager(getActivity(), 2);
        ((FaithAppMainActivity) getActivity()).setToolbarTitle("Home/Sub Category");

        // The client is only built here. onStart connects it, and location first arrives later
        // through onConnected.
        buildGoogleApiClient();

        initializeView(view);
        setListenerToView();
        // The arguments must hold a CategoryItem under "main_cat_id". A missing bundle throws
        // right here, and a missing entry leaves mainCategoryItem null for the fetch and for every
        // search.
        mainCategoryItem = (CategoryItem) getArguments().getSerializable("main_cat_id");
        // Without a connection, nothing is fetched, rowListItem stays empty, and only a snackbar is
        // shown.
        if (checkConnection()) {
            try {
                // Starts the background fetch for this main category's id. The list stays empty
                // until setResponseFromService is called with data.
                GetSubCategoryTask getSubCategoryTask = new GetSubCategoryTask(getActivity());
                getSubCategoryTask.execute(String.valueOf(mainCategoryItem.getMaincat_id()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Item taps are caught by a touch listener on the recycler rather than by the row views,
        // so the adapter needs no click code.
        subCategoryItemRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), subCategoryItemRecycler, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                PlaceByCategoryFragment placeByCategoryFragment = new PlaceByCategoryFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("main_cat_id", mainCategoryItem);
                // The position refers to the current adapter's displayed list, so the item passed
                // on is the row the user saw, even after a text filter or a tab switch.
                bundle.putSerializable("subcat_id", rcAdapter.getItem(position));
                placeByCategoryFragment.setArguments(bundle);

                FragmentManager fmgr = getFragmentManager();
                FragmentTransaction ftrans = fmgr.beginTransaction();
                // Replaces whatever fills the main frame. This transaction makes no addToBackStack
                // call.
                ftrans.replace(R.id.mainActivityframelayout, placeByCategoryFragment);
                ftrans.commit();
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));

        linMostPopular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mostPopularTab();
            }
        });
        linAtoZ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                atozTab();
            }
        });


        //listener to listen the global layout
        ViewTreeObserver observer = mObservableScrollView.getViewTreeObserver();
        // Runs on every layout pass, so the header is placed correctly before the first scroll and
        // again whenever the content's size changes.
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                onScrollChanged();
            }
        });

        return view;
    }

    /**
     * All three tiles share this fragment's onClick, which picks the search type from the view id.
     */
    private void setListenerToView() {
        rippleSearchByKeyword.setOnClickListener(this);
        rippleSearchByCity.setOnClickListener(this);
        rippleSearchNearMe.setOnClickListener(this);
    }

    /**
     * Shows the full list ordered by most_populars, highest first. rowListItem keeps its name
     * order because the sort works on a copy. For example, values 12, 40 and 7 give rows in the
     * order 40, 12, 7.
     */
    void mostPopularTab() {
        linMostPopular.setBackgroundResource(R.drawable.button_green_select);
        linAtoZ.setBackgroundResource(R.drawable.button_black_default);
        List<SubCategoryItem> popularItems = new ArrayList<>();
        popularItems.addAll(rowListItem);
        Collections.sort(popularItems, new CustomComparator());
        List<SubCategoryItem> itemsNew = new ArrayList<>();
        for (int i = 0; i < popularItems.size(); i++) {
            itemsNew.add(popularItems.get(i));
        }
        // A new adapter on each tap also drops any text filter, because its snapshot is the whole
        // sorted list.
        rcAdapter = new CategoryRecyclerAdapter(getActivity(), itemsNew);
        AlphaInAnimationAdapter alphaInAnimationAdapter = new AlphaInAnimationAdapter(rcAdapter);
        ScaleInAnimationAdapter scaleInAnimationAdapter = new ScaleInAnimationAdapter(alphaInAnimationAdapter);
        // Scale wraps alpha, which wraps rcAdapter, so rcAdapter stays the object to filter and to
        // read items from.
        subCategoryItemRecycler.setAdapter(scaleInAnimationAdapter);
    }

    /**
     * Shows rowListItem in its stored name order and marks this tab as selected.
     */
    void atozTab() {
        linMostPopular.setBackgroundResource(R.drawable.button_black_default);
        linAtoZ.setBackgroundResource(R.drawable.button_green_select);
        // This adapter works on a copy, so later filtering leaves rowListItem whole.
        rcAdapter = new CategoryRecyclerAdapter(getActivity(), new ArrayList<>(rowListItem));
        AlphaInAnimationAdapter alphaInAnimationAdapter = new AlphaInAnimationAdapter(rcAdapter);
        ScaleInAnimationAdapter scaleInAnimationAdapter = new ScaleInAnimationAdapter(alphaInAnimationAdapter);
        subCategoryItemRecycler.setAdapter(scaleInAnimationAdapter);
    }

    /**
     * Reads connectivity from ConnectivityReceiver and, when offline, shows an error snackbar
     * anchored on the recycler. Callers skip their network task when this returns false.
     */
    private boolean checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        if (!isConnected) {
            PrefUtils.showSnackbarForErrorOrSuccess(subCategoryItemRecycler, "Sorry! Not connected to internet", isConnected);
        }
        return isConnected;
    }

    private void initializeView(View view) {
        subCategoryItemRecycler = (RecyclerView) view.findViewById(R.id.subCategoryItemRecycler);
        // Fixed size tells the recycler that item changes do not alter its own dimensions, and the
        // vertical LinearLayoutManager lays out one row per line.
        subCategoryItemRecycler.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        subCategoryItemRecycler.setLayoutManager(mLayoutManager);

        //Linear Layout
        linMostPopular = (LinearLayout) view.findViewById(R.id.linMostPopular);
        linAtoZ = (LinearLayout) view.findViewById(R.id.linAtoZ);

        //Linearlayout Search
        rippleSearchByKeyword = (RelativeLayout) view.findViewById(R.id.rippleSearchByKeyword); //search by keyword view
        rippleSearchByCity = (RelativeLayout) view.findViewById(R.id.rippleSearchByCity);
        rippleSearchNearMe = (RelativeLayout) view.findViewById(R.id.rippleSearchNearMe);


        mObservableScrollView = (ObservableScrollView) view.findViewById(R.id.scroll_view);
        // Registers this fragment so that onScrollChanged runs on each scroll of the container.
        mObservableScrollView.setCallbacks(this);

        relGlobalLayout = (RelativeLayout) view.findViewById(R.id.relGlobalLayout);
        mPlaceholderView = view.findViewById(R.id.placeholder);

        loadSearchIconImage(view);
    }

    /**
     * Loads the three search-tile icons from URLs stored under fixed labels in PrefUtils. Any
     * failure, such as a label with no stored item, is swallowed, and the image views keep
     * whatever the layout gives them.
     */
    void loadSearchIconImage(View view) {
        try {
            String keywordSearchIcons = PrefUtils.getImageItem("Keyword Search Icon").getSplash_icons();
            String citySearchIcons = PrefUtils.getImageItem("City Search Icon").getSplash_icons();
            String nearbySearchIcons = PrefUtils.getImageItem("Nearby Search Icon").getSplash_icons();
            Picasso.with(getActivity()).load(keywordSearchIcons).into((ImageView) view.findViewById(R.id.imgSearchKeywordIcon));
            Picasso.with(getActivity()).load(citySearchIcons).into((ImageView) view.findViewById(R.id.imgSearchCityIcon));
            Picasso.with(getActivity()).load(nearbySearchIcons).into((ImageView) view.findViewById(R.id.imgSearchNearByIcon));
        } catch (Exception e) {

        }
    }

    /**
     * Public hook for search-text changes. It passes the query to the current adapter's filter.
     */
    public void setTextChangeQuery(String query) {
        System.out.println("Text Change ..." + query);
        // No filtering happens until the first response or tab has created an adapter.
        if (rcAdapter != null)
            rcAdapter.filter(query);
    }

    /**
     * Rebuilds rowListItem from a JSON array of sub-category objects, sorts it by name and shows
     * it. A null or empty array gives an empty list. If parsing fails midway, the rows parsed so
     * far stay, unsorted.
     */
    public void setResponseFromService(JSONArray jsonArray) {
        rowListItem = new ArrayList<>();
        try {

            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // optJSONObject returns null for an entry that is not an object, and calling
                    // toString on that throws, which ends the loop and drops into the catch.
                    SubCategoryItem subCategoryItem = new SubCategoryItem(jsonArray.optJSONObject(i).toString());
                    rowListItem.add(subCategoryItem);
                }
            }
            Collections.sort(rowListItem, new CustomSubCategory());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            //Set Adapter
            rcAdapter = new CategoryRecyclerAdapter(getActivity(), new ArrayList<>(rowListItem));
            AlphaInAnimationAdapter alphaInAnimationAdapter = new AlphaInAnimationAdapter(rcAdapter);
            ScaleInAnimationAdapter scaleInAnimationAdapter = new ScaleInAnimationAdapter(alphaInAnimationAdapter);
            // Because this is in finally, it runs after a parse error too, so the screen always
            // gets an adapter for whatever rowListItem holds.
            subCategoryItemRecycler.setAdapter(scaleInAnimationAdapter);
        }
    }

    @Override
    public void onClick(View view) {
        // Maps each search tile to a dialog type: 0 for keyword, 1 for city and 2 for near me.
        switch (view.getId()) {
            case R.id.rippleSearchByKeyword:
                showAlertForSearch("Search", "Search Places by keyword or Unique id", 0);
                break;
            case R.id.rippleSearchByCity:
                showAlertForSearch("Search", "Search Places by City", 1);
                break;
            case R.id.rippleSearchNearMe:
                showAlertForSearch("Search", "Search Places by Near Me", 2);
                break;
        }
    }

    @Override
    public void onScrollChanged() {
        // Keeps the header at the placeholder's position until that point scrolls past the top,
        // then pins it at 0. For example, a placeholder top of 300 and a scroll of 120 give 180,
        // and a scroll of 400 gives max(0, -100) = 0.
        relGlobalLayout.setTranslationY(Math.max(0, mPlaceholderView.getTop() - mObservableScrollView.getScrollY()));
    }

    /**
     * Holds two lists. itemList is a snapshot of every row given at creation, and itemListAdapter
     * is the caller's list, which is displayed and filtered in place.
     */
    class CategoryRecyclerAdapter extends RecyclerView.Adapter<RecyclerViewHolders> {
        private List<SubCategoryItem> itemList;
        private Context context;
        private List<SubCategoryItem> itemListAdapter;

        public CategoryRecyclerAdapter(Context context, List<SubCategoryItem> itemList) {
            // Keeps the caller's list itself, not a copy, as the displayed list, so filter changes
            // that list directly.
            this.itemListAdapter = itemList;
            this.context = context;
            this.itemList = new ArrayList<>();
            this.itemList.addAll(itemList);
        }

        /**
         * Filter Query
         *
         * @param query Get String Query String
         */
        public void filter(String query) {
            // Matches case-insensitive substrings of cat_name in the device locale. For example,
            // the query "Ch" becomes "ch" and keeps "Church" and "Chapel" but not "Temple". An
            // empty query restores every row from the snapshot.
            query = query.toLowerCase(Locale.getDefault());
            // This clears the caller's list as well. Every caller hands over its own copy, so
            // filtering leaves rowListItem alone.
            itemListAdapter.clear();
            if (query.length() == 0) {
                itemListAdapter.addAll(itemList);
            } else {
                for (SubCategoryItem item : itemList) {
                    if (item.getCat_name().toLowerCase(Locale.getDefault()).contains(query)) {
                        itemListAdapter.add(item);
                    }
                }
            }
            // Uses a full refresh, since any number of rows may have come or gone.
            notifyDataSetChanged();
        }

        /**
         * Get Item
         *
         * @param position
         * @return Get Sub Category Item
         */
        public SubCategoryItem getItem(int position) {
            // Indexes the displayed list, so positions match what is on screen after filtering.
            return itemListAdapter.get(position);
        }

        @Override
        public RecyclerViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the row root's XML layout params are not applied.
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sub_cat_item, null);
            return new RecyclerViewHolders(layoutView);
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolders holder, int position) {

            holder.txtCategoryName.setText(itemListAdapter.get(position).getCat_name());
            // A null or empty icon URL falls back to the bundled default icon. Setting an image in
            // both branches means a recycled row never keeps an earlier row's picture.
            if (itemListAdapter.get(position).getCat_icon() != null && !itemListAdapter.get(position).getCat_icon().equals("")) {
                Glide.with(getActivity()).load(itemListAdapter.get(position).getCat_icon()).into(holder.imgCategoryImage);
            } else {
                holder.imgCategoryImage.setImageResource(R.drawable.sub_cat_default_icon);
            }
        }

        @Override
        public int getItemCount() {
            return itemListAdapter.size();
        }
    }

    /**
     * Caches one row's name and icon views so that binding skips the view lookups.
     */
    public class RecyclerViewHolders extends RecyclerView.ViewHolder {
        public TextView txtCategoryName;
        public ImageView imgCategoryImage;


        public RecyclerViewHolders(View itemView) {
            super(itemView);
            txtCategoryName = (TextView) itemView.findViewById(R.id.txtCategoryName);
            imgCategoryImage = (ImageView) itemView.findViewById(R.id.imgCategoryImage);
        }
    }

    /**
     * Orders by cat_name with String.compareTo, which is case-sensitive, so uppercase ASCII
     * letters sort before lowercase ones and "Zen" comes before "abbey". A null name throws.
     */
    public class CustomSubCategory implements Comparator<SubCategoryItem> {
        @Override
        public int compare(SubCategoryItem h1, SubCategoryItem h2) {

            return h1.getCat_name().compareTo(h2.getCat_name());

        }
    }


    /**
     * Orders by most_populars parsed as an int, highest first. For example, h1 = 5 and h2 = 3
     * return -1, so h1 comes first. Equal values return 0 and keep their order, since
     * Collections.sort is stable. A non-numeric or null value throws NumberFormatException.
     */
    public class CustomComparator implements Comparator<SubCategoryItem> {
        @Override
        public int compare(SubCategoryItem h1, SubCategoryItem h2) {

            int popularity1 = Integer.parseInt(h1.getMost_populars());
            int popularity2 = Integer.parseInt(h2.getMost_populars());

            return popularity2 == popularity1 ? 0 : popularity2 < popularity1 ? -1 : 1;

        }
    }

    /**
     * Turns a place result array into PlaceItems and opens the list or the map result screen.
     * isPromoOnly keeps only items whose is_promo is "1", and isShowImages goes to the list screen
     * as isLoadPicture. Any exception is only printed.
     */
    public void setSearchResponse(JSONArray jsonArray, boolean isList, boolean isShowImages, boolean isPromoOnly) {
        try {
            ArrayList<PlaceItem> itemList = new ArrayList<>();
// additem
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    PlaceItem placeItem = new PlaceItem(jsonArray.optJSONObject(i).toString());
                    if (isPromoOnly) {
                        if (placeItem.getIs_promo().equals("1")) {
                            itemList.add(placeItem);
                        }
                    } else {
                        itemList.add(placeItem);
                    }
                }

                // Results reach the next screens through these static fields rather than the
                // intent, so they must be set before startActivity. They are updated only when the
                // array had entries.
                SearchResultActivity.placeItems = itemList;
                SearchMapResultActivity.itemPlaces = itemList;

                // An empty list here means the promo filter removed every place.
                if (itemList.isEmpty()) {
                    PrefUtils.showAlertDialog(getActivity(), "No Result", "There is no any place found");
                } else if (isList) {
                    Intent intent = new Intent(getActivity(), SearchResultActivity.class);
                    intent.putExtra("isLoadPicture", isShowImages);
                    startActivity(intent);
                } else {
                    // The map screen gets no extras; it reads itemPlaces.
                    startActivity(new Intent(getActivity(), SearchMapResultActivity.class));
                }

            } else {
                // The service returned no places; the same alert shows above when promo-only
                // filters out every place.
                PrefUtils.showAlertDialog(getActivity(), "No Result", "There is no any place found");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the search dialog for typeOfSearch 0 (keyword), 1 (city) or 2 (near me). The type
     * decides which sections and buttons appear and which parameters are filled. Every search
     * sends keywords, city_id, lat, lng and main_category, with unused ones sent as empty strings.
     */
    public void showAlertForSearch(String title, String messageItem, int typeOfSearch) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(messageItem);
        builder.setCancelable(false);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.search_alert_dialog, null);
        final EditText edtSearchKeyword = (EditText) view.findViewById(R.id.edtSearchKeyword);
        LinearLayout linSearchByCity = (LinearLayout) view.findViewById(R.id.linSearchByCity);
        final AutoCompleteTextView autoCompleteCity = (AutoCompleteTextView) view.findViewById(R.id.autoCompleteCity);
        LinearLayout linSearchNearBy = (LinearLayout) view.findViewById(R.id.linSearchNearMe);
        TextView txtSelectedCategory = (TextView) view.findViewById(R.id.txtSelectedCategory);
        final CheckBox chkIsLoadPicture = (CheckBox) view.findViewById(R.id.chkIsLoadPicture);
        final CheckBox chkPromoOnly = (CheckBox) view.findViewById(R.id.chkPromoOnly);

        // Keyword search hides both extra sections, and city search shows only the city picker.
        if (typeOfSearch == 0) {
            linSearchByCity.setVisibility(View.GONE);
            linSearchNearBy.setVisibility(View.GONE);
        } else if (typeOfSearch == 1) {
            linSearchByCity.setVisibility(View.VISIBLE);
            linSearchNearBy.setVisibility(View.GONE);
        } else if (typeOfSearch == 2) {
            linSearchByCity.setVisibility(View.GONE);
            linSearchNearBy.setVisibility(View.VISIBLE);
        }
        // City suggestions come from AutoCompleteCityAdapter, and picking one stores its id in
        // selectedCityID.
        final AutoCompleteCityAdapter autoCompleteCityAdapter = new AutoCompleteCityAdapter(getActivity(), R.layout.list_autosearch_add, -1);
        autoCompleteCity.setAdapter(autoCompleteCityAdapter);


        builder.setView(view);
        // These empty listeners only create the buttons. The real handlers are set after show(),
        // because getButton returns the buttons only once the dialog is shown, and a handler set
        // that way keeps the dialog open until it calls dismiss.
        builder.setPositiveButton("List Result", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        // Only city and near-me searches offer a map view; keyword results always open as a list.
        if (typeOfSearch == 1 || typeOfSearch == 2) {
            builder.setNegativeButton("Map Results", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
        }
        linSearchNearBy.setVisibility(View.GONE);

        autoCompleteCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stores the id of the chosen suggestion. Typing text without picking a suggestion
                // leaves the old value in place.
                selectedCityID = autoCompleteCityAdapter.getCityItem(position).getCity_id();
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.show();

        Button btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // The list button passes true as the list flag, so results open in the list screen.
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<Pair<String, String>> pairs = new ArrayList<Pair<String, String>>();

                if (typeOfSearch == 0) {

                    // Keyword search sends only the trimmed text and the main category. It runs
                    // even with empty text, and the dialog closes whether or not there is a
                    // connection.
                    pairs.add(new Pair<String, String>("keywords", edtSearchKeyword.getText().toString().trim()));
                    pairs.add(new Pair<String, String>("city_id", ""));
                    pairs.add(new Pair<String, String>("lat", ""));
                    pairs.add(new Pair<String, String>("lng", ""));
                    pairs.add(new Pair<String, String>("main_category", String.valueOf(mainCategoryItem.getMaincat_id())));

                    if (checkConnection()) {
                        SearchPlaceTask searchPlaceTask = new SearchPlaceTask(getActivity(), pairs, true, chkIsLoadPicture.isChecked(), chkPromoOnly.isChecked());
                        searchPlaceTask.execute();
                    }

                    dialog.dismiss();

                } else if (typeOfSearch == 1) {
                    pairs.add(new Pair<String, String>("keywords", edtSearchKeyword.getText().toString().trim()));

                    pairs.add(new Pair<String, String>("city_id", String.valueOf(selectedCityID)));
                    pairs.add(new Pair<String, String>("lat", ""));
                    pairs.add(new Pair<String, String>("lng", ""));
                    pairs.add(new Pair<String, String>("main_category", String.valueOf(mainCategoryItem.getMaincat_id())));

                    // A zero id means no city was picked, so the error shows on the field and the
                    // dialog stays open for another try.
                    if (selectedCityID == 0) {
                        autoCompleteCity.setError("Choose City");
                    } else {

                        if (checkConnection()) {
                            SearchPlaceTask searchPlaceTask = new SearchPlaceTask(getActivity(), pairs, true, chkIsLoadPicture.isChecked(), chkPromoOnly.isChecked());
                            searchPlaceTask.execute();
                        }
                        dialog.dismiss();
                    }

                } else if (typeOfSearch == 2) {

                    // Near me first checks the device location settings against a high-accuracy
                    // request. The result callback runs later, so it only refreshes
                    // PrefUtils.mLastLocation for a later tap.
                    mLocationRequest = LocationRequest.create();
                    mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    mLocationRequest.setInterval(100);

                    LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                            .addLocationRequest(mLocationRequest);

                    PendingResult<LocationSettingsResult> result =
                            LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
                    result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                        @Override
                        public void onResult(LocationSettingsResult result) {
                            final Status status = result.getStatus();
                            final LocationSettingsStates state = result.getLocationSettingsStates();
                            switch (status.getStatusCode()) {
                                // When the settings are fine, this starts updates to the host
                                // activity if permission is held. Then, on Android 6 and later, it
                                // asks for both location permissions under code 1001 if they are
                                // missing, or otherwise reads the last known location.
                                case LocationSettingsStatusCodes.SUCCESS:
                                    if (PermissionUtils.isLocationPermissionGranted(getActivity()))
                                        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, (FaithAppMainActivity) getActivity());

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        // Check Permissions Now
                                        if (!PermissionUtils.isLocationPermissionGranted(getActivity()))
                                            PermissionUtils.requestPermissions(SubCategoryFragment.this, 1001, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
                                        else {

                                            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                                return;
                                            }
                                            PrefUtils.mLastLocation = LocationServices.FusedLocationApi
                                                    .getLastLocation(mGoogleApiClient);

                                        }
                                    } else {
                                        PrefUtils.mLastLocation = LocationServices.FusedLocationApi
                                                .getLastLocation(mGoogleApiClient);
                                    }
                                    break;
                                // When the settings need a change, the system dialog is started on
                                // the host activity with REQUEST_CHECK_SETTINGS. A failure to send
                                // that intent is ignored.
                                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                    try {
                                        // Show the dialog by calling startResolutionForResult(),
                                        // and check the result in onActivityResult().
                                        status.startResolutionForResult(getActivity() , REQUEST_CHECK_SETTINGS);
                                    } catch (IntentSender.SendIntentException e) {
                                    }
                                    break;
                            }
                        }
                    });


                    // This check runs right after the settings check starts, so it uses the
                    // location stored before this tap by onConnected, onLocationChanged or an
                    // earlier callback. With no stored location, nothing is sent and the dialog
                    // stays open.
                    if (PrefUtils.mLastLocation != null) {
                        pairs.add(new Pair<String, String>("keywords", edtSearchKeyword.getText().toString().trim()));

                        pairs.add(new Pair<String, String>("city_id", ""));
                        pairs.add(new Pair<String, String>("lat", String.valueOf(PrefUtils.mLastLocation.getLatitude())));
                        pairs.add(new Pair<String, String>("lng", String.valueOf(PrefUtils.mLastLocation.getLongitude())));
                        pairs.add(new Pair<String, String>("main_category", String.valueOf(mainCategoryItem.getMaincat_id())));

                        if (checkConnection()) {
                            SearchPlaceTask searchPlaceTask = new SearchPlaceTask(getActivity(), pairs, true, chkIsLoadPicture.isChecked(), chkPromoOnly.isChecked());
                            searchPlaceTask.execute();
                        }
                        dialog.dismiss();
                    }


                }
            }
        });

        Button btnNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        // The map button follows the same flow as the list button but passes false as the list
        // flag, so results open in the map screen.
        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<Pair<String, String>> pairs = new ArrayList<Pair<String, String>>();

                if (typeOfSearch == 1) {
                    pairs.add(new Pair<String, String>("keywords", edtSearchKeyword.getText().toString().trim()));

                    pairs.add(new Pair<String, String>("city_id", String.valueOf(selectedCityID)));
                    pairs.add(new Pair<String, String>("lat", ""));
                    pairs.add(new Pair<String, String>("lng", ""));
                    pairs.add(new Pair<String, String>("main_category", String.valueOf(mainCategoryItem.getMaincat_id())));

                    if (selectedCityID == 0) {
                        autoCompleteCity.setError("Choose City");
                    } else {
                        if (checkConnection()) {
                            SearchPlaceTask searchPlaceTask = new SearchPlaceTask(getActivity(), pairs, false, chkIsLoadPicture.isChecked(), chkPromoOnly.isChecked());
                            searchPlaceTask.execute();
                        }
                        dialog.dismiss();
                    }
                } else if (typeOfSearch == 2) {

                    // Runs the same settings check and callback as the list button's near-me
                    // branch.
                    mLocationRequest = LocationRequest.create();
                    mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    mLocationRequest.setInterval(100);

                    LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                            .addLocationRequest(mLocationRequest);

                    PendingResult<LocationSettingsResult> result =
                            LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
                    result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                        @Override
                        public void onResult(LocationSettingsResult result) {
                            final Status status = result.getStatus();
                            final LocationSettingsStates state = result.getLocationSettingsStates();
                            switch (status.getStatusCode()) {
                                case LocationSettingsStatusCodes.SUCCESS:
                                    if (PermissionUtils.isLocationPermissionGranted(getActivity()))
                                        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, (FaithAppMainActivity) getActivity());

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        // Check Permissions Now
                                        if (!PermissionUtils.isLocationPermissionGranted(getActivity()))
                                            PermissionUtils.requestPermissions(SubCategoryFragment.this, 1001, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
                                        else {

                                            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                                return;
                                            }
                                            PrefUtils.mLastLocation = LocationServices.FusedLocationApi
                                                    .getLastLocation(mGoogleApiClient);

                                        }
                                    } else {
                                        PrefUtils.mLastLocation = LocationServices.FusedLocationApi
                                                .getLastLocation(mGoogleApiClient);
                                    }
                                    break;
                                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                    try {
                                        // Show the dialog by calling startResolutionForResult(),
                                        // and check the result in onActivityResult().
                                        status.startResolutionForResult(getActivity(), REQUEST_CHECK_SETTINGS);
                                    } catch (IntentSender.SendIntentException e) {
                                    }
                                    break;
                            }
                        }
                    });


                    if (PrefUtils.mLastLocation != null) {
                        pairs.add(new Pair<String, String>("keywords", edtSearchKeyword.getText().toString().trim()));

                        pairs.add(new Pair<String, String>("city_id", ""));
                        pairs.add(new Pair<String, String>("lat", String.valueOf(PrefUtils.mLastLocation.getLatitude())));
                        pairs.add(new Pair<String, String>("lng", String.valueOf(PrefUtils.mLastLocation.getLongitude())));
                        pairs.add(new Pair<String, String>("main_category", String.valueOf(mainCategoryItem.getMaincat_id())));

                        if (checkConnection()) {
                            SearchPlaceTask searchPlaceTask = new SearchPlaceTask(getActivity(), pairs, false, chkIsLoadPicture.isChecked(), chkPromoOnly.isChecked());
                            searchPlaceTask.execute();
                        }
                        dialog.dismiss();
                    } else {

                        // Shown when no location is stored yet; the dialog stays open for another
                        // tap.
                        Toast.makeText(getActivity(), "Please select at least one category", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });


    }

    /**
     * Builds a location-services client with this fragment as its connection and failure listener.
     * The method is synchronized on the fragment instance, so two builds cannot interleave.
     */
    synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Once connected, this starts high-accuracy updates every 100 ms, delivered to the host
        // activity, and seeds PrefUtils.mLastLocation. Without either location permission it
        // returns before doing either.
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(100);


        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, (FaithAppMainActivity) getActivity());
        PrefUtils.mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onLocationChanged(Location location) {
        // Stores each location fix in the shared static field that near-me searches read.
        PrefUtils.mLastLocation = location;
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Replaces the client with a new one that is not connected here; the next onStart connects
        // it.
        buildGoogleApiClient();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only code 1001, used by this fragment's permission requests, is handled here; other
        // codes go to the superclass.
        if (requestCode != 1001) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        boolean isPermissionsGranted = true;
        // Only the first entry of grantResults decides the outcome. An empty array, as when the
        // request is interrupted, counts as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            isPermissionsGranted = true;
        } else {
            isPermissionsGranted = false;
        }
        if (isPermissionsGranted) {
            // Now request location updates
            if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // Reuses mLocationRequest from onConnected or from the last near-me tap, and needs
            // mGoogleApiClient to be connected.
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, (FaithAppMainActivity) getActivity());
            PrefUtils.mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Connecting here leads to onConnected, which starts location updates and seeds the last
        // location.
        mGoogleApiClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Disconnecting ends the location updates this client started; onStart connects again
        // and onConnected starts them anew.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The client is disconnected when the fragment stops and again when it is destroyed.
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Case 1 matches REQUEST_CHECK_SETTINGS. When the user accepts the settings change, it
        // repeats the steps of the settings-success branch in the search dialog. Other codes and
        // results are ignored.
        switch (requestCode) {

            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    if (PermissionUtils.isLocationPermissionGranted(getActivity()))
                        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, (FaithAppMainActivity) getActivity());

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Check Permissions Now
                        if (!PermissionUtils.isLocationPermissionGranted(getActivity()))
                            PermissionUtils.requestPermissions(this, 1001, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
                        else {

                            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                return;
                            }
                            PrefUtils.mLastLocation = LocationServices.FusedLocationApi
                                    .getLastLocation(mGoogleApiClient);

                        }
                    } else {
                        PrefUtils.mLastLocation = LocationServices.FusedLocationApi
                                .getLastLocation(mGoogleApiClient);
                    }

                    break;
                }
        }
    }

    /**
     * Array adapter that shows city_name in a plain text row for both the closed view and the
     * drop-down. It keeps its own reference to the given list for the count and the items.
     */
    class CityAdapter extends ArrayAdapter<CityItem> {
        List<CityItem> cityItems;

        public CityAdapter(Context context, int resource, List<CityItem> objects) {
            super(context, resource, objects);
            cityItems = objects;
        }

        @Override
        public int getCount() {
            return cityItems.size();
        }

        @Override
        public CityItem getItem(int position) {
            return cityItems.get(position);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a fresh row on every call and ignores convertView, so no row state carries
            // over between positions.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.spinner_textview, null);
            TextView txt = (TextView) view.findViewById(R.id.txtItemText);
            txt.setText(cityItems.get(position).getCity_name());
            return view;
        }
    }

}
