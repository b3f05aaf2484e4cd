/*
 * Shows the places of one sub-category in a list that can be reordered by popularity or
 * alphabetically, and offers a dialog for searching places by keyword, by city or near the device.
 * onCreateView reads the sub-category from the fragment arguments, builds the views and starts
 * GetPlaceBySubCategoryTask with the sub-category id. The public setResponseFromService fills
 * rowListItem from a JSON array and then applies the A–Z order. Searches go out through
 * SearchPlaceTask. The public setSearchResponse turns the returned rows into a list, stores it in
 * static fields of the two result activities and starts one of them. A GoogleApiClient is
 * connected in onStart and disconnected in onStop and onDestroy, and it keeps the shared
 * PrefUtils.mLastLocation current for the nearby search.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.faithappsrilanka.apicall.GetPlaceBySubCategoryTask;
import com.app.faithappsrilanka.apicall.SearchPlaceTask;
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
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import org.json.JSONArray;

/**
 * Acts as its own click handler for the three search buttons, as the GoogleApiClient connection
 * listener, and as the scroll callback of the ObservableScrollView that moves the header layout.
 */
public class PlaceByCategoryFragment extends Fragment implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener, ObservableScrollView.Callbacks {

    /**
     * Built in onCreateView and connected in onStart. onConnectionFailed replaces it with a new
     * client that is not yet connected, and that new client is only connected on the next onStart.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Null until onConnected or a nearby search creates it. onRequestPermissionsResult and
     * onActivityResult reuse whichever request was created last.
     */
    private LocationRequest mLocationRequest;
    /**
     * Passed to startResolutionForResult and matched again in onActivityResult, so both places
     * must use the same value.
     */
    protected static final int REQUEST_CHECK_SETTINGS = 1;
    RelativeLayout rippleSearchByKeyword, rippleSearchByCity, rippleSearchNearMe;
    LinearLayout linMostPopular, linAtoZ;
    RecyclerView placebycategoryItemRecycler;
    /**
     * Empty until setResponseFromService runs. The tab methods reorder this same list object in
     * place and hand it to the adapter, so a tapped adapter position indexes straight into it.
     */
    List<PlaceItem> rowListItem = new ArrayList<>();
    AdsRecyclerViewAdapter rcAdapter;
    /**
     * Sub-category read from the "subcat_id" argument. Its id is sent with the initial fetch and
     * with every search.
     */
    SubCategoryItem subCategoryItem;
    CollapsingToolbarLayout collapsingToolbar;
    private ObservableScrollView mObservableScrollView;
    private View mPlaceholderView;
    private RelativeLayout relGlobalLayout;
    /**
     * City id stored when a city is picked in the autocomplete. Zero means no city has been
     * picked. Because it is a field, a city picked in an earlier dialog is still set when a later
     * dialog opens.
     */
    int selectedCityID;
    CategoryItem categoryItem;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LayoutInflater flater = LayoutInflater.from(getActivity());
        View rootView = flater.inflate(R.layout.place_by_cat_fragment, null);

        // The client must exist before onStart calls connect on it, and onCreateView runs before
        // onStart in the fragment lifecycle.
        buildGoogleApiClient();
        ((FaithAppMainActivity) getActivity()).setToolbarTitle("Home/Sub Category/Places");
        // getArguments() must be non-null here. If "subcat_id" is absent, subCategoryItem is null and the
        // initial fetch below is skipped.
        subCategoryItem = (SubCategoryItem) getArguments().getSerializable("subcat_id");
        categoryItem = (CategoryItem) getArguments().getSerializable("main_cat_id");
        initializeView(rootView);
        setListenerToView();


