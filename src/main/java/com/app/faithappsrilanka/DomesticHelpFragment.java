/*
 * Shows the domestic-help subcategories as a tappable list and offers three search dialogs for
 * places, with device location support. onCreateView wires the views, starts GetSubCategoryTask
 * and builds the Google API client, which onStart connects. setResponseFromService takes the
 * subcategory array and fills the list. The two tabs rebuild the adapter in name or popularity
 * order, and tapping an item opens DomesticByCategoryFragment. Each search dialog collects
 * keyword, city or location into key/value pairs for SearchPlaceTask. setSearchResponse turns a
 * place array into the static lists that SearchResultActivity and SearchMapResultActivity read.
 * The last known location is shared through the static PrefUtils.mLastLocation.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click handler for the search buttons, Google API client callback target,
 * location listener and scroll-view callback, so all of these route back into this one instance.
 */
public class DomesticHelpFragment extends Fragment implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, ObservableScrollView.Callbacks {

    /**
     * Built in onCreateView, connected in onStart and disconnected in onStop and onDestroy.
     * onConnectionFailed replaces it with a new, unconnected client.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Created in onConnected and created again on each near-me search, always at high accuracy
     * with a 100 ms interval. The permission and settings result handlers reuse whichever request
     * was stored last.
     */
    private LocationRequest mLocationRequest;
    /**
     * Request code handed to startResolutionForResult when location settings need a change, and
     * matched again in onActivityResult.
     */
    protected static final int REQUEST_CHECK_SETTINGS = 0x1;
    LinearLayout linMostPopular;
    LinearLayout linAtoZ;
    RelativeLayout rippleSearchByKeyword;
    RelativeLayout rippleSearchByCity;
    RelativeLayout rippleSearchNearMe;
    RecyclerView domestichelpItemRecycler;
    private GridLayoutManager lLayout;


    /**
     * Whichever adapter the last tab switch built. Item clicks and text filtering both go through
     * it, and it stays null until setResponseFromService or a tab has run once.
     */
    CategoryRecyclerAdapter rcAdapter;

    /**
     * Set when a city is picked from the autocomplete list. It keeps its value across dialogs, so
     * an earlier pick carries over, and it is sent as "0" if no city was ever chosen.
     */
    int selectedCityID=0;


    /**
     * Master subcategory list, sorted by name in setResponseFromService. It is empty until that
     * method runs, and both tab methods read it.
     */
    List<SubCategoryItem> rowListItem = new ArrayList<>();


