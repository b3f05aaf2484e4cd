/*
 * Shows the places of one sub-category in a list, lets the user switch between two list tabs, and
 * opens search dialogs by keyword, by city or near the current location. When the view is created,
 * the fragment reads the sub-category from its arguments and starts a fetch if the device is
 * online; setResponseFromService later turns the JSON array into PlaceItem objects and shows them
 * through the A-to-Z tab. A GoogleApiClient is built before any connection, connected in onStart
 * and used by the location callbacks, which all write the latest fix into the shared
 * PrefUtils.mLastLocation. The search dialog reads that location, sends a SearchPlaceTask, and
 * setSearchResponse hands the results to the list or map activity through static fields.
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
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import org.json.JSONArray;

/**
 * Fragment that is also its own click handler, Play services connection and location listener, and
 * scroll callback for the observable scroll view; the host activity must be a FaithAppMainActivity
 * because several methods cast getActivity() to it.
 */
public class DomesticByCategoryFragment extends Fragment implements View.OnClickListener,GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener, LocationListener, ObservableScrollView.Callbacks {

    /**
     * Shows whichever adapter atozTab or mostPopularTab last installed; item clicks index
     * rowListItem by adapter position.
     */
    RecyclerView placebycategoryItemRecycler;
    LinearLayout linMostPopular,linAtoZ;
    RelativeLayout rippleSearchByKeyword,rippleSearchByCity,rippleSearchNearMe;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    /**
     * Sub-category read from the "subcat_id" argument; its id is sent with the initial fetch and
     * with every search.
     */
    SubCategoryItem subCategoryItem;
    /**
     * Request code passed to startResolutionForResult and matched again in onActivityResult.
     */
    protected static final int REQUEST_CHECK_SETTINGS = 0x1;
    /**
     * City chosen in the autocomplete; 0 means none chosen yet. Because it is a field, a choice
     * survives into later dialogs.
     */
    int selectedCityID;
    private ObservableScrollView mObservableScrollView;
    private View mPlaceholderView;
    private RelativeLayout relGlobalLayout;
    /**
     * Empty until setResponseFromService runs, and is replaced with a new list on every response.
     */
    List<PlaceItem> rowListItem = new ArrayList<>();
    AdsRecyclerViewAdapter rcAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so layout params from the fragment container are not applied
        // to the root.
        View viewGroup=LayoutInflater.from(getActivity()).inflate(R.layout.place_by_cat_fragment,null);
        ((FaithAppMainActivity)getActivity()).setToolbarTitle("Domestic/Sub Categories");
        // The client must exist before onStart, which calls connect on it.
        buildGoogleApiClient();
        // getArguments() must be non-null, or this line throws; a missing "subcat_id" key leaves
        // subCategoryItem null and skips the fetch below.
        subCategoryItem = (SubCategoryItem) getArguments().getSerializable("subcat_id");
        initializeView(viewGroup);
        setListenerToView();
        // When offline, checkConnection already shows the message, so no fetch is started and the
        // list stays empty.
        if(checkConnection())
        {
            try {
                if (subCategoryItem != null)
                    new GetPlaceBySubCategoryTask(getActivity()).execute(String.valueOf(subCategoryItem.getSubcat_id()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        placebycategoryItemRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), placebycategoryItemRecycler, new RecyclerItemClickListener.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                Intent placeDetailIntent=new Intent(getActivity(),PlaceDetailActivity.class);
                // The position maps straight into rowListItem, which matches because both tab
                // methods build their adapter from that same list.
                placeDetailIntent.putExtra("place",rowListItem.get(position));
                startActivity(placeDetailIntent);
                // Replaces the default activity transition with the slide animations for the
                // detail screen.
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
        // Runs onScrollChanged after each layout pass, so the floating header is placed correctly
        // before the user scrolls at all.
        mObservableScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                DomesticByCategoryFragment.this.onScrollChanged();
            }
        });



