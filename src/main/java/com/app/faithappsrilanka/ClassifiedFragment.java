/*
 * Shows the classified subcategories as a list and offers three ways to search for places: by
 * keyword, by city, or near the device's location. Subcategory records arrive as a JSON array in
 * setResponseFromService, are sorted by name into rowListItem, and are shown through
 * CategoryRecyclerAdapter; the two tabs either show that list as is or a copy sorted by
 * popularity. The search dialog builds a list of key/value pairs and starts SearchPlaceTask; the
 * results come back through setSearchResponse, which stores them in static fields of the result
 * activities before starting one of them. A GoogleApiClient built in onCreateView, connected in
 * onStart and disconnected in onStop and onDestroy supplies the location, which is kept in the
 * shared static PrefUtils.mLastLocation. Near-me searches read that shared value, so they depend on
 * a fix having been stored earlier by onConnected, the settings check, the permission result or
 * onLocationChanged.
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

/**
 * Acts as the click listener for the three search tiles, the target of the Google API client
 * callbacks, and the scroll callback for the header that pins to the top; onLocationChanged writes
 * into the shared PrefUtils.mLastLocation.
 */
public class ClassifiedFragment extends Fragment implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener, LocationListener,ObservableScrollView.Callbacks {

    LinearLayout linMostPopular,linAtoZ;
    RecyclerView classifiedItemRecycler;
    CategoryRecyclerAdapter rcAdapter;
    /**
     * Full subcategory list in name order, replaced on every service response. It is empty until
     * the first response.
     */
    List<SubCategoryItem> rowListItem = new ArrayList<>();
    /**
     * Two-column grid manager built in onCreateView; initializeView gives the recycler a
     * LinearLayoutManager instead.
     */
    private GridLayoutManager lLayout;
    /**
     * City id from the last autocomplete pick. It persists across dialogs and is 0 until a
     * suggestion is tapped, so a city search sends "0" if the user only typed text.
     */
    int selectedCityID;
    RelativeLayout rippleSearchByKeyword,rippleSearchByCity,rippleSearchNearMe;

    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    /**
     * Request code passed to startResolutionForResult; onActivityResult matches the same value to
     * resume location work after the settings dialog.
     */
    protected static final int REQUEST_CHECK_SETTINGS = 0x1;
    /**
     * The header relGlobalLayout follows mPlaceholderView as this view scrolls; see
     * onScrollChanged.
     */
    private ObservableScrollView mObservableScrollView;
    private RelativeLayout relGlobalLayout;
    private View mPlaceholderView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LayoutInflater lf = LayoutInflater.from(getActivity());
        // The layout is inflated with no parent, so the root's layout params come from the
        // fragment container when the view is attached.
        View classifiedLayout = lf.inflate(R.layout.classifiedfragment, null);

        lLayout = new GridLayoutManager(getActivity(), 2);
        ((FaithAppMainActivity) getActivity()).setToolbarTitle("Classified");

        // The client must exist before onStart calls connect on it, and onCreateView runs before
        // onStart.
        buildGoogleApiClient();

        initializeView(classifiedLayout);
        setListenerToView();