    /**
     * These three views work together in onScrollChanged: the header layout follows the
     * placeholder's position until it reaches the top of the scroll view.
     */
    private View mPlaceholderView;
    private ObservableScrollView mObservableScrollView;
    private RelativeLayout relGlobalLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.domestichelpfragment, null);
        lLayout = new GridLayoutManager(getActivity(), 2);

        // Must run here, before onStart, because onStart calls connect on the field without a null
        // check.
        buildGoogleApiClient();

        ((FaithAppMainActivity) getActivity()).setToolbarTitle("Domestic Help");

        // Must come before setListenerToView and checkConnection, which use the views this
        // assigns. checkConnection shows its message anchored to the recycler.
        initializeView(rootView);

        setListenerToView();

        // Get Sub Category Detail
        if(checkConnection()) {
            try {
                // When offline, checkConnection shows a message and no fetch starts, so the list
                // stays empty. The category id is passed as a string parameter.
                new GetSubCategoryTask(getActivity()).execute(String.valueOf(PrefUtils.DOMESTIC_ID));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The position is resolved through rcAdapter.getItem, so it indexes the list currently
        // shown, whether sorted or filtered, not rowListItem. The chosen item travels as a
        // Serializable under "subcat_id", and the replace is committed without adding to the back
        // stack.
        domestichelpItemRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), domestichelpItemRecycler, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                DomesticByCategoryFragment domesticByCategoryFragment = new DomesticByCategoryFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("subcat_id", rcAdapter.getItem(position));
                domesticByCategoryFragment.setArguments(bundle);
                getFragmentManager().beginTransaction().replace(R.id.mainActivityframelayout, domesticByCategoryFragment).commit();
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

        // Runs onScrollChanged after every layout pass, so the header is already placed correctly
        // before the user scrolls.
        mObservableScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                onScrollChanged();
            }
        });


        return rootView;
    }

    /**
     * Shows subcategories ordered by their popularity count, highest first. For example, counts 5,
     * 12 and 0 display as 12, 5, 0. A new adapter is built each time, which also drops any active
     * text filter.
     */
    void mostPopularTab() {


        linMostPopular.setBackgroundResource(R.drawable.button_green_select);
        linAtoZ.setBackgroundResource(R.drawable.button_black_default);

        // Sorts a copy so rowListItem keeps its name order for the A to Z tab.
        List<SubCategoryItem> sortedList = new ArrayList<>();
        sortedList.addAll(rowListItem);

        //Sorting ArrayList using Custom Comparator
        Collections.sort(sortedList, new CustomComparator());

        List<SubCategoryItem> sortedList1 = new ArrayList<>();
        for (int i = 0; i < sortedList.size(); i++) {
            sortedList1.add(sortedList.get(i));

        }

        rcAdapter = new CategoryRecyclerAdapter(getActivity(), sortedList1);

        // The recycler holds the outer animation wrapper. Code that needs an item therefore goes
        // through the rcAdapter field rather than the recycler's adapter.
        AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(rcAdapter);
        ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter);
        domestichelpItemRecycler.setAdapter(scaleAdapter);
    }

    void atozTab() {

        linMostPopular.setBackgroundResource(R.drawable.button_black_default);
        linAtoZ.setBackgroundResource(R.drawable.button_green_select);

        // Hands the adapter a copy of rowListItem: the adapter's filter clears and refills the
        // list it was given, so rowListItem keeps every subcategory for a later tab switch.
        rcAdapter = new CategoryRecyclerAdapter(getActivity(), new ArrayList<>(rowListItem));

        AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(rcAdapter);
        ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter);
        domestichelpItemRecycler.setAdapter(scaleAdapter);
    }

    private void setListenerToView() {
        rippleSearchByKeyword.setOnClickListener(this);
        rippleSearchByCity.setOnClickListener(this);
        rippleSearchNearMe.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Maps each search button to a search type (0 keyword, 1 city, 2 near me), which decides
        // the dialog's sections, buttons and request values.
        switch (v.getId()) {

            case R.id.rippleSearchByKeyword:
                showAlertForSearch("Search", "Search Place by keyword or Unique id", 0);
                break;

            case R.id.rippleSearchByCity:
                showAlertForSearch("Search", "Search Place by City", 1);
                break;

            case R.id.rippleSearchNearMe:
                showAlertForSearch("Search", "Search Place by Near Me", 2);
                break;
        }
    }

    /*Check internet connection*/
    private boolean checkConnection() {
        // Reads the shared connectivity state. On false it shows a snackbar on the recycler, so it
        // needs initializeView to have run first.
        boolean isConnected = ConnectivityReceiver.isConnected();
        if (!isConnected) {
            PrefUtils.showSnackbarForErrorOrSuccess(domestichelpItemRecycler, "Sorry! Not connected to internet", isConnected);
        }
        return isConnected;
    }

    private void initializeView(View rootView) {
        linMostPopular = (LinearLayout) rootView.findViewById(R.id.linMostPopular);
        linAtoZ = (LinearLayout) rootView.findViewById(R.id.linAtoZ);
        rippleSearchByKeyword = (RelativeLayout) rootView.findViewById(R.id.rippleSearchByKeyword);
        rippleSearchByCity = (RelativeLayout) rootView.findViewById(R.id.rippleSearchByCity);
        rippleSearchNearMe = (RelativeLayout) rootView.findViewById(R.id.rippleSearchNearMe);
        domestichelpItemRecycler = (RecyclerView) rootView.findViewById(R.id.domestichelpItemRecycler);
        // Tells the recycler its own size does not depend on adapter changes, so item updates skip
        // a full relayout.
        domestichelpItemRecycler.setHasFixedSize(true);
        domestichelpItemRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        mObservableScrollView = (ObservableScrollView) rootView.findViewById(R.id.scroll_view);
        // Registers this fragment for the scroll view's callbacks, which drive onScrollChanged
        // while scrolling.
        mObservableScrollView.setCallbacks(this);
        relGlobalLayout = (RelativeLayout) rootView.findViewById(R.id.relGlobalLayout);
        mPlaceholderView = (View) rootView.findViewById(R.id.placeholder);
    }

    /**
     * Forwards the query to the current adapter. Before the first response or tab rcAdapter is
     * null and the query is ignored.
     */
    public void setTextChangeQuery(String query) {
        System.out.println("Text Change ..." + query);
        if (rcAdapter != null) {
            rcAdapter.filter(query);
        }
    }

    /**
     * Always starts a fresh list. A null or empty array leaves it empty. Each element is rebuilt
     * from its JSON text. An element that is not an object makes optJSONObject return null, so
     * toString throws, and the loop and sort end there. The finally block still calls atozTab,
     * which shows whatever was parsed before the failure, unsorted.
     */
    public void setResponseFromService(JSONArray response) {
        rowListItem = new ArrayList<>();
        try {
            if (response != null && response.length() > 0) {
                for (int i = 0; i < response.length(); i++) {
                    JSONObject searchObject = response.optJSONObject(i);
                    SubCategoryItem subCategoryItem = new SubCategoryItem(searchObject.toString());
                    rowListItem.add(subCategoryItem);
                }
            }
            // Orders the list by cat_name with String.compareTo, which is case-sensitive: "Zumba"
            // sorts before "cleaning" because uppercase letters come first.
            Collections.sort(rowListItem, new CustomSubCategory());

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            atozTab();
        }
    }

    /**
     * Registers this fragment for connection callbacks and adds the location API. Connecting is
     * left to onStart.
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

        // Uses a high-accuracy request with a 100 ms interval. When neither fine nor coarse
        // permission is granted it returns before asking for updates or reading the last location.
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(100);

        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Updates go to the main activity, cast from getActivity(), not to this fragment. This
        // registration therefore does not call this class's onLocationChanged.
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, (FaithAppMainActivity) getActivity());

        // Caches the last known fix in the shared static that the near-me search reads. It can be
        // null when the device has no recent fix.
        PrefUtils.mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onLocationChanged(Location location) {
        // Writes each new fix to the same shared static that the near-me search reads.
        PrefUtils.mLastLocation = location;
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Replaces the client with a new, unconnected one. The next onStart connects whichever
        // client the field then holds.
        buildGoogleApiClient();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // 1001 is the code the near-me flow passes to PermissionUtils.requestPermissions. Only
            // grantResults[0] is tested, so both permissions are checked again before location
            // calls are made.
            case 1001:
                boolean isPermissionGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

                if (isPermissionGranted) {
                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, (FaithAppMainActivity) getActivity());

                    PrefUtils.mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                }

                break;

            default:
                // Any other request code goes to the default Fragment handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Converts each element to a PlaceItem. When isPromoOnly is true, only items whose
     * is_promo equals "1" are kept. The filtered list goes into static fields of both result
     * activities before either starts, since they read it from there. True for isListResult
     * opens the list screen with the isLoadPicture extra, false opens the map. If the filtered
     * list is empty, either way shows "No Result". For example, three items with none promoted and
     * the flag set produce the dialog.
     */
    public void setSearchResponse(JSONArray response, boolean isListResult, boolean isLoadPicture, boolean isPromoOnly) {
        try {
            ArrayList<PlaceItem> itemPlaces = new ArrayList<>();
            if (response != null && response.length() > 0) {
                for (int i = 0; i < response.length(); i++) {
                    JSONObject searchObject = response.optJSONObject(i);
                    PlaceItem placeItem = new PlaceItem(searchObject.toString());
                    if (isPromoOnly) {
                        if (placeItem.getIs_promo().equals("1")) {
                            itemPlaces.add(placeItem);
                        }
                    } else {
                        itemPlaces.add(placeItem);
                    }
                }

                SearchResultActivity.placeItems=itemPlaces;
                SearchMapResultActivity.itemPlaces=itemPlaces;

                if (isListResult&&itemPlaces.size()>0) {
                    Intent intent=new Intent(getActivity(),SearchResultActivity.class);
                    intent.putExtra("isLoadPicture",isLoadPicture);
                    startActivity(intent);
                } else {
                    if(itemPlaces.size()>0){
                        startActivity(new Intent(getActivity(),SearchMapResultActivity.class));
                    }else{
                        PrefUtils.showAlertDialog(getActivity(),"No Result","There is no any place found");
                    }
                }
            } else {
                PrefUtils.showAlertDialog(getActivity(),"No Result","There is no any place found");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the search dialog for a search type: 0 keyword, 1 city, 2 near me. The keyword field
     * is shown for every type.
     */
    public void showAlertForSearch(String strTitle, String strMessage, final int searchType) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(strTitle);
        alertDialog.setMessage(strMessage);
        alertDialog.setCancelable(false);

        View alertView = LayoutInflater.from(getActivity()).inflate(R.layout.search_alert_dialog, null);
        EditText edtSearchKeyword = (EditText) alertView.findViewById(R.id.edtSearchKeyword);
        LinearLayout linSearchByCity = (LinearLayout) alertView.findViewById(R.id.linSearchByCity);
        AutoCompleteTextView autoCompleteCity = (AutoCompleteTextView) alertView.findViewById(R.id.autoCompleteCity);
        LinearLayout linSearchNearMe = (LinearLayout) alertView.findViewById(R.id.linSearchNearMe);
        TextView txtSelectedCategory = (TextView) alertView.findViewById(R.id.txtSelectedCategory);
        CheckBox chkIsLoadPicture = (CheckBox) alertView.findViewById(R.id.chkIsLoadPicture);
        CheckBox chkPromoOnly = (CheckBox) alertView.findViewById(R.id.chkPromoOnly);

        if (searchType == 0) { // Only search by Keyword
            linSearchByCity.setVisibility(View.GONE);
            linSearchNearMe.setVisibility(View.GONE);
        } else if (searchType == 1) { // Only Search by city
            linSearchByCity.setVisibility(View.VISIBLE);
            linSearchNearMe.setVisibility(View.GONE);
        } else if (searchType == 2) { // Only Search on Near Me
            linSearchByCity.setVisibility(View.GONE);
            linSearchNearMe.setVisibility(View.VISIBLE);
        }

        // City suggestions come from AutoCompleteCityAdapter. Picking one stores its city id in
        // selectedCityID through the item listener set further down.
        final AutoCompleteCityAdapter autoCompleteCityAdapter = new AutoCompleteCityAdapter(getActivity(), R.layout.list_autosearch_add, -1);
        autoCompleteCity.setAdapter(autoCompleteCityAdapter);

        alertDialog.setView(alertView);

        // The builder gets an empty listener only so the button exists. The real handler is
        // attached to the button view after show(). That replaces the default click behaviour,
        // which dismisses the dialog, so it closes only where the handler calls dismiss.
        alertDialog.setPositiveButton("List Result", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        alertDialog.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });


        // Only the city and near-me types get a Map Results button, so keyword searches always
        // list their results.
        if (searchType == 1 || searchType == 2) {
            alertDialog.setNegativeButton("Map Results", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        }

        // Runs after the type switch, so the near-me section stays hidden for every type,
        // including type 2.
        linSearchNearMe.setVisibility(View.GONE);
        autoCompleteCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedCityID = autoCompleteCityAdapter.getCityItem(position).getCity_id();
            }
        });

        // The dialog must be shown before getButton, since its buttons are created when it is
        // shown.
        final AlertDialog dialog = alertDialog.create();
        dialog.show();

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Every request carries the same five keys: keywords, city_id, lat, lng and
                // main_category. Keys that do not apply to the search type are sent as empty
                // strings.
                List<Pair<String, String>> listofValue = new ArrayList<>();
                if (searchType == 0) { // Only search by Keyword

                    listofValue.add(new Pair<>("keywords", edtSearchKeyword.getText().toString().trim()));
                    listofValue.add(new Pair<>("city_id", ""));
                    listofValue.add(new Pair<>("lat", ""));
                    listofValue.add(new Pair<>("lng", ""));
                    listofValue.add(new Pair<>("main_category", String.valueOf(PrefUtils.DOMESTIC_ID)));

                    if (checkConnection()) {
                        // true asks for list results; the Map Results handler passes false
                        // instead. The two checkbox states are read at click time.
                        new SearchPlaceTask(getActivity(), listofValue, true,chkIsLoadPicture.isChecked(),chkPromoOnly.isChecked()).execute();
                    }

                    // The dialog closes whether or not the request started; when offline,
                    // checkConnection has already shown its message.
                    dialog.dismiss();

                } else if (searchType == 1) { // Only Search by city
                    listofValue.add(new Pair<>("keywords", edtSearchKeyword.getText().toString().trim()));
                    // Sends "0" when no city was picked from the suggestions.
                    listofValue.add(new Pair<>("city_id", String.valueOf(selectedCityID)));
                    listofValue.add(new Pair<>("lat", ""));
                    listofValue.add(new Pair<>("lng", ""));
                    listofValue.add(new Pair<>("main_category", String.valueOf(PrefUtils.DOMESTIC_ID)));

                    if (checkConnection()) {
                        new SearchPlaceTask(getActivity(), listofValue, true,chkIsLoadPicture.isChecked(),chkPromoOnly.isChecked()).execute();
                    }

                    dialog.dismiss();

                } else if (searchType == 2) { // Only Search on Near Me
                    // The settings check below finishes asynchronously. The mLastLocation test
                    // after it therefore sees only a fix cached before this click. With no cached
                    // fix nothing is sent and the dialog stays open, so pressing again after a fix
                    // arrives sends the search.
                    mLocationRequest = LocationRequest.create();
                    mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    mLocationRequest.setInterval(100);

                    LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
                    PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
                    result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                        @Override
                        public void onResult(LocationSettingsResult result) {
                            final Status status = result.getStatus();
                            final LocationSettingsStates state = result.getLocationSettingsStates();
                            switch (status.getStatusCode()) {
                                // Settings are fine: if permission is held, request updates for
                                // the activity and read the last fix. On Android M and later
                                // without permission, ask for it with code 1001.
                                case LocationSettingsStatusCodes.SUCCESS:
                                    if (PermissionUtils.isLocationPermissionGranted(getActivity()))
                                        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, (FaithAppMainActivity) getActivity());

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        if (PermissionUtils.isLocationPermissionGranted(getActivity())) {
                                            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                                return;
                                            }
                                            PrefUtils.mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                                        } else {
                                            PermissionUtils.requestPermissions(DomesticHelpFragment.this, 1001, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
                                        }
                                    } else {
                                        PrefUtils.mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                                    }
                                    break;

                                // Shows the system prompt to change location settings.
                                // onActivityResult matches the outcome under
                                // REQUEST_CHECK_SETTINGS, and a failure to start the prompt is
                                // ignored.
                                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:

                                    try {
                                        status.startResolutionForResult(getActivity(), REQUEST_CHECK_SETTINGS);
                                    } catch (IntentSender.SendIntentException e) {
                                    }

                                    break;

                                // The settings cannot be changed from here, so nothing happens and
                                // only an already cached fix can drive the search.
                                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:

                                    break;
                            }
                        }
                    });
                    // Coordinates are converted with String.valueOf, so the request carries full
                    // double precision. city_id stays empty so the search is by position.
                    if (PrefUtils.mLastLocation != null) {
                        listofValue.add(new Pair<>("keywords", edtSearchKeyword.getText().toString().trim()));
                        listofValue.add(new Pair<>("city_id", ""));
                        listofValue.add(new Pair<>("lat", String.valueOf(PrefUtils.mLastLocation.getLatitude())));
                        listofValue.add(new Pair<>("lng", String.valueOf(PrefUtils.mLastLocation.getLongitude())));
                        listofValue.add(new Pair<>("main_category", String.valueOf(PrefUtils.DOMESTIC_ID)));

                        if (checkConnection()) {
                            new SearchPlaceTask(getActivity(), listofValue, true,chkIsLoadPicture.isChecked(),chkPromoOnly.isChecked()).execute();
                        }

                        dialog.dismiss();
                    }
                }
            }
        });

        // Mirrors the List Result handler for the city and near-me types, but passes false so the
        // results open on the map.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Pair<String, String>> listofValue = new ArrayList<>();

                if (searchType == 1) { // Only Search by city
                    listofValue.add(new Pair<>("keywords", edtSearchKeyword.getText().toString().trim()));
                    // Same rule as in the list handler: "0" is sent when no city was picked.
                    listofValue.add(new Pair<>("city_id", String.valueOf(selectedCityID)));
                    listofValue.add(new Pair<>("lat", ""));
                    listofValue.add(new Pair<>("lng", ""));
                    listofValue.add(new Pair<>("main_category", String.valueOf(PrefUtils.DOMESTIC_ID)));

                    if (checkConnection()) {
                        new SearchPlaceTask(getActivity(), listofValue, false,chkIsLoadPicture.isChecked(),chkPromoOnly.isChecked()).execute();
                    }
                    dialog.dismiss();

                } else if (searchType == 2) { // Only Search on Near Me

                    // Same asynchronous settings check as in the list handler. Only a fix cached
                    // before this click lets the map search run now.
                    mLocationRequest = LocationRequest.create();
                    mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    mLocationRequest.setInterval(100);

                    LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
                    PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
                    result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                        @Override
                        public void onResult(LocationSettingsResult result) {
                            final Status status = result.getStatus();
                            final LocationSettingsStates state = result.getLocationSettingsStates();
                            switch (status.getStatusCode()) {
                                // Same success path as in the list handler: when permission
                                // allows, updates go to the activity and the last fix is read.
                                case LocationSettingsStatusCodes.SUCCESS:
                                    if (PermissionUtils.isLocationPermissionGranted(getActivity()))
                                        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, (FaithAppMainActivity) getActivity());

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        if (PermissionUtils.isLocationPermissionGranted(getActivity())) {
                                            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                                return;
                                            }
                                            PrefUtils.mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                                        } else {
                                            PermissionUtils.requestPermissions(DomesticHelpFragment.this, 1001, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
                                        }
                                    } else {
                                        PrefUtils.mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                                    }
                                    break;

                                // Same resolution prompt as in the list handler, matched in
                                // onActivityResult by REQUEST_CHECK_SETTINGS.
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
                    // Builds the same five-key request, with the cached coordinates and an empty
                    // city_id.
                    if (PrefUtils.mLastLocation != null) {
                        listofValue.add(new Pair<>("keywords", edtSearchKeyword.getText().toString().trim()));
                        listofValue.add(new Pair<>("city_id", ""));
                        listofValue.add(new Pair<>("lat", String.valueOf(PrefUtils.mLastLocation.getLatitude())));
                        listofValue.add(new Pair<>("lng", String.valueOf(PrefUtils.mLastLocation.getLongitude())));
                        listofValue.add(new Pair<>("main_category", String.valueOf(PrefUtils.DOMESTIC_ID)));

                        if (checkConnection()) {
                            new SearchPlaceTask(getActivity(), listofValue, false,chkIsLoadPicture.isChecked(),chkPromoOnly.isChecked()).execute();
                        }

                        dialog.dismiss();
                    }
                }
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        // connect returns at once; onConnected or onConnectionFailed follows later.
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

        // Disconnects only a connected client; onStop also disconnects it between onStart calls.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only REQUEST_CHECK_SETTINGS with RESULT_OK is acted on. It repeats the settings-success
        // path: request updates and read the last fix, or ask for permission. Other codes and
        // results are ignored.
        switch (requestCode) {
            // Check for the integer request code originally supplied to startResolutionForResult().
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        if (PermissionUtils.isLocationPermissionGranted(getActivity()))
                            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, (FaithAppMainActivity) getActivity());

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (PermissionUtils.isLocationPermissionGranted(getActivity())) {
                                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                    return;
                                }
                                PrefUtils.mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                            } else {
                                PermissionUtils.requestPermissions(this, 1001, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
                            }
                        } else {
                            PrefUtils.mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Keeps two lists. itemListAdapter is the caller's list object and is what gets displayed.
     * itemList is a private copy of the full set taken at construction, which filter rebuilds the
     * shown list from.
     */
    class CategoryRecyclerAdapter extends RecyclerView.Adapter<RecyclerViewHolders> {
        private List<SubCategoryItem> itemListAdapter, itemList;
        private Context context;

        public CategoryRecyclerAdapter(Context context, List<SubCategoryItem> itemListAdapter) {
            this.context = context;
            this.itemListAdapter = itemListAdapter;
            itemList = new ArrayList<SubCategoryItem>();
            this.itemList.addAll(itemListAdapter);
        }

        public void filter(String charText) {

            // Both sides are lowercased with the default locale, so matching ignores case: "CLE"
            // matches "Cleaning". An empty query restores every item from the copy.
            charText = charText.toLowerCase(Locale.getDefault());

            itemListAdapter.clear();

            if (charText.length() == 0) {
                itemListAdapter.addAll(itemList);
            } else {
                for (SubCategoryItem item : itemList) {
                    if (item.getCat_name().toLowerCase(Locale.getDefault()).contains(charText)) {
                        itemListAdapter.add(item);
                    }
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Indexes the shown list, so after filtering a position maps to the filtered item at that
         * position.
         */
        public SubCategoryItem getItem(int index) {
            return itemListAdapter.get(index);
        }

        @Override
        public RecyclerViewHolders onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View layoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.sub_cat_item, null);
            return new RecyclerViewHolders(layoutView);
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolders holder, int position) {
            holder.txtCategoryName.setText(itemListAdapter.get(position).getCat_name());
            // Loads the icon through Glide when the URL is non-empty. Otherwise it sets the
            // default drawable, which also replaces any image left in a recycled holder.
            if (itemListAdapter.get(position).getCat_icon() != null && !itemListAdapter.get(position).getCat_icon().equals("")) {
                Glide.with(getActivity()).load(itemListAdapter.get(position).getCat_icon()).into(holder.imgCategoryImage);
            } else {
                holder.imgCategoryImage.setImageResource(R.drawable.sub_cat_default_icon);
            }
        }

        @Override
        public int getItemCount() {
            // Counts the shown list, so the count shrinks and grows with filter.
            return this.itemListAdapter.size();
        }
    }

    /**
     * Caches the name and image views of one row, so binding does not search the layout again.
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
     * Uses the given list reference for its count, items and views. getView inflates a new row on
     * every call and ignores the recycled view passed in.
     */
    class CityAdapter extends ArrayAdapter<CityItem> {

        List<CityItem> cityItems;

        public CityAdapter(Context context, int resource, List<CityItem> cityItems) {
            super(context, resource, cityItems);

            this.cityItems = cityItems;
        }

        @Override
        public int getCount() {
            return this.cityItems.size();
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            View customView = LayoutInflater.from(getActivity()).inflate(R.layout.spinner_textview, null);
            TextView txtItemText = (TextView) customView.findViewById(R.id.txtItemText);
            txtItemText.setText(this.cityItems.get(position).getCity_name());
            return customView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // The dropdown rows use the same single-text layout as the selected view.
            return getView(position, convertView, parent);
        }

        @Override
        public CityItem getItem(int position) {
            return this.cityItems.get(position);
        }
    }

    /**
     * Orders by the numeric most_populars value, highest first. For counts 3 and 7, count2 >
     * count1 gives 1, so the item with 7 comes first. A non-numeric value throws
     * NumberFormatException, which nothing in mostPopularTab catches.
     */
    public class CustomComparator implements Comparator<SubCategoryItem> {
        @Override
        public int compare(SubCategoryItem o1, SubCategoryItem o2) {
            int count1 = Integer.parseInt(o1.getMost_populars());
            int count2 = Integer.parseInt(o2.getMost_populars());
            int result;
            if (count2 == count1) {
                result = 0;
            } else if (count2 < count1) {
                result = -1;
            } else result = 1;
            return result;

        }
    }

    /**
     * Plain case-sensitive name order, used once after parsing in setResponseFromService.
     */
    public class CustomSubCategory implements Comparator<SubCategoryItem> {
        @Override
        public int compare(SubCategoryItem o1, SubCategoryItem o2) {
            return o1.getCat_name().compareTo(o2.getCat_name());

        }
    }

    @Override
    public void onScrollChanged() {
        // Keeps the header at the placeholder's on-screen position, but never above the top. With
        // the placeholder at 300 and scrollY 120 it sits at 180; at scrollY 400 it stays at 0.
        relGlobalLayout.setTranslationY(Math.max(0, mPlaceholderView.getTop() - mObservableScrollView.getScrollY()));
    }
}
