/*
 * Shows the places of one sub-category in a list and offers three searches over that sub-category:
 * by keyword, by city and near the device. onCreateView reads the SubCategoryItem argument, starts
 * a fetch, and wires the tabs, the search buttons and the scroll overlay. setResponseFromService
 * later fills rowListItem and rebuilds the adapter, and setSearchResponse routes search results to
 * a list or map screen. A GoogleApiClient is built in onCreateView, connected in onStart and
 * disconnected in onStop and onDestroy. Every location path stores its fix in the shared static
 * PrefUtils.mLastLocation, which the near-me search reads.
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
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import org.json.JSONArray;

public class ClassifiedByCategoryFragment extends Fragment implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, ObservableScrollView.Callbacks {
    /**
     * List of places; its adapter is rebuilt over rowListItem by both tab methods, so a row
     * position always indexes rowListItem directly.
     */
    RecyclerView placebycategoryItemRecycler;

    /**
     * Sub-category taken from the fragment arguments; its getSubcat_id feeds the initial fetch and
     * the sub_category parameter of every search.
     */
    SubCategoryItem subCategoryItem;
    /**
     * Empty until setResponseFromService runs, which always replaces it with a new list, empty
     * when the response holds nothing.
     */
    List<PlaceItem> rowListItem = new ArrayList<>();

    /**
     * Request code passed to startResolutionForResult and matched again in onActivityResult.
     */
    protected static final int REQUEST_CHECK_SETTINGS = 1;
    private GoogleApiClient mGoogleApiClient;
    /**
     * High-accuracy request with a 100 ms interval, created in onConnected and created again on
     * each near-me click before the settings check.
     */
    private LocationRequest mLocationRequest;
    LinearLayout linMostPopular, linAtoZ;
    RelativeLayout rippleSearchByKeyword, rippleSearchByCity, rippleSearchNearMe;
    /**
     * City chosen in the autocomplete; 0 means none chosen. It is a field, so it keeps the last
     * pick across dialogs.
     */
    int selectedCityID;
    private ObservableScrollView mObservableScrollView;

    private RelativeLayout relGlobalLayout;

    /**
     * View inside the scroll content whose top edge decides where the overlay sits; see
     * onScrollChanged.
     */
    private View mPlaceholderView;

    /**
     * Inflates with a null parent, so the layout's root layout params are not applied. Requires a
     * non-null arguments Bundle holding "subcat_id" and a FaithAppMainActivity host, because both
     * are cast without checks.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.place_by_cat_fragment, null);
        ((FaithAppMainActivity)getActivity()).setToolbarTitle("Classified/Sub Categories");
        // The client must exist before onStart, which calls connect on it; onCreateView runs
        // before onStart in the fragment lifecycle.
        buildGoogleApiClient();
        subCategoryItem = (SubCategoryItem) getArguments().getSerializable("subcat_id");
        initializeView(root);

        setListenerToView();
        // The fetch starts only when online and the argument is present. Otherwise rowListItem
        // stays empty and no adapter is set.
        if (checkConnection()) {
            try {
                if (subCategoryItem != null) {
                    new GetPlaceBySubCategoryTask(getActivity()).execute(subCategoryItem.getSubcat_id() + "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // The touch listener returns adapter positions, which match rowListItem because both tabs
        // build the adapter over that same list.
        placebycategoryItemRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), placebycategoryItemRecycler, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getActivity(), PlaceDetailActivity.class);
                // PlaceItem is put as a Serializable or Parcelable extra, so PlaceDetailActivity
                // gets it under the key "place".
                intent.putExtra("place", rowListItem.get(position));
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in, R.anim.back_slide_out);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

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

        // Runs after every layout pass, so the overlay gets its position from the placeholder
        // before the user scrolls at all.
        mObservableScrollView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                         onScrollChanged();
                    }
                });

        return root;
    }

    /**
     * Marks "most popular" as the selected tab and rebuilds the adapter over rowListItem, which is
     * empty until setResponseFromService fills it.
     */
    void mostPopularTab() {
        linMostPopular.setBackgroundResource(R.drawable.button_green_select);
        linAtoZ.setBackgroundResource(R.drawable.button_black_default);

        // The comparator puts higher most_populars counts first.
        List<PlaceItem> dupList = new ArrayList<>();
        dupList.addAll(rowListItem);
        Collections.sort(dupList, new CustomComparator());
        List<PlaceItem> reSortedList = new ArrayList<>();

        for (int i = 0; i < dupList.size(); i++) {
            reSortedList.add(dupList.get(i));
        }
        // Refilled in place, so a tapped position still indexes rowListItem. The adapter is
        // wrapped first in the alpha adapter and then in the scale adapter, so rows animate in
        // with both effects after each rebuild.
        rowListItem.clear();
        rowListItem.addAll(reSortedList);
        rcAdapter = new AdsRecyclerViewAdapter(getActivity(), rowListItem);
        AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(rcAdapter);
        ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter);
        placebycategoryItemRecycler.setAdapter(scaleAdapter);

    }

    /**
     * Replaced on every tab switch and on every service response; no other code in this fragment
     * reads it.
     */
    AdsRecyclerViewAdapter rcAdapter;

    /**
     * Routes each of the three search buttons to one dialog; the int type picks the mode: 0
     * keyword, 1 city, 2 near me.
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
     * Marks the A–Z tab as selected and shows rowListItem sorted by place name;
     * setResponseFromService always ends here, so this is the default view.
     */
    void atozTab() {
        linMostPopular.setBackgroundResource(R.drawable.button_black_default);
        linAtoZ.setBackgroundResource(R.drawable.button_green_select);
        Collections.sort(rowListItem, new AtoZCamparator());

        rcAdapter = new AdsRecyclerViewAdapter(getActivity(), rowListItem);
        AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(rcAdapter);
        ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter);
        placebycategoryItemRecycler.setAdapter(scaleAdapter);
    }

    private void setListenerToView() {
        rippleSearchByKeyword.setOnClickListener(this);
        rippleSearchByCity.setOnClickListener(this);
        rippleSearchNearMe.setOnClickListener(this);
    }

    /**
     * Reads the connectivity state from ConnectivityReceiver. When offline it shows a snackbar
     * anchored on the recycler before returning false, so callers only need to skip their request.
     */
    private boolean checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        if (!isConnected) {
            PrefUtils.showSnackbarForErrorOrSuccess(placebycategoryItemRecycler, "Sorry! Not connected to internet", isConnected);
        }
        return isConnected;
    }

    /**
     * Must run before setListenerToView and before the listeners in onCreateView, which all use
     * the fields assigned here.
     */
    private void initializeView(View root) {
        placebycategoryItemRecycler = root.findViewById(R.id.placebycategoryItemRecycler);
        // Fixed size lets the RecyclerView skip a re-measure of itself when adapter contents
        // change.
        placebycategoryItemRecycler.setHasFixedSize(true);
        placebycategoryItemRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));

        linMostPopular = root.findViewById(R.id.linMostPopular);
        linAtoZ = root.findViewById(R.id.linAtoZ);

        rippleSearchByKeyword = root.findViewById(R.id.rippleSearchByKeyword);
        rippleSearchByCity = root.findViewById(R.id.rippleSearchByCity);
        rippleSearchNearMe = root.findViewById(R.id.rippleSearchNearMe);

        mObservableScrollView = (ObservableScrollView) root.findViewById(R.id.scroll_view);
        // Registers this fragment, so every scroll of the view calls onScrollChanged and moves the
        // overlay.
        mObservableScrollView.setCallbacks(this);
        relGlobalLayout = (RelativeLayout) root.findViewById(R.id.relGlobalLayout);
        mPlaceholderView = root.findViewById(R.id.placeholder);
    }

    /**
     * Builds a PlaceItem from each element's JSON text. A null or empty array leaves an empty
     * list. An exception stops the loop but keeps the items already added: with three elements and
     * a failure on the second, the list holds one item.
     */
    public void setResponseFromService(JSONArray jsonArray) {
        rowListItem = new ArrayList<>();
        try {
            if (jsonArray != null) {
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // optJSONObject gives null for an element that is not an object, so
                        // toString throws here and the catch below ends the loop.
                        PlaceItem placeItem = new PlaceItem(jsonArray.optJSONObject(i).toString());
                        rowListItem.add(placeItem);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // In finally, so the list is redrawn even after a parse failure, and an empty response
            // shows an empty list.
            atozTab();
        }
    }

    /**
     * Orders places by most_populars parsed as int, highest first. A value that is not numeric
     * throws NumberFormatException out of Collections.sort.
     */
    public class CustomComparator implements Comparator<PlaceItem> {

        @Override
        public int compare(PlaceItem obj1, PlaceItem obj2) {

            int popularity1 = Integer.parseInt(obj1.getMost_populars());
            int popularity2 = Integer.parseInt(obj2.getMost_populars());
            if (popularity1 == popularity2) {
                return 0;
            }

            // Example: counts 5 and 3 give -1, so 5 goes first; 3 and 5 give 1; equal counts give
            // 0 and keep their order, since the sort is stable.
            if (popularity1 > popularity2) {
                return -1;
            }
            return 1;


        }
    }


    /**
     * Registers this fragment for connection callbacks and failures with the LocationServices API
     * only. It replaces any client built earlier, and onConnectionFailed calls it again.
     */
    synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Runs after connect succeeds. The fix and the updates are requested only when at least one of
     * fine or coarse location is granted.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(100);


        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        }
        // Updates go to the host activity cast to FaithAppMainActivity, not to this fragment. The
        // last known fix may be null, and then the near-me search will not run.
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, (FaithAppMainActivity)getActivity());
        PrefUtils.mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

    }

    /**
     * Keeps the shared static fix current whenever this listener gets a new location.
     */
    @Override
    public void onLocationChanged(Location location) {
        PrefUtils.mLastLocation = location;
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Builds a new client without connecting it; a connect call comes only from onStart.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        buildGoogleApiClient();
    }

    /**
     * Builds the result list from the JSON array, keeping only items whose is_promo equals "1"
     * when is_only_promo is set. Both result activities get the list through static fields before
     * either one starts.
     */
    public void setSearchResponse(JSONArray jsonArray, boolean openListResult, boolean isLoadPicture, boolean is_only_promo) {
        try {
            ArrayList<PlaceItem> placeInnerItem = new ArrayList<>();
            if (jsonArray != null) {
                if (jsonArray.length() > 0) {

                    for (int i = 0; i < jsonArray.length(); i++) {
                        PlaceItem placeItem = new PlaceItem(jsonArray.optJSONObject(i).toString());
                        if (is_only_promo) {
                            if (placeItem.getIs_promo().equals("1")) {
                                placeInnerItem.add(placeItem);
                            }
                        } else {
                            placeInnerItem.add(placeItem);
                        }
                    }
                    SearchResultActivity.placeItems = placeInnerItem;
                    SearchMapResultActivity.itemPlaces = placeInnerItem;
                    // With openListResult true and at least one match, the list screen opens with
                    // the picture flag. A true flag with zero matches falls to the else branch and
                    // shows "No Result". With openListResult false, any match opens the map.
                    if (openListResult && placeInnerItem.size() > 0) {
                        Intent intent = new Intent(getActivity(), SearchResultActivity.class);
                        intent.putExtra("isLoadPicture", isLoadPicture);
                        startActivity(intent);
                    } else {
                        if (placeInnerItem.size() > 0) {
                            startActivity(new Intent(getActivity(), SearchMapResultActivity.class));
                        } else {
                            PrefUtils.showAlertDialog(getActivity(), "No Result", getString(R.string.no_place_founr));
                        }
                    }
                } else {
                    PrefUtils.showAlertDialog(getActivity(), "No Result", getString(R.string.no_place_founr));
                }
            } else {
                PrefUtils.showAlertDialog(getActivity(), "No Result", getString(R.string.no_place_founr));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adapter that shows the city_name of each CityItem in the spinner_textview layout. Count and
     * items come from the list given to the constructor.
     */
    class CityAdapter extends ArrayAdapter<CityItem> {
        List<CityItem> cityItems;

        public CityAdapter(@NonNull Context context, int resource, @NonNull List<CityItem> objects) {
            super(context, resource, objects);
            cityItems = objects;
        }


        @Override
        public int getCount() {
            return cityItems.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Inflates a new view on every call and does not reuse convertView.
            View root = LayoutInflater.from(getActivity()).inflate(R.layout.spinner_textview, null);
            TextView txtItemText = root.findViewById(R.id.txtItemText);
            txtItemText.setText(cityItems.get(position).getCity_name());
            return root;
        }

        /**
         * The drop-down rows use the same layout as the closed view.
         */
        @Override
        public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            return getView(position, convertView, parent);
        }

        @Nullable
        @Override
        public CityItem getItem(int position) {
            return cityItems.get(position);
        }
    }

    /**
     * Builds a search dialog whose sections depend on type. The city field feeds selectedCityID
     * through the autocomplete adapter. Every search sends the same five pairs in order: keywords,
     * city_id, lat, lng, sub_category. Unused ones are sent as empty strings.
     */
    public void showAlertForSearch(String title, String message, final int type) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(title);
        alert.setMessage(message);
        alert.setCancelable(false);
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.search_alert_dialog, null);
        EditText edtSearchKeyword = v.findViewById(R.id.edtSearchKeyword);
        LinearLayout linSearchByCity = v.findViewById(R.id.linSearchByCity);
        AutoCompleteTextView autoCompleteCity = v.findViewById(R.id.autoCompleteCity);
        LinearLayout linSearchNearMe = v.findViewById(R.id.linSearchNearMe);
        // Type 0 hides both the city and near-me sections, type 1 shows the city section, and type
        // 2 shows the near-me section until the line below hides it again.
        if (type == 0) {
            linSearchByCity.setVisibility(View.GONE);
            linSearchNearMe.setVisibility(View.GONE);
        } else if (type == 1) {
            linSearchByCity.setVisibility(View.VISIBLE);
            linSearchNearMe.setVisibility(View.GONE);
        } else if (type == 2) {
            linSearchByCity.setVisibility(View.GONE);
            linSearchNearMe.setVisibility(View.VISIBLE);
        }
        CheckBox chkIsLoadPicture = v.findViewById(R.id.chkIsLoadPicture);
        CheckBox chkPromoOnly = v.findViewById(R.id.chkPromoOnly);
        // AutoCompleteCityAdapter is built with -1 as its third argument; getCityItem(position)
        // later maps a picked row back to its CityItem.
        final AutoCompleteCityAdapter autoCompleteCityAdapter = new AutoCompleteCityAdapter(getActivity(), R.layout.list_autosearch_add, -1);
        autoCompleteCity.setAdapter(autoCompleteCityAdapter);
        alert.setView(v);
        // The handler is empty here because the real one is set on the button after show.
        alert.setPositiveButton("List Results", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        alert.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Only the city and near-me modes get a "Map Results" button; getButton(BUTTON_NEGATIVE)
        // for type 0 therefore has no button to return.
        if (type == 1 || type == 2) {
            alert.setNegativeButton("Map Results", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        }
        linSearchNearMe.setVisibility(View.GONE);
        autoCompleteCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CityItem cityItem = autoCompleteCityAdapter.getCityItem(position);
                // Stores the id on the fragment, and the positive and negative handlers read it
                // when clicked.
                selectedCityID = cityItem.getCity_id();
            }
        });
        final AlertDialog dialog = alert.create();
        dialog.show();
        // Buttons are wired after show() so a click can keep the dialog open on invalid input
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<Pair<String, String>> params = new ArrayList<>();
                // Type 0 needs no validation and always closes the dialog, even when offline and
                // no search is sent.
                if (type == 0) {
                    params.add(new Pair("keywords", edtSearchKeyword.getText().toString().trim()));
                    params.add(new Pair("city_id", ""));
                    params.add(new Pair("lat", ""));
                    params.add(new Pair("lng", ""));
                    params.add(new Pair("sub_category", String.valueOf(subCategoryItem.getSubcat_id())));
                    // The true argument asks setSearchResponse to open the list screen when there
                    // are results.
                    if (checkConnection()) {
                        new SearchPlaceTask(getActivity(), params, true, chkIsLoadPicture.isChecked(), chkPromoOnly.isChecked()).execute();
                    }
                    dialog.dismiss();
                } else if (type == 1) {
                    params.add(new Pair("keywords", edtSearchKeyword.getText().toString().trim()));
                    params.add(new Pair("city_id", String.valueOf(selectedCityID)));
                    params.add(new Pair("lat", ""));
                    params.add(new Pair("lng", ""));
                    params.add(new Pair("sub_category", String.valueOf(subCategoryItem.getSubcat_id())));
                    // With no city picked, the dialog stays open with an error on the city field,
                    // and no request is sent.
                    if (selectedCityID == 0) {
                        autoCompleteCity.setError("Choose City");
                    } else {
                        if (checkConnection()) {
                            new SearchPlaceTask(getActivity(), params, true, chkIsLoadPicture.isChecked(), chkPromoOnly.isChecked()).execute();
                        }
                        dialog.dismiss();
                    }
                } else if (type == 2) {
                    // The settings check is asynchronous, so onResult runs only after this click
                    // handler has returned.
                    mLocationRequest = LocationRequest.create();
                    mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    mLocationRequest.setInterval(100);

                    LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
                    PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
                    result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                        @Override
                        public void onResult(LocationSettingsResult result) {
                            final Status status = result.getStatus();
                            result.getLocationSettingsStates();
                            // SUCCESS, on Android M and later, starts updates and reads the last
                            // fix only with permission, else asks for it with code 1001.
                            // RESOLUTION_REQUIRED shows the system prompt to turn on location.
                            // SETTINGS_CHANGE_UNAVAILABLE does nothing.
                            switch (status.getStatusCode()) {
                                case LocationSettingsStatusCodes.SUCCESS:

                                    if (PermissionUtils.isLocationPermissionGranted(getActivity()))
                                        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, (FaithAppMainActivity)getActivity());
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        if (PermissionUtils.isLocationPermissionGranted(getActivity())) {
                                            if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                                                return;
                                            }
                                            PrefUtils.mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                                        } else {
                                            PermissionUtils.requestPermissions(ClassifiedByCategoryFragment.this, 1001, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
                                        }
                                    } else {
                                        PrefUtils.mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

                                    }

                                    break;
                                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                    try {
                                        // The prompt's outcome returns with
                                        // REQUEST_CHECK_SETTINGS; a SendIntentException is caught
                                        // and the case ends with nothing more.
                                        status.startResolutionForResult(getActivity(), REQUEST_CHECK_SETTINGS);

                                    } catch (IntentSender.SendIntentException e) {

                                    }
                                    break;
                                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:

                                    break;
                            }
                        }
                    });
                    // Reads the fix stored by earlier calls, since onResult above has not run yet.
                    // With no fix the dialog stays open and nothing is sent.
                    if (PrefUtils.mLastLocation != null) {
                        params.add(new Pair("keywords", edtSearchKeyword.getText().toString().trim()));
                        params.add(new Pair("city_id", ""));
                        params.add(new Pair("lat", String.valueOf(PrefUtils.mLastLocation.getLatitude())));
                        params.add(new Pair("lng", String.valueOf(PrefUtils.mLastLocation.getLongitude())));
                        params.add(new Pair("sub_category", String.valueOf(subCategoryItem.getSubcat_id())));
                        if (checkConnection()) {
                            new SearchPlaceTask(getActivity(), params, true, chkIsLoadPicture.isChecked(), chkPromoOnly.isChecked()).execute();
                        }

                        dialog.dismiss();
                    }
                }

            }
        });

        // Same flow as the positive button, except false is passed so setSearchResponse opens the
        // map screen for any match.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<Pair<String, String>> params = new ArrayList<>();
                // Type 0 has no branch here; this handler only acts in the city and near-me modes.
                if (type == 1) {

                    params.add(new Pair("keywords", edtSearchKeyword.getText().toString().trim()));
                    params.add(new Pair("city_id", String.valueOf(selectedCityID)));
                    params.add(new Pair("lat", ""));
                    params.add(new Pair("lng", ""));
                    params.add(new Pair("sub_category", String.valueOf(subCategoryItem.getSubcat_id())));
                    if (selectedCityID == 0) {
                        autoCompleteCity.setError("Choose City");
                    } else {
                        if (checkConnection()) {
                            new SearchPlaceTask(getActivity(), params, false, chkIsLoadPicture.isChecked(), chkPromoOnly.isChecked()).execute();
                        }
                        dialog.dismiss();
                    }
                } else if (type == 2) {
                    mLocationRequest = LocationRequest.create();
                    mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    mLocationRequest.setInterval(100);

                    LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
                    PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
                    result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                        @Override
                        public void onResult(LocationSettingsResult result) {
                            final Status status = result.getStatus();
                            result.getLocationSettingsStates();
                            switch (status.getStatusCode()) {
                                case LocationSettingsStatusCodes.SUCCESS:

                                    if (PermissionUtils.isLocationPermissionGranted(getActivity()))
                                        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, (FaithAppMainActivity)getActivity());
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        if (PermissionUtils.isLocationPermissionGranted(getActivity())) {
                                            if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                                                return;
                                            }
                                            PrefUtils.mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                                        } else {
                                            PermissionUtils.requestPermissions(ClassifiedByCategoryFragment.this, 1001, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
                                        }
                                    } else {
                                        PrefUtils.mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

                                    }

                                    break;
                                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                    try {
                                        status.startResolutionForResult(getActivity(), REQUEST_CHECK_SETTINGS);

                                    } catch (IntentSender.SendIntentException e) {

                                    }
                                    break;
                                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:

                                    break;
                            }
                        }
                    });
                    // Without a stored fix the dialog stays open and a long toast is shown.
                    if (PrefUtils.mLastLocation != null) {
                        params.add(new Pair("keywords", edtSearchKeyword.getText().toString().trim()));
                        params.add(new Pair("city_id", ""));
                        params.add(new Pair("lat", String.valueOf(PrefUtils.mLastLocation.getLatitude())));
                        params.add(new Pair("lng", String.valueOf(PrefUtils.mLastLocation.getLongitude())));
                        params.add(new Pair("sub_category", String.valueOf(subCategoryItem.getSubcat_id())));
                        if (checkConnection()) {
                            new SearchPlaceTask(getActivity(), params, false, chkIsLoadPicture.isChecked(), chkPromoOnly.isChecked()).execute();
                        }

                        dialog.dismiss();
                    } else {
                        Toast.makeText(getActivity(), "Please select at least one category", Toast.LENGTH_LONG).show();
                    }
                }

            }
        });
    }

    /**
     * Handles the location permission request with code 1001 and passes any other code to the
     * superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1001: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // The permissions are checked again before the location calls, and the method
                    // returns early if neither one is granted.
                    if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                        return;
                    }
                    LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, (FaithAppMainActivity)getActivity());
                    PrefUtils.mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode,permissions,grantResults);
            }
        }
    }

    /**
     * Connects the client each time the fragment starts; onConnected then requests updates and
     * reads the first fix.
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
     * Disconnects only a client that is connected and leaves a client that is still connecting
     * alone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mGoogleApiClient!= null) {
            if (mGoogleApiClient.isConnected()) {
                mGoogleApiClient.disconnect();
            }
        }
    }


    /**
     * On RESULT_OK for REQUEST_CHECK_SETTINGS it repeats the SUCCESS steps of the settings
     * callback: updates and a read of the fix if permission is granted, else a permission request.
     * Any other result code or request code does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        if (PermissionUtils.isLocationPermissionGranted(getActivity()))
                            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, (FaithAppMainActivity)getActivity());
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (PermissionUtils.isLocationPermissionGranted(getActivity())) {
                                if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                                    return;
                                }
                                PrefUtils.mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                            } else {
                                PermissionUtils.requestPermissions(this, 1001, android.Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
                            }
                        } else {
                            PrefUtils.mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

                        }
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * Keeps the overlay on the placeholder until the placeholder scrolls past the top, then pins
     * it at 0. Example: top 300 and scroll 120 give 180; scroll 400 gives max(0, -100), which is
     * 0.
     */
    @Override
    public void onScrollChanged() {
        // Translate overlay
        relGlobalLayout.setTranslationY(Math.max(0, mPlaceholderView.getTop() - mObservableScrollView.getScrollY()));
    }
}