        // Subcategories are fetched only when online; when offline checkConnection has already
        // shown the message and the list stays empty.
        if (checkConnection()) {
            try {
                GetSubCategoryTask getSubCategoryTask = new GetSubCategoryTask(getActivity());
                // The classified category id is passed as a string, the only task argument.
                getSubCategoryTask.execute(String.valueOf(PrefUtils.CLASSIFIED_ID));
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        //When recycler row item is clicked
        classifiedItemRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), classifiedItemRecycler, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // Opens the ads for the tapped subcategory in place of this fragment.
                ClassifiedByCategoryFragment classifiedByCategoryFragment = new ClassifiedByCategoryFragment();
                Bundle bundle = new Bundle();
                // getItem reads the adapter's current, possibly filtered, list, so the position
                // matches the row the user sees.
                bundle.putSerializable("subcat_id", rcAdapter.getItem(position));
                classifiedByCategoryFragment.setArguments(bundle);
                // replace swaps this fragment out of the main frame, and no back-stack entry is
                // added.
                getFragmentManager().beginTransaction().replace(R.id.mainActivityframelayout, classifiedByCategoryFragment).commit();

            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

        linMostPopular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rebuilds the adapter from rowListItem sorted by popularity.
                mostPopularTab();
            }
        });

        linAtoZ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rebuilds the adapter from rowListItem in its stored name order.
                atozTab();
            }
        });

        // Runs on every layout pass, so the header is placed correctly even before the first
        // scroll event, for example after the list first fills.
        mObservableScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                onScrollChanged();
            }
        });

        return classifiedLayout;
    }


    /**
     * All three tiles go to this fragment's onClick, which tells them apart by view id.
     */
    private void setListenerToView(){
        rippleSearchByKeyword.setOnClickListener(this);
        rippleSearchByCity.setOnClickListener(this);
        rippleSearchNearMe.setOnClickListener(this);
    }

    /**
     * Shows subcategories with the highest popularity first and marks this tab as selected.
     * rowListItem is copied before sorting, so the name order in rowListItem is left intact for
     * atozTab.
     */
    void mostPopularTab(){
        linMostPopular.setBackgroundResource(R.drawable.button_green_select);
        linAtoZ.setBackgroundResource(R.drawable.button_black_default);

        List<SubCategoryItem> sortedList = new ArrayList<>();
        sortedList.addAll(rowListItem);
        // CustomComparator parses getMost_populars as an int, so a non-numeric value throws
        // NumberFormatException here, and this method has no catch.
        Collections.sort(sortedList, new CustomComparator());

        // Holds a second copy because the new adapter keeps the list it is given and its filter
        // rewrites that list in place.
        List<SubCategoryItem> tempList = new ArrayList<>();
        for (int i=0;i<sortedList.size();i++){
            tempList.add(sortedList.get(i));
        }

        // A fresh adapter per tab switch resets any filter; it is wrapped in alpha and scale
        // animation adapters, so rows fade and scale in as they bind.
        rcAdapter = new CategoryRecyclerAdapter(getActivity(), tempList);
        AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(rcAdapter);
        ScaleInAnimationAdapter scaleInAnimationAdapter = new ScaleInAnimationAdapter(alphaAdapter);
        classifiedItemRecycler.setAdapter(scaleInAnimationAdapter);
    }

    /**
     * Shows rowListItem in the name order set by setResponseFromService. Like mostPopularTab it
     * hands over a copy, since a later filter call clears and refills the list it was given.
     */
    void atozTab(){
        linMostPopular.setBackgroundResource(R.drawable.button_black_default);
        linAtoZ.setBackgroundResource(R.drawable.button_green_select);

        rcAdapter = new CategoryRecyclerAdapter(getActivity(), new ArrayList<>(rowListItem));
        AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(rcAdapter);
        ScaleInAnimationAdapter scaleInAnimationAdapter = new ScaleInAnimationAdapter(alphaAdapter);
        classifiedItemRecycler.setAdapter(scaleInAnimationAdapter);

    }


    /**
     * Returns the connectivity flag and, when offline, shows the error snackbar anchored on the
     * recycler; callers skip their network call on false.
     */
    private boolean checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        if (!isConnected) {
            String message = "Sorry! Not connected to internet";
            PrefUtils.showSnackbarForErrorOrSuccess(classifiedItemRecycler,message, isConnected);
        }
        return isConnected;
    }

    private void initializeView(View classifiedLayout){
        classifiedItemRecycler = (RecyclerView) classifiedLayout.findViewById(R.id.classifiedItemRecycler);
        // Fixed size lets the recycler skip remeasuring itself when the adapter content changes.
        classifiedItemRecycler.setHasFixedSize(true);
        classifiedItemRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));

        linMostPopular = (LinearLayout) classifiedLayout.findViewById(R.id.linMostPopular);
        linAtoZ = (LinearLayout) classifiedLayout.findViewById(R.id.linAtoZ);

        rippleSearchByKeyword = (RelativeLayout) classifiedLayout.findViewById(R.id.rippleSearchByKeyword);
        rippleSearchByCity = (RelativeLayout) classifiedLayout.findViewById(R.id.rippleSearchByCity);
        rippleSearchNearMe = (RelativeLayout) classifiedLayout.findViewById(R.id.rippleSearchNearMe);

        mObservableScrollView = classifiedLayout.findViewById(R.id.scroll_view);
        // Registers this fragment so onScrollChanged runs as the scroll view moves.
        mObservableScrollView.setCallbacks(this);
        relGlobalLayout = classifiedLayout.findViewById(R.id.relGlobalLayout);
        mPlaceholderView = classifiedLayout.findViewById(R.id.placeholder);
    }

    /**
     * Filters the visible rows by subcategory name. Before the first adapter exists, the query is
     * dropped, not stored.
     */
    public void setTextChangeQuery(String query){
        System.out.println("Text Change ..."+query);
        if (rcAdapter !=null){
            rcAdapter.filter(query);
        }
    }

    /**
     * Turns a JSON array of subcategory records into rowListItem, sorted by name. A null or empty
     * array leaves an empty list.
     */
    public void setResponseFromService(JSONArray responseArray){
        rowListItem = new ArrayList<>();
        try{
            if (responseArray!=null && responseArray.length()>0){
                for (int i=0;i<responseArray.length();i++){
                    // optJSONObject returns null for a non-object element, and the toString call
                    // then throws; the catch ends the loop with the items read so far.
                    SubCategoryItem subCategoryItem = new SubCategoryItem(responseArray.optJSONObject(i).toString());
                    rowListItem.add(subCategoryItem);
                }
            }
            // CustomSubCategory compares getCat_name with String.compareTo, which is
            // case-sensitive, so "Zoo" sorts before "apple".
            Collections.sort(rowListItem, new CustomSubCategory());
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            // Runs in finally, so the list is shown, possibly empty or partial, even when parsing
            // fails.
            atozTab();
        }
    }

    //Search by keyword, city or near me
    @Override
    public void onClick(View v) {
        // The third argument to showAlertForSearch picks the dialog mode: 0 keyword, 1 city, 2
        // near me.
        switch (v.getId()){
            case R.id.rippleSearchByKeyword:
                showAlertForSearch("Search","Search Place by keyword or Unique id",0);
                break;
            case R.id.rippleSearchByCity:
                showAlertForSearch("Search","Search Place by City",1);
                break;
            case R.id.rippleSearchNearMe:
                showAlertForSearch("Search","Search Place by Near Me",2);
                break;
        }
    }

    // Create an instance of GoogleAPIClient.
    synchronized void buildGoogleApiClient() {
        // The client is only built here; it connects in onStart, and onConnected or
        // onConnectionFailed follows.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // After connecting, asks for high-accuracy updates and stores the last known location.
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // The interval is 100 milliseconds.
        mLocationRequest.setInterval(100); // Update interval in milliseconds

        // Without either location permission it returns silently: no updates are requested and
        // mLastLocation is not refreshed.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // The listener passed is the host activity, so updates from this request go there, not to
        // this fragment's onLocationChanged.
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, (FaithAppMainActivity) getActivity());
        // getLastLocation can return null when no fix is cached, and near-me searches then do
        // nothing until a later call stores one.
        PrefUtils.mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onLocationChanged(Location location) {
        // Overwrites the shared location that the near-me searches read.
        PrefUtils.mLastLocation = location;
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Replaces the client with a new one that is not connected; it connects on the next
        // onStart.
        buildGoogleApiClient();
    }


    /**
     * Receives search results as a JSON array and opens either the list screen or the map screen
     * with them. isPromoOnly keeps only items whose getIs_promo is "1".
     */
    public void setSearchResponse(JSONArray responseArray,boolean isListResult,boolean isLoadPicture,boolean isPromoOnly)
    {
        try{
            ArrayList<PlaceItem> placeItems = new ArrayList<>();
            if (responseArray!=null && responseArray.length()>0){
                for (int i=0;i<responseArray.length();i++){
                    PlaceItem placeItem = new PlaceItem(responseArray.optJSONObject(i).toString());
                    if (isPromoOnly){
                        // A null getIs_promo throws here; the outer catch then ends the method
                        // with no screen and no dialog.
                        if (placeItem.getIs_promo().equals("1")){
                            placeItems.add(placeItem);
                        }
                    }else {
                        placeItems.add(placeItem);
                    }
                }
                // Results are handed to both screens through static fields, which must be set
                // before startActivity so the new screen finds them.
                SearchResultActivity.placeItems = placeItems;
                SearchMapResultActivity.itemPlaces = placeItems;

                // The list screen is chosen when isListResult is set; isLoadPicture is passed on
                // as an extra. For example, 3 promo items out of 10 with isPromoOnly and
                // isListResult opens the list with those 3.
                if (isListResult && placeItems.size()>0){//List output
                    Intent searchResultIntent = new Intent(getActivity(), SearchResultActivity.class);
                    searchResultIntent.putExtra("isLoadPicture",isLoadPicture);
                    startActivity(searchResultIntent);
                }else if (placeItems.size()>0){//map results
                    Intent searchResultIntent = new Intent(getActivity(), SearchMapResultActivity.class);
                    startActivity(searchResultIntent);
                }else {
                    // Shown when the array had items but the promo filter removed all of them.
                    PrefUtils.showAlertDialog(getActivity(),"No Result","There is no any place found");
                }
            }else {
                // Shown when the array is null or empty.
                PrefUtils.showAlertDialog(getActivity(),"No Result","There is no any place found");
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Builds the search dialog for the given mode and wires its buttons to start SearchPlaceTask.
     * Every request sends the same five keys: keywords, city_id, lat, lng and main_category, with
     * empty strings where the mode does not use a value.
     */
    public void showAlertForSearch(String title, String message, final int searchType)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        // Not cancelable, so only the buttons or a dismiss call close it.
        builder.setCancelable(false);

        //Alert dialog view stored
        LayoutInflater lf = LayoutInflater.from(getActivity());
        View alertView = lf.inflate(R.layout.search_alert_dialog, null);

        final EditText edtSearchKeyword = (EditText) alertView.findViewById(R.id.edtSearchKeyword);

        final LinearLayout linSearchByCity = (LinearLayout) alertView.findViewById(R.id.linSearchByCity);
        final AutoCompleteTextView autoCompleteCity = (AutoCompleteTextView) alertView.findViewById(R.id.autoCompleteCity);

        final LinearLayout linSearchNearMe = (LinearLayout) alertView.findViewById(R.id.linSearchNearMe);
        final TextView txtSelectedCategory = (TextView) alertView.findViewById(R.id.txtSelectedCategory);

        final CheckBox chkIsLoadPicture = (CheckBox) alertView.findViewById(R.id.chkIsLoadPicture);
        final CheckBox chkPromoOnly = (CheckBox) alertView.findViewById(R.id.chkPromoOnly);

        // The -1 argument is passed to the city adapter as is.
        final AutoCompleteCityAdapter autoCompleteCityAdapter = new AutoCompleteCityAdapter(getActivity(), R.layout.list_autosearch_add,-1);
        autoCompleteCity.setAdapter(autoCompleteCityAdapter);

        // Mode 0 shows only the keyword field; mode 1 adds the city panel; mode 2 shows the
        // near-me panel.
        if (searchType==0){//Search by keyword or unique id
            linSearchByCity.setVisibility(View.GONE);
            linSearchNearMe.setVisibility(View.GONE);
        }else if (searchType==1){//Search by city
            linSearchByCity.setVisibility(View.VISIBLE);
            linSearchNearMe.setVisibility(View.GONE);

        }else if (searchType==2){//Search Near Me
            linSearchByCity.setVisibility(View.GONE);
            linSearchNearMe.setVisibility(View.VISIBLE);

        }

        autoCompleteCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Stores the id of the tapped suggestion in the field shared with later dialogs.
                selectedCityID = autoCompleteCityAdapter.getCityItem(i).getCity_id();
            }
        });


        builder.setView(alertView);

        // An empty handler here only makes the button appear; the real listener is set on the
        // button after show.
        builder.setPositiveButton("List Result", new DialogInterface.OnClickListener() {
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

        // The map button exists only for city and near-me modes.
        if (searchType==1 || searchType==2){//only city and Near Me
            builder.setNegativeButton("Map Results", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }

        linSearchNearMe.setVisibility(View.GONE);


            // Buttons exist only after show, so getButton and the listener overrides must follow
            // it.
            final AlertDialog alertDialog = builder.create();
            alertDialog.show();

            ///for List Result
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
                    if (searchType==0){//Search by keyword or unique id
                        params.add(new Pair<String, String>("keywords",edtSearchKeyword.getText().toString().trim()));
                        // Keyword mode sends empty city and coordinates, so only keywords and the
                        // classified category take part.
                        params.add(new Pair<String, String>("city_id",""));
                        params.add(new Pair<String, String>("lat",""));
                        params.add(new Pair<String, String>("lng",""));
                        params.add(new Pair<String, String>("main_category", String.valueOf(PrefUtils.CLASSIFIED_ID)));

                        if (checkConnection()) {
                            new SearchPlaceTask(getActivity(),params,true,chkIsLoadPicture.isChecked(),chkPromoOnly.isChecked()).execute();
                        }
                        // Dismisses even when offline; the snackbar from checkConnection is the
                        // only feedback.
                        alertDialog.dismiss();
                    }else if (searchType==1){//search by city
                        params.add(new Pair<String, String>("keywords",edtSearchKeyword.getText().toString().trim()));
                        // Sends selectedCityID as text, "0" when no suggestion was ever picked.
                        params.add(new Pair<String, String>("city_id", String.valueOf(selectedCityID)));
                        params.add(new Pair<String, String>("lat",""));
                        params.add(new Pair<String, String>("lng",""));
                        params.add(new Pair<String, String>("main_category", String.valueOf(PrefUtils.CLASSIFIED_ID)));

                        if (checkConnection()) {
                            new SearchPlaceTask(getActivity(),params,true,chkIsLoadPicture.isChecked(),chkPromoOnly.isChecked()).execute();
                        }
                        alertDialog.dismiss();
                    }else if (searchType==2){//Near Me
                        // Replaces the request from onConnected with an equal high-accuracy one
                        // for the settings check.
                        mLocationRequest = LocationRequest.create();
                        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                        mLocationRequest.setInterval(100); // Update interval in milliseconds

                        LocationSettingsRequest.Builder builder1 = new LocationSettingsRequest.Builder()
                                .addLocationRequest(mLocationRequest);
                        // Asks whether device location settings allow this request; the answer
                        // arrives later in onResult.
                        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder1.build());

                        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                            @Override
                            public void onResult(LocationSettingsResult result) {
                                final Status status = result.getStatus();
                                final LocationSettingsStates states = result.getLocationSettingsStates();
                                switch (status.getStatusCode()) {
                                    // Settings are fine: requests updates for the host activity
                                    // and, when permission is held, stores the last known
                                    // location.
                                    case LocationSettingsStatusCodes.SUCCESS:
                                        // All location settings are satisfied. The client can initialize location
                                        // requests here..

                                        if (PermissionUtils.isLocationPermissionGranted(getActivity()))
                                            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, (FaithAppMainActivity)getActivity());
                                        if (Build.VERSION.SDK_INT >= 23) {
                                            if (PermissionUtils.isLocationPermissionGranted(getActivity())) {
                                                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                                    return;
                                                }
                                                PrefUtils.mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                                            } else {
                                                // Here this is the ResultCallback instance, not the
                                                // fragment; the code 1001 is the one
                                                // onRequestPermissionsResult handles.
                                                PermissionUtils.requestPermissions(ClassifiedFragment.this, 1001, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
                                            }
                                        } else {
                                            PrefUtils.mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                                        }

                                        break;
                                    // Opens the system settings dialog; its outcome returns
                                    // through onActivityResult with REQUEST_CHECK_SETTINGS.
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
                        // Runs right after the callback is registered, so it uses whatever
                        // location is already stored. With no stored location nothing is sent, the
                        // dialog stays open, and there is no message.
                        if (PrefUtils.mLastLocation!=null){

                            params.add(new Pair<String, String>("keywords",edtSearchKeyword.getText().toString().trim()));
                            params.add(new Pair<String, String>("city_id", ""));
                            // Coordinates are sent as Double.toString text with city_id empty, for
                            // example lat "6.9271".
                            params.add(new Pair<String, String>("lat", String.valueOf(PrefUtils.mLastLocation.getLatitude())));
                            params.add(new Pair<String, String>("lng", String.valueOf(PrefUtils.mLastLocation.getLongitude())));
                            params.add(new Pair<String, String>("main_category", String.valueOf(PrefUtils.CLASSIFIED_ID)));

                            if (checkConnection()) {
                                new SearchPlaceTask(getActivity(),params,true,chkIsLoadPicture.isChecked(),chkPromoOnly.isChecked()).execute();
                            }
                            // Dismissed only when a location was available.
                            alertDialog.dismiss();
                        }
                    }
                }
            });

            //For Map Result List
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same requests as the list button, but SearchPlaceTask gets false as the list
                    // flag, so setSearchResponse opens the map screen.
                    List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
                    if (searchType==1){//search by city
                        params.add(new Pair<String, String>("keywords",edtSearchKeyword.getText().toString().trim()));
                        params.add(new Pair<String, String>("city_id", String.valueOf(selectedCityID)));
                        params.add(new Pair<String, String>("lat",""));
                        params.add(new Pair<String, String>("lng",""));
                        params.add(new Pair<String, String>("main_category", String.valueOf(PrefUtils.CLASSIFIED_ID)));

                        if (checkConnection()) {
                            // The false flag is what routes results to SearchMapResultActivity.
                            new SearchPlaceTask(getActivity(),params,false,chkIsLoadPicture.isChecked(),chkPromoOnly.isChecked()).execute();
                        }
                        alertDialog.dismiss();
                    }else if (searchType==2){//Near Me
                        // Same settings check as the list button, repeated for the map path.
                        mLocationRequest = LocationRequest.create();
                        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                        mLocationRequest.setInterval(100); // Update interval in milliseconds

                        LocationSettingsRequest.Builder builder1 = new LocationSettingsRequest.Builder()
                                .addLocationRequest(mLocationRequest);
                        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder1.build());

                        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                            @Override
                            public void onResult(LocationSettingsResult result) {
                                final Status status = result.getStatus();
                                final LocationSettingsStates states = result.getLocationSettingsStates();
                                switch (status.getStatusCode()) {
                                    case LocationSettingsStatusCodes.SUCCESS:
                                        // All location settings are satisfied. The client can initialize location
                                        // requests here..

                                        if (PermissionUtils.isLocationPermissionGranted(getActivity()))
                                            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, (FaithAppMainActivity)getActivity());
                                        if (Build.VERSION.SDK_INT >= 23) {
                                            if (PermissionUtils.isLocationPermissionGranted(getActivity())) {
                                                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                                    return;
                                                }
                                                PrefUtils.mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                                            } else {
                                                PermissionUtils.requestPermissions(ClassifiedFragment.this, 1001, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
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
                        // As in the list path, the check reads the stored location before the
                        // settings callback can update it.
                        if (PrefUtils.mLastLocation!=null){
                            params.add(new Pair<String, String>("keywords",edtSearchKeyword.getText().toString().trim()));
                            params.add(new Pair<String, String>("city_id", ""));
                            params.add(new Pair<String, String>("lat", String.valueOf(PrefUtils.mLastLocation.getLatitude())));
                            params.add(new Pair<String, String>("lng", String.valueOf(PrefUtils.mLastLocation.getLongitude())));
                            params.add(new Pair<String, String>("main_category", String.valueOf(PrefUtils.CLASSIFIED_ID)));

                            if (checkConnection()) {
                                new SearchPlaceTask(getActivity(),params,false,chkIsLoadPicture.isChecked(),chkPromoOnly.isChecked()).execute();
                            }
                            alertDialog.dismiss();
                        }else {
                            // Shown when no location is stored yet; the dialog stays open so the
                            // user can try again.
                            Toast.makeText(getActivity(),"Please select at least one category",Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request 1001, used by the near-me flow, is handled here; other codes go to the
        // superclass.
        switch (requestCode) {
            case 1001:
                // Only the first result is checked, which belongs to ACCESS_FINE_LOCATION, the
                // first permission requested.
                boolean isLocationGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (isLocationGranted) {
                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    // Uses mLocationRequest from onConnected or the last settings check; it is
                    // null if neither has run.
                    LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, (FaithAppMainActivity) getActivity());
                    PrefUtils.mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Connecting triggers onConnected, which starts updates and fills mLastLocation.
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
        // Disconnecting the client invalidates it.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            // onStop has disconnected it already unless the fragment was never stopped.
            mGoogleApiClient.disconnect();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results reach this fragment only if the host activity forwards them, since
        // startResolutionForResult is called on the activity.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Check for the integer request code originally supplied to startResolutionForResult().
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    case Activity.RESULT_OK:

                        // The user accepted the settings change: requests updates and stores the
                        // location as the SUCCESS branch does.
                        if (PermissionUtils.isLocationPermissionGranted(getActivity()))
                            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, (FaithAppMainActivity)getActivity());
                        if (Build.VERSION.SDK_INT >= 23) {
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
                    case Activity.RESULT_CANCELED:
                        // The user was asked to change settings, but chose not to
                        break;
                    default:
                        break;
                }
                break;
        }
    }


    @Override
    public void onScrollChanged() {
        // Keeps the header on the placeholder until it scrolls off, then pins it at the top. For
        // example, a placeholder top of 300 with scrollY 120 gives 180; with scrollY 400 it gives
        // max(0, -100) = 0.
        relGlobalLayout.setTranslationY(Math.max(0, mPlaceholderView.getTop() - mObservableScrollView.getScrollY()));
    }


    /**
     * Recycler adapter for subcategory rows with a name filter. It holds the caller's list as the
     * visible list and keeps a private copy as the full set.
     */
    class CategoryRecyclerAdapter extends RecyclerView.Adapter<RecyclerViewHolders> {

        private List<SubCategoryItem> itemList;
        private List<SubCategoryItem> itemListAdapter;
        private Context context;

        public CategoryRecyclerAdapter(Context context, List<SubCategoryItem> itemList) {
            // The caller's list is held, not copied, so filter clears and refills the caller's
            // list in place.
            this.itemListAdapter = itemList;
            this.context = context;
            // Snapshot taken at construction; filter always searches this full set, so later
            // changes to the caller's list do not affect it.
            this.itemList = new ArrayList<>();
            this.itemList.addAll(itemList);
        }

        /**
         * Case-insensitive substring match on getCat_name. For example, "CAR" becomes "car" and
         * matches "Used Cars" but not "Bikes".
         */
        public void filter(final String text) {
            String charText = text.toLowerCase(Locale.getDefault());
            // The visible list is cleared before refilling, so positions from before the call are
            // no longer valid.
            itemListAdapter.clear();

            // An empty query restores every item from the snapshot in its original order.
            if (charText.length() == 0) {
                itemListAdapter.addAll(itemList);
            }
            else {
                for (SubCategoryItem wp: itemList) {
                    // A null getCat_name on any item throws NullPointerException here.
                    if (wp.getCat_name().toLowerCase(Locale.getDefault()).contains(charText)) {
                        itemListAdapter.add(wp);
                    }
                }
            }
            // The whole list changes, so a full refresh is used rather than per-item
            // notifications.
            notifyDataSetChanged();
        }

        /**
         * Indexes the visible list; positions from the click listener refer to it.
         */
        public SubCategoryItem getItem(int position){
            return itemListAdapter.get(position);
        }

        @Override
        public RecyclerViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

            // Inflated with no parent, like the fragment layout.
            View layoutView = layoutInflater.inflate(R.layout.sub_cat_item, null);
            return new RecyclerViewHolders(layoutView);
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolders holder, int position) {
            holder.txtCategoryName.setText(itemListAdapter.get(position).getCat_name());
            // A null or empty icon URL shows the default drawable; otherwise Glide loads the URL,
            // bound to the host activity's lifecycle.
            if (itemListAdapter.get(position).getCat_icon()!=null && !itemListAdapter.get(position).getCat_icon().equals("")){
                Glide.with(getActivity()).load(itemListAdapter.get(position).getCat_icon()).into(holder.imgCategoryImage);
            }else {
                holder.imgCategoryImage.setImageResource(R.drawable.sub_cat_default_icon);
            }
        }


        @Override
        public int getItemCount() {
            return this.itemListAdapter.size();
        }

    }



    /**
     * Holds the name text and icon image of one subcategory row.
     */
    public class RecyclerViewHolders extends RecyclerView.ViewHolder {

        public TextView txtCategoryName;
        public ImageView imgCategoryImage;

        public RecyclerViewHolders(View itemView) {
            super(itemView);

            txtCategoryName = (TextView)itemView.findViewById(R.id.txtCategoryName);
            imgCategoryImage = (ImageView) itemView.findViewById(R.id.imgCategoryImage);
        }
    }

    public class CustomSubCategory implements Comparator<SubCategoryItem> {
        @Override
        public int compare(SubCategoryItem lhs, SubCategoryItem rhs) {
            // Compares names by char code, so uppercase letters sort before lowercase; a null name
            // throws.
            return  lhs.getCat_name().compareTo(rhs.getCat_name());
        }
    }

    //Sort most popular list
    public class CustomComparator implements Comparator<SubCategoryItem> {
        @Override
        public int compare(SubCategoryItem lhs, SubCategoryItem rhs) {
            // Popularity is stored as a string and parsed on every comparison.
            int lhsMostPopular = Integer.parseInt(lhs.getMost_populars());
            int rhsMostPopular = Integer.parseInt(rhs.getMost_populars());

            if(rhsMostPopular==lhsMostPopular){
                return 0;
            }else if (rhsMostPopular<lhsMostPopular){
                return -1;
            }else {
                return 1;
            }
        }
    }

    /**
     * ArrayAdapter for cities showing each getCity_name in the spinner_textview layout.
     */
    class CityAdapter extends ArrayAdapter<CityItem> {
        List<CityItem> cityItems;

        public CityAdapter(@NonNull Context context, int resource, @NonNull List<CityItem> objects) {
            super(context, resource, objects);

            // The list is held by reference, so getCount and getItem reflect later changes the
            // caller makes to it.
            this.cityItems = objects;

        }
        @Override
        public int getCount() {
            return cityItems.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new view on every call and ignores convertView, so no rows are recycled.
            LayoutInflater lf = LayoutInflater.from(getActivity());
            View view = lf.inflate(R.layout.spinner_textview, null);
            TextView txt = (TextView) view.findViewById(R.id.txtItemText);
            txt.setText(cityItems.get(position).getCity_name());
            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // The drop-down rows use the same layout as the closed view.
            return getView(position, convertView, parent);
        }

        @Override
        public CityItem getItem(int position) {
            return cityItems.get(position);
        }
    }

}