        return viewGroup;

    }

    /**
     * Highlights the "most popular" tab and installs a fresh adapter chain built from rowListItem.
     */
    void mostPopularTab()
    {
        linMostPopular.setBackgroundResource(R.drawable.button_green_select);
        linAtoZ.setBackgroundResource(R.drawable.button_black_default);
        List<PlaceItem>ItemToAdapterSortedPriceAsc=new ArrayList<>();
        ItemToAdapterSortedPriceAsc.addAll(rowListItem);
        // CustomComparator orders by the numeric most_populars value, highest first, and throws
        // NumberFormatException if any item holds a non-integer string.
        Collections.sort(ItemToAdapterSortedPriceAsc, new CustomComparator());
        List<PlaceItem>ItemToAdapterSortedPriceDes=new ArrayList<>();
        for(int i=0;i<ItemToAdapterSortedPriceAsc.size();i++)
        {
            ItemToAdapterSortedPriceDes.add(ItemToAdapterSortedPriceAsc.get(i));
        }
        // Refilled in place, so a tapped position still indexes rowListItem.
        rowListItem.clear();
        rowListItem.addAll(ItemToAdapterSortedPriceDes);
        rcAdapter=new AdsRecyclerViewAdapter(getActivity(),rowListItem);
        // The adapter is wrapped twice, so rows fade in through the alpha wrapper and scale in
        // through the outer wrapper.
        AlphaInAnimationAdapter alphaAdapter=new AlphaInAnimationAdapter(rcAdapter);
        ScaleInAnimationAdapter scaleAdapter=new ScaleInAnimationAdapter(alphaAdapter);
        placebycategoryItemRecycler.setAdapter(scaleAdapter);
    }


    @Override
    public void onClick(View v) {
        // Each search button opens the same dialog; the last argument chooses the mode: 0 keyword,
        // 1 city, 2 near me.
        switch (v.getId())
        {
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
     * Highlights the A-to-Z tab and shows rowListItem sorted by place name, with the same two
     * animation wrappers.
     */
    void atozTab()
    {
        linMostPopular.setBackgroundResource(R.drawable.button_black_default);
        linAtoZ.setBackgroundResource(R.drawable.button_green_select);
        Collections.sort(rowListItem, new AtoZCamparator());
        rcAdapter=new AdsRecyclerViewAdapter(getActivity(),rowListItem);
        AlphaInAnimationAdapter alphaAdapter=new AlphaInAnimationAdapter(rcAdapter);
        ScaleInAnimationAdapter scaleAdapter=new ScaleInAnimationAdapter(alphaAdapter);
        placebycategoryItemRecycler.setAdapter(scaleAdapter);
    }
    private void setListenerToView() {

        rippleSearchByKeyword.setOnClickListener(this);
        rippleSearchByCity.setOnClickListener(this);
        rippleSearchNearMe.setOnClickListener(this);
    }

    /**
     * Returns the current connectivity state and shows a snackbar anchored on the list when
     * offline, so callers only need to test the result.
     */
    private boolean checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        if(!isConnected)
            PrefUtils.showSnackbarForErrorOrSuccess(placebycategoryItemRecycler, "Sorry! Not connected to internet", isConnected);
        return isConnected;
    }

    private void initializeView(View viewGroup) {
        placebycategoryItemRecycler= (RecyclerView) viewGroup.findViewById(R.id.placebycategoryItemRecycler);
        // Row size changes do not resize the RecyclerView itself, which lets it skip extra layout
        // work.
        placebycategoryItemRecycler.setHasFixedSize(true);
        placebycategoryItemRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        linMostPopular=(LinearLayout) viewGroup.findViewById(R.id.linMostPopular);
        linAtoZ=(LinearLayout) viewGroup.findViewById(R.id.linAtoZ);
        rippleSearchByKeyword= (RelativeLayout) viewGroup.findViewById(R.id.rippleSearchByKeyword);
        rippleSearchByCity= (RelativeLayout) viewGroup.findViewById(R.id.rippleSearchByCity);
        rippleSearchNearMe= (RelativeLayout) viewGroup.findViewById(R.id.rippleSearchNearMe);
        mObservableScrollView = (ObservableScrollView) viewGroup.findViewById(R.id.scroll_view);
        // Registers this fragment so scrolling calls onScrollChanged.
        mObservableScrollView.setCallbacks(this);
        relGlobalLayout= (RelativeLayout) viewGroup.findViewById(R.id.relGlobalLayout);
        // Placeholder whose top edge marks where the floating header rests before it pins to the
        // top.
        mPlaceholderView = viewGroup.findViewById(R.id.placeholder);
    }



    /**
     * Rebuilds rowListItem from the response and always ends by showing it in the A-to-Z tab, even
     * for a null or empty array.
     */
    public void setResponseFromService(JSONArray responseData)
    {
        rowListItem=new ArrayList<>();
        if(responseData!=null)
        {
            try {
                // An Exception from one bad element ends the loop; items parsed before it stay in
                // the list and are still shown.
                try{
                    if(responseData.length()>0) {
                        for (int i = 0; i < responseData.length(); i++) {
                            PlaceItem item = new PlaceItem(responseData.optJSONObject(i).toString());
                            rowListItem.add(item);
                        }

                    }

                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            } catch (Throwable t) {
                // still show what was loaded before rethrowing
                atozTab();
                throw t;
            }
        }
        atozTab();

    }


    /**
     * Spherical law of cosines: the central angle in degrees times 60 gives nautical miles, and
     * times 1.1515 gives statute miles. Example: two points on the equator one degree of longitude
     * apart give acos(cos 1°) = 1°, then 1 × 60 × 1.1515 ≈ 69.09 miles.
     */
    private double getDistanceTwoPlaces(double latdes,double lngdes,double latsorc,double lngsorc)
    {
        double theta = lngdes - lngsorc;
        // Inputs are in degrees and are converted to radians because Math.sin and Math.cos take
        // radians.
        double dist = Math.sin(deg2rad(latdes)) * Math.sin(deg2rad(latsorc)) + Math.cos(deg2rad(latdes)) * Math.cos(deg2rad(latsorc)) * Math.cos(deg2rad(theta));
        dist = Math.acos(dist);
        dist = rad2deg(dist);
        dist = dist * 60 * 1.1515;
        return dist;
    }

    /**
     * Degrees to radians, for example 180 becomes π.
     */
    private double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }
    /*This function converts radians to decimal degrees*/
    private double rad2deg(double rad) {
        return (rad * 180 / Math.PI);
    }


    /**
     * Registers this fragment for both connection callbacks and for failures; the client does
     * nothing until connect is called in onStart.
     */
    synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity()).addConnectionCallbacks(this).addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // High-accuracy updates every 100 ms; the same request object is reused later in
        // onRequestPermissionsResult and onActivityResult.
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(100);

        // Without either location permission the method returns, so no updates are requested and
        // the stored location is not refreshed.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        }
        // Updates are delivered to the host activity as listener, not to this fragment.
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, (FaithAppMainActivity) getActivity());
        // The last known fix can be null, for example right after the device boots; readers of
        // PrefUtils.mLastLocation test for that.
        PrefUtils.mLastLocation= LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onLocationChanged(Location location) {
        // Stores each fix in the shared static so the search dialog can read it.
        PrefUtils.mLastLocation=location;
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Replaces the client with a fresh one, which is connected the next time onStart runs.
        buildGoogleApiClient();
    }

    /**
     * Builds the result list, keeps only items whose promo flag is "1" when isPromoOnly is set,
     * and publishes it to both result activities through their static fields. The list screen
     * opens when isListResult is true and the list has results, the map screen opens when
     * it is false, and an empty list shows "No Result".
     */
    public void setSearchResponse(JSONArray responseData,boolean isListResult,boolean isLoadPicture,boolean isPromoOnly)
    {
        try
        {
            ArrayList<PlaceItem>placeItemsSearch=new ArrayList<>();
            if(responseData!=null&&responseData.length()>0){
                for(int i=0;i<responseData.length();i++)
                {
                    PlaceItem item=new PlaceItem(responseData.optJSONObject(i).toString());
                    if(isPromoOnly)
                    {

                        // A null promo value throws here; the catch below prints it, and no screen
                        // opens.
                        if(item.getIs_promo().equals("1"))
                        placeItemsSearch.add(item);
                    }
                    else
                        placeItemsSearch.add(item);
                }
                // Both screens share the same list instance, so each can read it after it starts
                // without any intent extras.
                SearchResultActivity.placeItems=placeItemsSearch;
                SearchMapResultActivity.itemPlaces=placeItemsSearch;
                if(isListResult&&placeItemsSearch.size()>0)
                {
                    Intent searchResultIntent=new Intent(getActivity(),SearchResultActivity.class);
                    searchResultIntent.putExtra("isLoadPicture",isLoadPicture);
                    startActivity(searchResultIntent);
                }
                else {
                    if(placeItemsSearch.size()>0) {
                        Intent mapResultIntent = new Intent(getActivity(), SearchMapResultActivity.class);
                        startActivity(mapResultIntent);
                    }else
                        PrefUtils.showAlertDialog(getActivity(),"No Result",getString(R.string.no_place_founr));
                }

            }else
                PrefUtils.showAlertDialog(getActivity(),"No Result",getString(R.string.no_place_founr));

        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds one dialog for all three modes; searchType selects the visible input rows and the
     * buttons. Each button sends five parameters in a fixed order (keywords, city_id, lat, lng,
     * sub_category) and leaves unused ones empty.
     */
    public void showAlertForSearch(String title,String message,final int searchType)
    {
        AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        View viewGroup=LayoutInflater.from(getActivity()).inflate(R.layout.search_alert_dialog,null);
        final EditText edtSearchKeyword=(EditText)viewGroup.findViewById(R.id.edtSearchKeyword);
        final LinearLayout linSearchByCity=(LinearLayout)viewGroup.findViewById(R.id.linSearchByCity);
        final AutoCompleteTextView autoCompleteCity=(AutoCompleteTextView)viewGroup.findViewById(R.id.autoCompleteCity);
        LinearLayout linSearchNearMe=(LinearLayout)viewGroup.findViewById(R.id.linSearchNearMe);
        TextView txtSelectedCategory=(TextView)viewGroup.findViewById(R.id.txtSelectedCategory);
        final CheckBox chkIsLoadPicture=(CheckBox)viewGroup.findViewById(R.id.chkIsLoadPicture);

        final CheckBox chkPromoOnly=(CheckBox)viewGroup.findViewById(R.id.chkPromoOnly);

        // Passing -1 as the last argument; the adapter's own code decides what that means.
        final AutoCompleteCityAdapter autoCompleteCityAdapter=new AutoCompleteCityAdapter(getActivity(),R.layout.list_autosearch_add,-1);
        autoCompleteCity.setAdapter(autoCompleteCityAdapter);

        if(searchType==0)
        {
            linSearchByCity.setVisibility(View.GONE);
            linSearchNearMe.setVisibility(View.GONE);
        }
        else if(searchType==1)
        {
            linSearchByCity.setVisibility(View.VISIBLE);
            linSearchNearMe.setVisibility(View.GONE);
        }else if(searchType==2)
        {
            linSearchByCity.setVisibility(View.GONE);
            linSearchNearMe.setVisibility(View.VISIBLE);
        }
        autoCompleteCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Stores the id of the suggestion that was tapped; typing a city without picking
                // one leaves the previous value, which starts at 0.
                selectedCityID=autoCompleteCityAdapter.getCityItem(i).getCity_id();
            }
        });
        builder.setView(viewGroup);
        // Empty listeners only make the buttons appear; the real handlers are attached after
        // show() so that a failed check can keep the dialog open.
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
        // Only city and near-me searches offer a map view, so only they get the "Map Results"
        // button.
        if(searchType==1||searchType==2)
        {
            builder.setNegativeButton("Map Results", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        }


        linSearchNearMe.setVisibility(View.GONE);
        final AlertDialog dialog=builder.create();

        // The dialog has to be shown before getButton returns buttons that can be given listeners.
        dialog.show();
        // List search: the third SearchPlaceTask argument is true here and false on the map
        // button.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<Pair<String,String>>pairs=new ArrayList<>();
                if(searchType==0)
                {


                    pairs.add(new Pair("keywords", edtSearchKeyword.getText().toString().trim()));
                    pairs.add(new Pair("city_id", ""));
                    pairs.add(new Pair("lat",""));
                    pairs.add(new Pair("lng", ""));
                    // subCategoryItem must be non-null here; it is dereferenced for every search mode.
                    pairs.add(new Pair("sub_category", String.valueOf(subCategoryItem.getSubcat_id())));
                    if(checkConnection())
                    {
                        new SearchPlaceTask(getActivity(),pairs,true,chkIsLoadPicture.isChecked(),chkPromoOnly.isChecked()).execute();
                    }
                    dialog.dismiss();
                }else if(searchType==1)
                {
                    pairs.add(new Pair("keywords", edtSearchKeyword.getText().toString().trim()));
                    pairs.add(new Pair("city_id", String.valueOf(selectedCityID)));
                    pairs.add(new Pair("lat",""));
                    pairs.add(new Pair("lng", ""));
                    pairs.add(new Pair("sub_category", String.valueOf(subCategoryItem.getSubcat_id())));
                    // With no city chosen the error is shown on the field and the dialog stays
                    // open.
                    if(selectedCityID==0)
                    {
                        autoCompleteCity.setError("Choose City");
                    }else {
                        if (checkConnection()) {
                            new SearchPlaceTask(getActivity(), pairs,true,chkIsLoadPicture.isChecked(),chkPromoOnly.isChecked()).execute();
                        }
                        dialog.dismiss();
                    }
                }
                else if(searchType==2)
                {

                    // The settings check runs asynchronously; its callback can refresh the stored
                    // fix, but the code below reads whatever location is already stored at this
                    // moment.
                    mLocationRequest = LocationRequest.create();
                    mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    mLocationRequest.setInterval(100);
                    LocationSettingsRequest.Builder builderLocation = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
                    PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builderLocation.build());
                    result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                        @Override
                        public void onResult(LocationSettingsResult result) {
                            final Status status = result.getStatus();
                            final LocationSettingsStates state = result.getLocationSettingsStates();
                            switch (status.getStatusCode()) {
                                case LocationSettingsStatusCodes.SUCCESS:
                                    // Settings are satisfied, so with the permission updates are
                                    // requested and the last fix is fetched; without it, on API 23
                                    // and above, the permission is asked for.
                                    if (PermissionUtils.isLocationPermissionGranted(getActivity()))
                                        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, (FaithAppMainActivity) getActivity());
                                    if(Build.VERSION.SDK_INT>=23)
                                    {
                                        if(PermissionUtils.isLocationPermissionGranted(getActivity())) {
                                            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                                 return;
                                            }
                                            PrefUtils.mLastLocation=LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

                                        }else
                                            PermissionUtils.requestPermissions(DomesticByCategoryFragment.this,1001,Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION);

                                    }else
                                    PrefUtils.mLastLocation=LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

                                    break;
                                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                    // Location settings are not satisfied. But could be fixed by showing the user
                                    // a dialog.
                                    try {
                                        // Show the dialog by calling startResolutionForResult(),
                                        // and check the result in onActivityResult().
                                        status.startResolutionForResult(
                                                getActivity(), REQUEST_CHECK_SETTINGS);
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
                    // With no stored fix nothing is sent and the dialog stays open, so a second
                    // tap can use a fix that arrived in the meantime.
                    if(PrefUtils.mLastLocation!=null) {
                        pairs.add(new Pair("keywords", edtSearchKeyword.getText().toString().trim()));
                        pairs.add(new Pair("city_id",""));
                        pairs.add(new Pair("lat", String.valueOf(PrefUtils.mLastLocation.getLatitude())));
                        pairs.add(new Pair("lng", String.valueOf(PrefUtils.mLastLocation.getLongitude())));

                        pairs.add(new Pair("sub_category", String.valueOf(subCategoryItem.getSubcat_id())));
                        if(checkConnection())
                        {
                            new SearchPlaceTask(getActivity(),pairs,true,chkIsLoadPicture.isChecked(),chkPromoOnly.isChecked()).execute();
                        }
                        dialog.dismiss();
                    }

                }
            }
        });
            // Map search: same checks as the list button, but SearchPlaceTask receives false,
            // which routes results to the map screen in setSearchResponse.
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Pair<String,String>>pairs=new ArrayList<>();
                if(searchType==1)
                {
                    pairs.add(new Pair("keywords", edtSearchKeyword.getText().toString().trim()));
                    pairs.add(new Pair("city_id", String.valueOf(selectedCityID)));
                    pairs.add(new Pair("lat", ""));
                    pairs.add(new Pair("lng", ""));

                    pairs.add(new Pair("sub_category", String.valueOf(subCategoryItem.getSubcat_id())));
                    // Same city check as the list button; an error keeps the dialog open.
                    if (selectedCityID == 0) {
                        autoCompleteCity.setError("Choose City");
                    } else {
                        if (checkConnection()) {
                            new SearchPlaceTask(getActivity(), pairs,false,chkIsLoadPicture.isChecked(),chkPromoOnly.isChecked()).execute();
                        }
                        dialog.dismiss();
                    }
                }else if(searchType==2)
                {

                    // Same asynchronous settings check as the list button; the search below uses
                    // the location stored before this check completes.
                    mLocationRequest = LocationRequest.create();
                    mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    mLocationRequest.setInterval(100);
                    LocationSettingsRequest.Builder builderLocation = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
                    PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builderLocation.build());
                    result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                        @Override
                        public void onResult(LocationSettingsResult result) {
                            final Status status = result.getStatus();
                            final LocationSettingsStates state = result.getLocationSettingsStates();
                            switch (status.getStatusCode()) {
                                case LocationSettingsStatusCodes.SUCCESS:
                                    if (PermissionUtils.isLocationPermissionGranted(getActivity()))
                                        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, (FaithAppMainActivity) getActivity());
                                    if(Build.VERSION.SDK_INT>=23)
                                    {
                                        if(PermissionUtils.isLocationPermissionGranted(getActivity())) {
                                            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                                return;
                                            }
                                            PrefUtils.mLastLocation=LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

                                        }else
                                            PermissionUtils.requestPermissions(DomesticByCategoryFragment.this,1001,Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION);

                                    }else
                                        PrefUtils.mLastLocation=LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

                                    break;
                                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                    // Location settings are not satisfied. But could be fixed by showing the user
                                    // a dialog.
                                    try {
                                        // Show the dialog by calling startResolutionForResult(),
                                        // and check the result in onActivityResult().
                                        status.startResolutionForResult(
                                                getActivity(), REQUEST_CHECK_SETTINGS);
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
                    if(PrefUtils.mLastLocation!=null) {
                        pairs.add(new Pair("keywords", edtSearchKeyword.getText().toString().trim()));
                        pairs.add(new Pair("city_id",""));
                        pairs.add(new Pair("lat", String.valueOf(PrefUtils.mLastLocation.getLatitude())));
                        pairs.add(new Pair("lng", String.valueOf(PrefUtils.mLastLocation.getLongitude())));

                        pairs.add(new Pair("sub_category", String.valueOf(subCategoryItem.getSubcat_id())));
                        if(checkConnection())
                        {
                            new SearchPlaceTask(getActivity(),pairs,false,chkIsLoadPicture.isChecked(),chkPromoOnly.isChecked()).execute();
                        }
                        dialog.dismiss();
                        }else        Toast.makeText(getActivity(),"Please select at least one category",Toast.LENGTH_LONG).show();
                }
            }
        });

    }



    /**
     * Spinner adapter over a fixed list of cities that shows each city name in a single TextView.
     */
    class CityAdapter extends ArrayAdapter<CityItem>

    {
        List<CityItem>cityItems;

        public CityAdapter(Context context, int resource, List<CityItem> objects) {
            super(context, resource, objects);
            cityItems=objects;
        }

        @Override
        public int getCount() {
            // The count comes from the list held here, which is the same list passed to the
            // superclass.
            return cityItems.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a fresh row on every call rather than reusing convertView.
            View rowView=LayoutInflater.from(getActivity()).inflate(R.layout.spinner_textview,null);
            TextView txtItemText=(TextView)rowView.findViewById(R.id.txtItemText);
            txtItemText.setText(cityItems.get(position).getCity_name());
            return rowView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // The dropdown rows use the same layout as the closed spinner.
            return  getView(position,convertView,parent);
        }

        @Override
        public CityItem getItem(int position) {
            return cityItems.get(position);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Handles only request 1001; only the first grant result decides, so the fine-location
        // answer controls the outcome.
        boolean isPermissionGranted=requestCode==1001;
        switch (requestCode)
        {
            case 1001:
                isPermissionGranted=grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED;
                if(isPermissionGranted)
                {
                    // The permission is checked again before the location calls, which need a
                    // granted permission.
                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    // Reuses mLocationRequest from onConnected or the dialog; if neither ran it is
                    // still null.
                    LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, (FaithAppMainActivity)getActivity());
                    PrefUtils.mLastLocation=LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                }

                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        // Connecting here triggers onConnected, or onConnectionFailed on failure.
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
        // Disconnects only a connected client, so calling this after a failed or pending
        // connection does nothing.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Result of the location settings dialog started with REQUEST_CHECK_SETTINGS; a cancel
            // leaves location unchanged.
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // With settings now enabled, the same steps as the SUCCESS case run: start
                        // updates and read the fix, or request permission.
                        if (PermissionUtils.isLocationPermissionGranted(getActivity()))
                            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, (FaithAppMainActivity)getActivity());
                        if(Build.VERSION.SDK_INT>=23)
                        {
                            if(PermissionUtils.isLocationPermissionGranted(getActivity())) {
                                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                    return;
                                }
                                PrefUtils.mLastLocation=LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                            }else
                                PermissionUtils.requestPermissions(this,1001,Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION);
                        }else
                            PrefUtils.mLastLocation=LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                        break;
                    case Activity.RESULT_CANCELED:
                        break;
                }
                break;
        }
    }

    @Override
    public void onScrollChanged() {
        // Keeps the header at the placeholder until it would scroll off, then pins it at the top.
        // Example: placeholder top 300 and scrollY 120 gives 180; scrollY 400 gives max(0, -100) =
        // 0.
        relGlobalLayout.setTranslationY(Math.max(0, mPlaceholderView.getTop() -
                mObservableScrollView.getScrollY()));
    }

    /**
     * Sorts by most_populars as integers in descending order. Example: o1 = "5", o2 = "3" returns
     * -1, so o1 comes first; equal values return 0.
     */
    public class CustomComparator implements Comparator<PlaceItem> {
        @Override
        public int compare(PlaceItem o1, PlaceItem o2) {
            // A null or non-numeric value throws NumberFormatException and aborts the sort.
            int x = Integer.parseInt(o1.getMost_populars());
            int y = Integer.parseInt(o2.getMost_populars());
            if (y == x)
                return 0;
            if (y < x)
                return -1;
            return 1;

        }

    }


}