        // checkConnection anchors its snackbar on placebycategoryItemRecycler, so initializeView
        // has to run before this check.
        if (checkConnection()) {
            try {
                if (subCategoryItem != null) {
                    // The sub-category id is passed to the task as a decimal string.
                    new GetPlaceBySubCategoryTask(getActivity()).
                            execute(String.valueOf(subCategoryItem.getSubcat_id()));
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        // Opens the detail screen for the tapped row. The position matches rowListItem because the
        // adapter is always built over that same list.
        placebycategoryItemRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), placebycategoryItemRecycler, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                Intent intent = new Intent(getActivity(), PlaceDetailActivity.class);
                // putExtra with an object needs PlaceItem to be Serializable or Parcelable, and
                // the detail screen reads it back under the "place" key.
                intent.putExtra("place", rowListItem.get(position));
                startActivity(intent);
                // Must follow startActivity so the slide animations apply to this transition and
                // not to a later one.
                getActivity().overridePendingTransition(R.anim.slide_in, R.anim.back_slide_out);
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

        // Runs on every layout pass, so the header is positioned correctly before the user
        // scrolls. The listener is never removed.
        mObservableScrollView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        onScrollChanged();
                    }
                });
        return rootView;
    }

    /**
     * Looks up three image entries by name through PrefUtils and loads each URL into its icon with
     * Picasso. Any exception, including one from a lookup, is swallowed, and the remaining icons
     * stay as the layout set them.
     */
    void loadSearchIconImage(View rootView){
        try {
            String keywordSearchIcon = "";
            String citySearchIcon = "";
            String nearbySearchIcon = "";
            keywordSearchIcon = PrefUtils.getImageItem("Keyword Search Icon").getSplash_icons();
            citySearchIcon = PrefUtils.getImageItem("City Search Icon").getSplash_icons();
            nearbySearchIcon = PrefUtils.getImageItem("Nearby Search Icon").getSplash_icons();

            ImageView imgSearchKeywordIcon = rootView.findViewById(R.id.imgSearchKeywordIcon);
            ImageView imgSearchCityIcon = rootView.findViewById(R.id.imgSearchCityIcon);
            ImageView imgSearchNearByIcon = rootView.findViewById(R.id.imgSearchNearByIcon);
            Picasso.with(getActivity())
                    .load(keywordSearchIcon)
                    .into(imgSearchKeywordIcon);
            Picasso.with(getActivity())
                    .load(citySearchIcon)
                    .into(imgSearchCityIcon);
            Picasso.with(getActivity())
                    .load(nearbySearchIcon)
                    .into(imgSearchNearByIcon);
        } catch (Exception e){ }
    }

    /**
     * Sorts by popularity with CustomComparator (largest count first) and shows the result. For
     * example, counts "5", "12" and "3" become 12, 5, 3. The adapter is rebuilt and wrapped in
     * alpha and then scale animation adapters, so the rows animate in again.
     */
    void mostPopularTab() {
        linMostPopular.setBackgroundResource(R.drawable.button_green_select);
        linAtoZ.setBackgroundResource(R.drawable.button_black_default);

        // The copy is needed because clearing rowListItem and then adding from rowListItem itself
        // would leave it empty.
        List<PlaceItem> clonedList = new ArrayList<PlaceItem>();
        clonedList.addAll(rowListItem);
        Collections.sort(clonedList, new CustomComparator());
        List<PlaceItem> placeItems = new ArrayList<>();

        // Copies the sorted items one by one in the same order, so placeItems ends up equal to
        // clonedList.
        for (int index = 0; index < clonedList.size(); index++){
            placeItems.add(clonedList.get(index));
        }

        // The list is refilled rather than replaced, so the item click listener, which reads
        // rowListItem, sees the new order.
        rowListItem.clear();
        rowListItem.addAll(placeItems);

        rcAdapter = new AdsRecyclerViewAdapter(getActivity(), rowListItem);
        AlphaInAnimationAdapter alphaInAnimationAdapter = new AlphaInAnimationAdapter(rcAdapter);
        ScaleInAnimationAdapter scaleInAnimationAdapter = new ScaleInAnimationAdapter(alphaInAnimationAdapter);
        placebycategoryItemRecycler.setAdapter(scaleInAnimationAdapter);
    }

    /**
     * Same steps as mostPopularTab, but the list is sorted with AtoZCamparator and the A–Z tab is
     * highlighted instead of the popular tab.
     */
    void atozTab() {
        linMostPopular.setBackgroundResource(R.drawable.button_black_default);
        linAtoZ.setBackgroundResource(R.drawable.button_green_select);

        List<PlaceItem> clonedList = new ArrayList<PlaceItem>();
        clonedList.addAll(rowListItem);
        Collections.sort(clonedList, new AtoZCamparator());
        rowListItem.clear();
        rowListItem.addAll(clonedList);
        rcAdapter = new AdsRecyclerViewAdapter(getActivity(), rowListItem);
        AlphaInAnimationAdapter alphaInAnimationAdapter = new AlphaInAnimationAdapter(rcAdapter);
        ScaleInAnimationAdapter scaleInAnimationAdapter = new ScaleInAnimationAdapter(alphaInAnimationAdapter);
        placebycategoryItemRecycler.setAdapter(scaleInAnimationAdapter);
    }

    /**
     * Maps each search button to a dialog search type: 0 for keyword, 1 for city, 2 for near me.
     * Any other view id is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rippleSearchByKeyword:
                showAlertForSearch("Search", "Search Places by keyword or Unique id", 0);
                break;
            case R.id.rippleSearchByCity:
                showAlertForSearch("Search", "Search Places by City", 1);
                break;
            case R.id.rippleSearchNearMe:
                showAlertForSearch("Search", "Search Places Near Me", 2);
                break;
        }
    }

    /**
     * initializeView must have run first, or these fields are still null.
     */
    private void setListenerToView() {
        rippleSearchByKeyword.setOnClickListener(this);
        rippleSearchByCity.setOnClickListener(this);
        rippleSearchNearMe.setOnClickListener(this);
    }


    /**
     * On no connection it shows the error snackbar itself, so callers only need to branch on the
     * boolean result.
     */
    private boolean checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        if (!isConnected)
            PrefUtils.showSnackbarForErrorOrSuccess(placebycategoryItemRecycler, "Sorry! Not connected to internet", isConnected);
        return isConnected;
    }

    @Override
    public void onScrollChanged() {
        // Keep relGlobalLayout aligned with the placeholder while the ObservableScrollView scrolls
        relGlobalLayout.setTranslationY(Math.max(0, mPlaceholderView.getTop() - mObservableScrollView.getScrollY()));
    }

    /**
     * Finds every view the fragment uses. The recycler gets a vertical LinearLayoutManager.
     * setHasFixedSize tells it that adapter changes do not alter its own size.
     */
    private void initializeView(View rootView) {
        placebycategoryItemRecycler = (RecyclerView) rootView.findViewById(R.id.placebycategoryItemRecycler);
        placebycategoryItemRecycler.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        placebycategoryItemRecycler.setLayoutManager(mLayoutManager);

        linMostPopular = (LinearLayout) rootView.findViewById(R.id.linMostPopular);
        linAtoZ = (LinearLayout) rootView.findViewById(R.id.linAtoZ);
        rippleSearchByKeyword = (RelativeLayout) rootView.findViewById(R.id.rippleSearchByKeyword);
        rippleSearchByCity = (RelativeLayout) rootView.findViewById(R.id.rippleSearchByCity);
        rippleSearchNearMe = (RelativeLayout) rootView.findViewById(R.id.rippleSearchNearMe);
        mObservableScrollView = (ObservableScrollView) rootView.findViewById(R.id.scroll_view);
        // Registers this fragment so the scroll view's scroll events reach onScrollChanged.
        mObservableScrollView.setCallbacks(this);
        relGlobalLayout = (RelativeLayout) rootView.findViewById(R.id.relGlobalLayout);
        mPlaceholderView = rootView.findViewById(R.id.placeholder);
        loadSearchIconImage(rootView);
    }

    /**
     * Always replaces rowListItem with a new list. A null or empty array leaves the list empty. If
     * parsing fails partway, the items parsed before the failure are kept. The finally block
     * always runs atozTab, so the list shows in A–Z order with that tab highlighted, even after an
     * error.
     */
    public void setResponseFromService(JSONArray rowArray) {
        rowListItem = new ArrayList<>();
        try {

            if (rowArray != null && rowArray.length() > 0) {
                for (int i = 0; i < rowArray.length(); i++) {
                    // If an element is not a JSON object, optJSONObject returns null and toString
                    // throws. The catch block then ends the loop.
                    PlaceItem item = new PlaceItem(rowArray.optJSONObject(i).toString());
                    rowListItem.add(item);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            atozTab();
        }
    }


    /**
     * Registers this fragment for connection callbacks and failures on the LocationServices API.
     * It does not connect; onStart does that.
     */
    synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(100);

        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            // The listener passed here is FaithAppMainActivity, not this fragment, so these
            // updates arrive in the activity.
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, ((FaithAppMainActivity) getActivity()));
            PrefUtils.mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        }
    }

    @Override
    public void onLocationChanged(Location mLocation) {
        PrefUtils.mLastLocation = mLocation;
    }

    /**
     * Only builds a new client here. It is not connected until the next onStart.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        buildGoogleApiClient();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Parses the rows. When isPromoOnly is set it keeps only items whose is_promo is exactly "1".
     * For example, three rows with one promo item and isPromoOnly true leave one item. With
     * listResult false, that one item then opens the map screen. An empty result, before or after
     * filtering, shows the "No Result" alert. Exceptions are only printed.
     */
    public void setSearchResponse(JSONArray rowArray, boolean listResult, boolean isLoadPicture, boolean isPromoOnly) {
        try {
            ArrayList<PlaceItem> resultItems = new ArrayList<>();
            if (rowArray != null && rowArray.length() > 0) {
                for (int i = 0; i < rowArray.length(); i++) {
                    PlaceItem item = new PlaceItem(rowArray.optJSONObject(i).toString());
                    if (isPromoOnly) {
                        // Exact string match: any value other than "1" is filtered out.
                        if (item.getIs_promo().equals("1")) {
                            resultItems.add(item);
                        }
                    } else {
                        resultItems.add(item);
                    }
                }
                // Both static fields are set before any activity starts, so each screen holds this
                // list when it opens.
                SearchResultActivity.placeItems = resultItems;
                SearchMapResultActivity.itemPlaces = resultItems;
                if (listResult && resultItems.size() > 0) {
                    Intent intent = new Intent(getActivity(), SearchResultActivity.class);
                    // Only the list screen receives the picture flag. The map screen gets no
                    // extras.
                    intent.putExtra("isLoadPicture", isLoadPicture);
                    startActivity(intent);
                } else if (resultItems.size() > 0)
                    startActivity(new Intent(getActivity(), SearchMapResultActivity.class));
                else
                    PrefUtils.showAlertDialog(getActivity(), "No Result", getString(R.string.no_place_founr));
            } else {
                PrefUtils.showAlertDialog(getActivity(), "No Result", getString(R.string.no_place_founr));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates search_alert_dialog, and searchType decides which input panels are visible: 0 hides
     * both, 1 shows the city panel, 2 shows the near-me panel. The dialog cannot be cancelled, so
     * only its buttons close it. "Map Results" is added only for types 1 and 2.
     */
    public void showAlertForSearch(String title, String message, int searchType) {
        final int currentSearchType = searchType;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View alertDialogView = inflater.inflate(R.layout.search_alert_dialog, null);

        final EditText edtSearchKeyword = (EditText) alertDialogView.findViewById(R.id.edtSearchKeyword);
        final LinearLayout linSearchCategory = (LinearLayout) alertDialogView.findViewById(R.id.linSearchByCity);
        final AutoCompleteTextView autoCompleteCity = (AutoCompleteTextView) alertDialogView.findViewById(R.id.autoCompleteCity);
        final LinearLayout linSearchNearMe = (LinearLayout) alertDialogView.findViewById(R.id.linSearchNearMe);
        TextView txtSelectedCategory = (TextView) alertDialogView.findViewById(R.id.txtSelectedCategory);
        CheckBox chkIsLoadPicture = (CheckBox) alertDialogView.findViewById(R.id.chkIsLoadPicture);
        CheckBox chkPromoOnly = (CheckBox) alertDialogView.findViewById(R.id.chkPromoOnly);

        if (currentSearchType == 0) {
            linSearchCategory.setVisibility(View.GONE);
            linSearchNearMe.setVisibility(View.GONE);
        } else if (currentSearchType == 1) {
            linSearchCategory.setVisibility(View.VISIBLE);
            linSearchNearMe.setVisibility(View.GONE);
        } else if (currentSearchType == 2) {
            linSearchCategory.setVisibility(View.GONE);
            linSearchNearMe.setVisibility(View.VISIBLE);
        }

        // Backs the city field with AutoCompleteCityAdapter. A picked row's city id is read back
        // from it by position.
        final AutoCompleteCityAdapter autoCompleteCityAdapter = new AutoCompleteCityAdapter(getActivity(), R.layout.list_autosearch_add, -1);
        autoCompleteCity.setAdapter(autoCompleteCityAdapter);

        builder.setView(alertDialogView);
        // The listener is empty because the real handler is attached to the button after show().
        // This keeps the dialog open when validation fails, instead of letting the default button
        // behaviour dismiss it.
        builder.setPositiveButton("List Results", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        if (currentSearchType == 1 || currentSearchType == 2)
            builder.setNegativeButton("Map Results", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

        linSearchNearMe.setVisibility(View.GONE);
        // Only picking a suggestion sets the id. Typing a name without picking one leaves the
        // previous selectedCityID in place.
        autoCompleteCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                selectedCityID = autoCompleteCityAdapter.getCityItem(i).getCity_id();
            }
        });

        // getButton returns the dialog's buttons only after show(), so the handlers below must be
        // attached after this call.
        final AlertDialog dialog = builder.create();
        dialog.show();

        // Builds the five request parameters (keywords, city_id, lat, lng, sub_category) for the
        // chosen search type and passes true as the list-result flag. Parameters that do not apply
        // are sent as empty strings.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Pair<String, String>> keyValuePair = new ArrayList<>();

                if (currentSearchType == 0) {

                    // The keyword is trimmed, so surrounding spaces are not sent.
                    keyValuePair.add(new Pair<String, String>("keywords", edtSearchKeyword.getText().toString().trim()));
                    keyValuePair.add(new Pair<String, String>("city_id", ""));
                    keyValuePair.add(new Pair<String, String>("lat", ""));
                    keyValuePair.add(new Pair<String, String>("lng", ""));
                    keyValuePair.add(new Pair<String, String>("sub_category", String.valueOf(subCategoryItem.getSubcat_id())));

                    if (checkConnection())
                        new SearchPlaceTask(getActivity(), keyValuePair, true, chkIsLoadPicture.isChecked(), chkPromoOnly.isChecked()).execute();
                    // The dialog closes even when there is no connection; checkConnection has
                    // already shown the snackbar.
                    dialog.dismiss();
                } else if (currentSearchType == 1) {
                    keyValuePair.add(new Pair<String, String>("keywords", edtSearchKeyword.getText().toString().trim()));
                    keyValuePair.add(new Pair<String, String>("city_id", String.valueOf(selectedCityID)));
                    keyValuePair.add(new Pair<String, String>("lat", ""));
                    keyValuePair.add(new Pair<String, String>("lng", ""));
                    keyValuePair.add(new Pair<String, String>("sub_category", String.valueOf(subCategoryItem.getSubcat_id())));

                    // Zero means no city has been picked. The error is shown on the field and the
                    // early return keeps the dialog open.
                    if (selectedCityID != 0) {
                        if (checkConnection())
                            new SearchPlaceTask(getActivity(), keyValuePair, true, chkIsLoadPicture.isChecked(), chkPromoOnly.isChecked()).execute();
                        dialog.dismiss();
                    } else {
                        autoCompleteCity.setError("Choose City");
                        return;
                    }
                } else if (currentSearchType == 2) {

                    // Creates a fresh request and asks the Settings API whether the device
                    // settings meet it. The answer arrives later in the callback.
                    mLocationRequest = LocationRequest.create();
                    mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    mLocationRequest.setInterval(100);

                    LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
                    PendingResult<LocationSettingsResult> result =
                            LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
                    result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                        @Override
                        public void onResult(LocationSettingsResult result) {
                            final Status status = result.getStatus();
                            final LocationSettingsStates state = result.getLocationSettingsStates();
                            switch (status.getStatusCode()) {
                                case LocationSettingsStatusCodes.SUCCESS:
                                    // All location settings are satisfied. The client can initialize location
                                    // requests here.
                                    if (PermissionUtils.isLocationPermissionGranted(getActivity()))
                                        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, ((FaithAppMainActivity) getActivity()));

                                    // API 23 and later need the runtime permission check. Older
                                    // levels grant location permissions at install time, so the
                                    // last location is read directly.
                                    if (Build.VERSION.SDK_INT >= 23) {
                                        if (PermissionUtils.isLocationPermissionGranted(getActivity())) {
                                            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                                PrefUtils.mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                                            }
                                        } else {
                                            // Request code 1001 is the one
                                            // onRequestPermissionsResult handles.
                                            PermissionUtils.requestPermissions(PlaceByCategoryFragment.this, 1001, Manifest.permission.ACCESS_FINE_LOCATION,
                                                    Manifest.permission.ACCESS_COARSE_LOCATION);
                                        }
                                    } else {
                                        PrefUtils.mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                                    }
                                    break;
                                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                    // Location settings are not satisfied. But could be fixed by showing the user
                                    // a dialog.
                                    try {
                                        // Show the dialog by calling startResolutionForResult(),
                                        // and check the result in onActivityResult().
                                        status.startResolutionForResult(getActivity(), REQUEST_CHECK_SETTINGS);
                                    } catch (IntentSender.SendIntentException e) {
                                        // Ignore the error.
                                    }
                                    break;
                                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                    // Location settings are not satisfied. However, we have no way to fix the
                                    // settings so we won't show the dialog.
                                    break;
                            }
                        }
                    });
                    // Runs right after registering the callback, without waiting for it. It uses
                    // whatever fix is already stored. With no fix, nothing is sent and the dialog
                    // stays open.
                    if (PrefUtils.mLastLocation != null) {
                        keyValuePair.add(new Pair<String, String>("keywords", edtSearchKeyword.getText().toString().trim()));
                        keyValuePair.add(new Pair<String, String>("city_id", ""));
                        // Coordinates are sent as the decimal strings String.valueOf gives for
                        // doubles.
                        keyValuePair.add(new Pair<String, String>("lat", String.valueOf(PrefUtils.mLastLocation.getLatitude())));
                        keyValuePair.add(new Pair<String, String>("lng", String.valueOf(PrefUtils.mLastLocation.getLongitude())));
                        keyValuePair.add(new Pair<String, String>("sub_category", String.valueOf(subCategoryItem.getSubcat_id())));

                        if (checkConnection())
                            new SearchPlaceTask(getActivity(), keyValuePair, true, chkIsLoadPicture.isChecked(), chkPromoOnly.isChecked()).execute();
                        dialog.dismiss();
                    }
                }

            }
        });

        // Mirrors the positive handler for city and near-me searches but passes false as the
        // list-result flag, so setSearchResponse opens the map screen. Type 0 has no branch here.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Pair<String, String>> keyValuePair = new ArrayList<>();

                if (currentSearchType == 1) {
                    keyValuePair.add(new Pair<String, String>("keywords", edtSearchKeyword.getText().toString().trim()));
                    keyValuePair.add(new Pair<String, String>("city_id", String.valueOf(selectedCityID)));
                    keyValuePair.add(new Pair<String, String>("lat", ""));
                    keyValuePair.add(new Pair<String, String>("lng", ""));
                    keyValuePair.add(new Pair<String, String>("sub_category", String.valueOf(subCategoryItem.getSubcat_id())));

                    if (selectedCityID != 0) {
                        if (checkConnection())
                            new SearchPlaceTask(getActivity(), keyValuePair, false, chkIsLoadPicture.isChecked(), chkPromoOnly.isChecked()).execute();
                        dialog.dismiss();
                    } else {
                        autoCompleteCity.setError("Choose City");
                        return;
                    }
                } else if (currentSearchType == 2) {

                    // Same settings check as the list path, so a map search can also trigger the
                    // settings resolution or the permission request.
                    mLocationRequest = LocationRequest.create();
                    mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    mLocationRequest.setInterval(100);

                    LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
                    PendingResult<LocationSettingsResult> result =
                            LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
                    result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                        @Override
                        public void onResult(LocationSettingsResult result) {
                            final Status status = result.getStatus();
                            final LocationSettingsStates state = result.getLocationSettingsStates();
                            switch (status.getStatusCode()) {
                                case LocationSettingsStatusCodes.SUCCESS:
                                    // All location settings are satisfied. The client can initialize location
                                    // requests here.
                                    if (PermissionUtils.isLocationPermissionGranted(getActivity()))
                                        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, ((FaithAppMainActivity) getActivity()));

                                    if (Build.VERSION.SDK_INT >= 23) {
                                        if (PermissionUtils.isLocationPermissionGranted(getActivity())) {
                                            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                                PrefUtils.mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                                            }
                                        } else {
                                            PermissionUtils.requestPermissions(PlaceByCategoryFragment.this, 1001, Manifest.permission.ACCESS_FINE_LOCATION,
                                                    Manifest.permission.ACCESS_COARSE_LOCATION);
                                        }
                                    } else {
                                        PrefUtils.mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                                    }
                                    break;
                                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                    // Location settings are not satisfied. But could be fixed by showing the user
                                    // a dialog.
                                    try {
                                        // Show the dialog by calling startResolutionForResult(),
                                        // and check the result in onActivityResult().
                                        status.startResolutionForResult(getActivity(), REQUEST_CHECK_SETTINGS);
                                    } catch (IntentSender.SendIntentException e) {
                                        // Ignore the error.
                                    }
                                    break;
                                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                    // Location settings are not satisfied. However, we have no way to fix the
                                    // settings so we won't show the dialog.
                                    break;
                            }
                        }
                    });
                    // As in the list path, this reads the stored fix immediately rather than
                    // waiting for the settings callback.
                    if (PrefUtils.mLastLocation != null) {
                        keyValuePair.add(new Pair<String, String>("keywords", edtSearchKeyword.getText().toString().trim()));
                        keyValuePair.add(new Pair<String, String>("city_id", ""));
                        keyValuePair.add(new Pair<String, String>("lat", String.valueOf(PrefUtils.mLastLocation.getLatitude())));
                        keyValuePair.add(new Pair<String, String>("lng", String.valueOf(PrefUtils.mLastLocation.getLongitude())));
                        keyValuePair.add(new Pair<String, String>("sub_category", String.valueOf(subCategoryItem.getSubcat_id())));

                        if (checkConnection())
                            new SearchPlaceTask(getActivity(), keyValuePair, false, chkIsLoadPicture.isChecked(), chkPromoOnly.isChecked()).execute();
                        dialog.dismiss();
                    } else {
                        // Shown when no fix is stored yet. The dialog stays open so the search can
                        // be tried again.
                        Toast.makeText(getActivity(), "Please select at least one category", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * ArrayAdapter over a list of CityItem that shows each city's name.
     */
    class CityAdapter extends ArrayAdapter<CityItem> {
        /**
         * Holds the same list passed to the superclass, and getCount and getItem read from it
         * directly.
         */
        List<CityItem> cityItems;

        public CityAdapter(Context context, int textViewResourceId, List<CityItem> cityItems) {
            super(context, textViewResourceId, cityItems);
            this.cityItems = cityItems;
        }

        @Override
        public int getCount() {
            return cityItems.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflates a fresh spinner_textview row on every call, without reusing convertView.
            LayoutInflater flater = LayoutInflater.from(getActivity());
            View rootView = flater.inflate(R.layout.spinner_textview, null);
            TextView txtItemText = (TextView) rootView.findViewById(R.id.txtItemText);
            txtItemText.setText(cityItems.get(position).getCity_name());
            return rootView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // The dropdown rows use the same layout as the selected view.
            return getView(position, convertView, parent);
        }

        @Override
        public CityItem getItem(int position) {
            return cityItems.get(position);
        }

    }

    /**
     * Handles only request 1001 and passes other codes to the superclass. It acts only when the
     * first result is granted. It then subscribes the activity with the last mLocationRequest and
     * refreshes the stored fix.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode != 1001) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, ((FaithAppMainActivity) getActivity()));
                PrefUtils.mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            }
        }

    }

    /**
     * Connecting here pairs with the client built in onCreateView. Successful connection leads to
     * onConnected.
     */
    @Override
    public void onStart() {
        super.onStart();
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

    /**
     * Disconnects only when connected, so a client that never connected or was rebuilt after a
     * failure is left alone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Handles the result of the location settings dialog. Only RESULT_OK on REQUEST_CHECK_SETTINGS
     * acts, repeating the SUCCESS path of the settings callback: subscribe and read the fix, or
     * ask for permission.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Check for the integer request code originally supplied to startResolutionForResult().
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS:
                if (resultCode == Activity.RESULT_OK) {
                    if (PermissionUtils.isLocationPermissionGranted(getActivity()))
                        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, ((FaithAppMainActivity) getActivity()));

                    if (Build.VERSION.SDK_INT >= 23) {
                        if (PermissionUtils.isLocationPermissionGranted(getActivity())) {
                            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                PrefUtils.mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                            }
                        } else {
                            PermissionUtils.requestPermissions(this, 1001, Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION);
                        }
                    } else {
                        PrefUtils.mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                    }
                    break;
                }
        }
    }

    /**
     * Orders places by popularity count, highest first. For example, o1 "7" and o2 "2" give -1, so
     * o1 sorts before o2. If either count fails to parse, the result stays 0 and the pair is
     * treated as equal.
     */
    public class CustomComparator implements Comparator<PlaceItem> {
        @Override
        public int compare(PlaceItem o1, PlaceItem o2) {
            int c=0;
            try {
                int mostPopularCountOne = Integer.parseInt(o1.getMost_populars());
                int mostPopularCountTwo = Integer.parseInt(o2.getMost_populars());
                if (mostPopularCountTwo == mostPopularCountOne) {
                    c = 0;
                } else if (mostPopularCountTwo < mostPopularCountOne) {
                    c = -1;
                } else {
                    c = 1;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return c;
        }
    }

}
