/*
 * Builds the home screen: a two-column grid of main categories plus tiles that open news, reading,
 * video, publishing and search screens. onCreateView wires the views and starts
 * GetMainCategoryTask. Its results arrive through setResponseFromService, which fills the shared
 * PrefUtils.MAINCATEGORY list, seeds the stored nearby categories and installs a
 * CategoryRecyclerAdapter; the two tabs then re-sort that list. Search tiles open
 * showAlertForSearch, whose dialog collects keywords, categories, city or district and, for nearby
 * search, the device location, then starts MainSearchPlaceTask; setSearchResponse turns returned
 * places into a list or map screen. A GoogleApiClient built on view creation and connected from
 * onStart to onStop keeps PrefUtils.mLastLocation filled, while mainIdInteger, selectedCityID and districtID
 * carry dialog choices between listeners.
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.faithappsrilanka.apicall.GetMainCategoryTask;
import com.app.faithappsrilanka.apicall.MainSearchPlaceTask;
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
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every tile registered in setListenerToView and as the connection
 * callback and failure listener for mGoogleApiClient; onLocationChanged stores any fix it receives
 * in PrefUtils.mLastLocation.
 */
public class HomeFragment extends Fragment implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Tab headers; mostPopularTab and atozTab swap their backgrounds so the selected tab shows the
     * green drawable and the other the black one.
     */
    LinearLayout linMostPopular, linAtoZ;
    //recycle_component
    RecyclerView categoryItemRecycler;
    /**
     * Adapter currently shown by categoryItemRecycler, wrapped in the alpha and scale animation
     * adapters. It stays null until setResponseFromService runs and is replaced on every tab
     * switch, so setTextChangeQuery and the item click listener always act on the latest one.
     */
    CategoryRecyclerAdapter rcAdapter;
    /**
     * Two-column grid for the category recycler; created in onCreateView before initializeView,
     * which sets it on the recycler.
     */
    private GridLayoutManager lLayout;
    /**
     * Clickable tiles, each routed to onClick by its view id.
     */
    RelativeLayout rippleSearchByKeyword, rippleSearchByCity, rippleSearchNearMe, rippleHabemusNew,
            rippleShepherdNews, rippleVideoNews, ripplePowerNew, rippleChruchArroundNews,
            rippleFaithNews, rippleBookRead, rippleNewsPaperRead, rippleVideoButton;


    /**
     * Built in onCreateView and rebuilt in onConnectionFailed; connected in onStart and
     * disconnected in onStop and onDestroy. Every location call in this class goes through it, so it must be
     * connected before they can succeed.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Replaced by onConnected and by each nearby-search button press; onActivityResult and
     * onRequestPermissionsResult reuse whichever request was set last.
     */
    private LocationRequest mLocationRequest;
    /**
     * City and district ids picked in the search dialog's autocomplete fields, kept as strings.
     * showAlertForSearch resets both to an empty string each time it opens, and the city search
     * treats an empty selectedCityID as no city chosen.
     */
    String selectedCityID, districtID;

    /**
     * Request code passed to startResolutionForResult for the location-settings prompt and matched
     * in onActivityResult.
     */
    protected static final int REQUEST_CHECK_SETTINGS = 1;
    /**
     * Database helper that holds the user's chosen nearby categories, read when seeding and when
     * preselecting nearby search.
     */
    DatabaseHelper helperDb;
    /**
     * Main category ids picked for the current search. Filled by the nearby preselection in
     * showAlertForSearch and by the Done button of showMainCategoryDialog; read by the search
     * buttons when the main adapter has no selection, and by SelectSubCategoryKeyWordAdapter to
     * find matching subcategories.
     */
    ArrayList<Integer> mainIdInteger = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout parameters from the XML are not
        // resolved against the container.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.home_fragment, null);
        // The layout manager must exist before initializeView sets it on the recycler.
        lLayout = new GridLayoutManager(getActivity(), 2);
        // Only builds the client here; onStart connects it after this method returns.
        buildGoogleApiClient();


        ((FaithAppMainActivity) getActivity()).setToolbarTitle("Home");
        // The floating search button is a static field on the activity; it is hidden here and
        // shown again only when the publish screen is opened from onClick.
        FaithAppMainActivity.fab_search.setVisibility(View.GONE);
        helperDb = new DatabaseHelper(getActivity());

        // initializeView must run before setListenerToView, because the latter attaches listeners
        // to the views the former looks up.
        initializeView(view);
        setListenerToView();

        // Main categories load only when online; offline, checkConnection shows its snackbar and
        // the grid has no adapter until a later call installs one.
        if (checkConnection()) {
            try {
                new GetMainCategoryTask(getActivity()).execute();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // Tapping a category opens SubCategoryFragment in the main frame (ClassifiedFragment or
        // DomesticHelpFragment for those two categories), passing the tapped CategoryItem as a
        // serializable argument. The position indexes rcAdapter's current,
        // possibly filtered list, so the item matches what the user sees.
        categoryItemRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), categoryItemRecycler, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                int id = rcAdapter.getItem(position).getMaincat_id();
                Fragment fragment = id == PrefUtils.CLASSIFIED_ID ? new ClassifiedFragment()
                        : id == PrefUtils.DOMESTIC_ID ? new DomesticHelpFragment() : new SubCategoryFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("main_cat_id", rcAdapter.getItem(position));
                fragment.setArguments(bundle);
                getFragmentManager().beginTransaction().replace(R.id.mainActivityframelayout, fragment).commit();
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

        // Tab clicks rebuild the grid's adapter; see mostPopularTab and atozTab.
        linMostPopular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mostPopularTab();
            }
        });
        linAtoZ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                atozTab();
            }
        });
        return view;
    }

    /**
     * Handles the answer to the location-settings prompt raised with REQUEST_CHECK_SETTINGS. On
     * RESULT_OK, where runtime permissions apply (API 23 and up), it either starts location updates
     * and reads the last known location or asks for both location permissions under request code
     * 1001, answered in onRequestPermissionsResult; below API 23 it does the former. Cancel and
     * other result codes do nothing, so PrefUtils.mLastLocation keeps its previous value.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS:

                switch (resultCode) {
                    case Activity.RESULT_OK: {
                        // Updates are delivered to the hosting activity, cast to
                        // FaithAppMainActivity, rather than to this fragment.
                        if (PermissionUtils.isLocationPermissionGranted(getActivity()))
                            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, (FaithAppMainActivity) getActivity());

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (PermissionUtils.isLocationPermissionGranted(getActivity())) {


                                // Repeats the platform check so the location call below is reached
                                // only with fine or coarse permission granted; with neither, the
                                // method returns without storing a location.
                                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                    return;
                                }
                                // getLastLocation can return null when no fix is available yet;
                                // nearby search then sends nothing until a location is stored.
                                PrefUtils.mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

                            } else {
                                PermissionUtils.requestPermissions(this, 1001, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

                            }
                        } else {
                            // Below API 23 permissions are granted at install, so the last
                            // location is read directly.
                            PrefUtils.mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

                        }


                        break;
                    }
                    case Activity.RESULT_CANCELED: {
                        break;
                    }
                    default: {
                        break;
                    }
                }


                break;
        }



    }

    /**
     * Routes all tile clicks to onClick, which switches on the view id.
     */
    private void setListenerToView() {

        rippleSearchByKeyword.setOnClickListener(this);
        rippleSearchByCity.setOnClickListener(this);
        rippleSearchNearMe.setOnClickListener(this);
        rippleHabemusNew.setOnClickListener(this);
        rippleShepherdNews.setOnClickListener(this);
        rippleVideoNews.setOnClickListener(this);
        ripplePowerNew.setOnClickListener(this);
        rippleChruchArroundNews.setOnClickListener(this);
        rippleFaithNews.setOnClickListener(this);
        rippleBookRead.setOnClickListener(this);
        rippleNewsPaperRead.setOnClickListener(this);
        rippleVideoButton.setOnClickListener(this);


    }

    /**
     * Looks up all tiles and the category recycler, then fills the tile icons. When the app-image
     * list in PrefUtils already holds entries, the icons load at once; otherwise
     * GetTempSplashImageTask fetches the app settings first and loads them when it finishes.
     */
    private void initializeView(View view) {

        linMostPopular = (LinearLayout) view.findViewById(R.id.linMostPopular);
        linAtoZ = (LinearLayout) view.findViewById(R.id.linAtoZ);

        categoryItemRecycler = (RecyclerView) view.findViewById(R.id.categoryItemRecycler);
        // setHasFixedSize tells RecyclerView that content changes do not alter its own size, and
        // nested scrolling is turned off so the grid does not run its own nested scroll.
        categoryItemRecycler.setHasFixedSize(true);
        categoryItemRecycler.setLayoutManager(lLayout);
        categoryItemRecycler.setNestedScrollingEnabled(false);
        rippleSearchByKeyword = (RelativeLayout) view.findViewById(R.id.rippleSearchByKeyword);
        rippleSearchByCity = (RelativeLayout) view.findViewById(R.id.rippleSearchByCity);
        rippleSearchNearMe = (RelativeLayout) view.findViewById(R.id.rippleSearchNearMe);
        rippleHabemusNew = (RelativeLayout) view.findViewById(R.id.rippleHabemusNew);
        rippleShepherdNews = (RelativeLayout) view.findViewById(R.id.rippleShepherdNews);
        rippleVideoNews = (RelativeLayout) view.findViewById(R.id.rippleVideoNews);
        ripplePowerNew = (RelativeLayout) view.findViewById(R.id.ripplePowerNew);
        rippleChruchArroundNews = (RelativeLayout) view.findViewById(R.id.rippleChruchArroundNews);
        rippleFaithNews = (RelativeLayout) view.findViewById(R.id.rippleFaithNews);
        rippleBookRead = (RelativeLayout) view.findViewById(R.id.rippleBookRead);
        rippleNewsPaperRead = (RelativeLayout) view.findViewById(R.id.rippleNewsPaperRead);
        rippleVideoButton = (RelativeLayout) view.findViewById(R.id.rippleVideoButton);

        if (PrefUtils.APP_IMAGES.size() > 0) {
            loadSearchIconImage(view);

        } else {
            new GetTempSplashImageTask(view).execute();
        }


    }

    /**
     * Looks up each tile's icon URL by its image name in PrefUtils and loads it into the matching
     * ImageView with Picasso. All twelve lookups run before any load, so if any lookup throws, the
     * empty catch swallows it and no icon is loaded at all. The "Post Ads Icon" goes to the city
     * tile because that tile opens the publish screen in onClick.
     */
    void loadSearchIconImage(View view) {
        try {

            String searchByKeywordIcon = PrefUtils.getImageItem("Keyword Search Icon").getSplash_icons();
            String searchPostAds = PrefUtils.getImageItem("Post Ads Icon").getSplash_icons();
            String searchNearMe = PrefUtils.getImageItem("Nearby Search Icon").getSplash_icons();
            String churchAroundNewsIcon = PrefUtils.getImageItem("Church Around").getSplash_icons();
            String habemusNewsIcon = PrefUtils.getImageItem("Habemus Papam").getSplash_icons();
            String shepherdVoiceNewsIcon = PrefUtils.getImageItem("Shepherd Voice").getSplash_icons();
            String faithAnimationIcon = PrefUtils.getImageItem("Faith Animation").getSplash_icons();

            String powerHouseIcon = PrefUtils.getImageItem("Power House").getSplash_icons();
            String videoIcon = PrefUtils.getImageItem("Video Link").getSplash_icons();
            String bookIcon = PrefUtils.getImageItem("Book Read").getSplash_icons();
            String newspaperIcon = PrefUtils.getImageItem("News Paper Read").getSplash_icons();
            String gospelMovieIcon = PrefUtils.getImageItem("Faith Movie").getSplash_icons();


            // Picasso loads asynchronously, so these calls return at once and each image appears
            // when its download completes.
            Picasso.with(getActivity()).load(searchByKeywordIcon).into((ImageView) view.findViewById(R.id.imgSearchKeywordIcon));
            Picasso.with(getActivity()).load(searchPostAds).into((ImageView) view.findViewById(R.id.imgSearchCityIcon));
            Picasso.with(getActivity()).load(searchNearMe).into((ImageView) view.findViewById(R.id.imgSearchNearByIcon));
            Picasso.with(getActivity()).load(churchAroundNewsIcon).into((ImageView) view.findViewById(R.id.imgChurchAroundNews));
            Picasso.with(getActivity()).load(habemusNewsIcon).into((ImageView) view.findViewById(R.id.imgHabemusNew));

            Picasso.with(getActivity()).load(shepherdVoiceNewsIcon).into((ImageView) view.findViewById(R.id.imgShepherdNews));
            Picasso.with(getActivity()).load(faithAnimationIcon).into((ImageView) view.findViewById(R.id.imgFaithNews));
            Picasso.with(getActivity()).load(powerHouseIcon).into((ImageView) view.findViewById(R.id.imgPowerNew));
            Picasso.with(getActivity()).load(videoIcon).into((ImageView) view.findViewById(R.id.imgVideoNews));
            Picasso.with(getActivity()).load(bookIcon).into((ImageView) view.findViewById(R.id.imgBookRead));

            Picasso.with(getActivity()).load(newspaperIcon).into((ImageView) view.findViewById(R.id.imgNewsPaperRead));
            Picasso.with(getActivity()).load(gospelMovieIcon).into((ImageView) view.findViewById(R.id.imgVideoButton));


        } catch (Exception e) {
        }
    }

    /**
     * Forwards search text typed elsewhere to the category adapter's filter; ignored until
     * rcAdapter exists.
     */
    public void setTextChangeQuery(String query) {

        System.out.println("Text Change ..." + query);
        if (rcAdapter != null)
            rcAdapter.filter(query);

    }

    /**
     * Receives the main-category JSON array, rebuilds PrefUtils.MAINCATEGORY from it, records in
     * PrefUtils the ids of the categories named Promos, Classifieds, Events and Domestic Help, and
     * sorts the list by name. A null or empty array leaves the previous list untouched. The
     * finally block installs a new adapter over PrefUtils.MAINCATEGORY in every case, even when
     * parsing fails part way, so the grid shows whatever the shared list holds.
     */
    public void setResponseFromService(JSONArray jSONArray) {

        try {

            if (jSONArray != null && jSONArray.length() > 0) {
                // Clearing only after the non-empty check keeps the old categories when the
                // service returns nothing.
                PrefUtils.MAINCATEGORY.clear();
                for (int i = 0; i < jSONArray.length(); i++) {
                    JSONObject jObject = jSONArray.optJSONObject(i);
                    // Each element is turned back into a string because CategoryItem is built from
                    // JSON text. optJSONObject returns null for a non-object element, so toString
                    // then throws and the catch ends the loop with a partly filled list.
                    CategoryItem categoryItem = new CategoryItem(jObject.toString());
                    // Exact, case-sensitive name matches; a category whose name differs leaves the
                    // corresponding PrefUtils id at its prior value.
                    if (categoryItem.getCat_name().equals("Promos"))
                        PrefUtils.PROMOPLACE_ID = categoryItem.getMaincat_id();
                    if (categoryItem.getCat_name().equals("Classifieds"))
                        PrefUtils.CLASSIFIED_ID = categoryItem.getMaincat_id();
                    if (categoryItem.getCat_name().equals("Events"))
                        PrefUtils.EVENTS_ID = categoryItem.getMaincat_id();
                    if (categoryItem.getCat_name().equals("Domestic Help"))
                        PrefUtils.DOMESTIC_ID = categoryItem.getMaincat_id();


                    PrefUtils.MAINCATEGORY.add(categoryItem);
                }


                // String.compareTo is case-sensitive, so uppercase initials sort before lowercase
                // ones: "Zion" precedes "apple".
                Collections.sort(PrefUtils.MAINCATEGORY, new CustomMainCategoryComparator());
                // Seeds the stored nearby categories only when the database returns an empty list,
                // so a user's own choices are never overwritten; a null list from the helper also
                // skips seeding.
                if (helperDb.getSelectedNearbyUserCat() != null && helperDb.getSelectedNearbyUserCat().size() <= 0) {

                    List<CategoryItem> mostPopularCat = new ArrayList<>();
                    mostPopularCat.addAll(PrefUtils.MAINCATEGORY);
                    // Sorted by popularity, highest first, on a copy so the shared list keeps its
                    // name order.
                    Collections.sort(mostPopularCat, new CustomComparator());

                    // Takes at most ten: with 25 categories the loop stores the top 10 ids, with 7
                    // it stores all 7.
                    for (int i = 0; i < ((mostPopularCat.size() > 10) ? 10 : mostPopularCat.size()); i++) {
                        helperDb.addNearByInterestCat(mostPopularCat.get(i).getMaincat_id());
                    }


                }

            }


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The adapter keeps PrefUtils.MAINCATEGORY itself as its display list, so its filter
            // method rewrites the shared list in place.
            rcAdapter = new CategoryRecyclerAdapter(getActivity(), PrefUtils.MAINCATEGORY);
            AlphaInAnimationAdapter animationAdapter = new AlphaInAnimationAdapter(rcAdapter);
            ScaleInAnimationAdapter mScaleInAnimationAdapter = new ScaleInAnimationAdapter(animationAdapter);
            categoryItemRecycler.setAdapter(mScaleInAnimationAdapter);
        }


    }

    /**
     * Dispatches tile taps by view id. The keyword and near-me tiles open the search dialog with
     * types 0 and 2; the city tile opens PublishFragment for signed-in users; the news tiles open
     * NewsFragment with a title and a status argument; the book, newspaper and movie tiles open
     * their own fragments. Each screen replaces the content of mainActivityframelayout without
     * being added to the back stack.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.rippleSearchByKeyword:

                showAlertForSearch("Search", "Search Places by keyword or Unique id", 0);

                break;
            case R.id.rippleSearchByCity:
                // A user named exactly "Guest", in any letter case, gets an access-denied alert
                // and stays here; a null or empty name is let through to publishing.
                UserProf currentUser = PrefUtils.getCurrentUser(getActivity());


                if (currentUser.getName() != null && !currentUser.getName().equals("")) {
                    if (currentUser.getName().equalsIgnoreCase("Guest")) {

                        PrefUtils.showAlertDialog(getActivity(), "Access Denied", "You have to log in via User Name / Password or Facebook or Google+ or Twitter to Post Place");
                        break;

                    }
                }
                // Shows the floating button with an add icon for the publish screen, reversing the
                // hiding done in onCreateView.
                FaithAppMainActivity.fab_search.setVisibility(View.VISIBLE);
                FaithAppMainActivity.fab_search.setImageResource(R.drawable.ic_add_black_24dp);
                getFragmentManager().beginTransaction().replace(R.id.mainActivityframelayout, new PublishFragment()).commit();


                break;

            case R.id.rippleSearchNearMe:

                showAlertForSearch("Search", "Search Places Near Me", 2);
                break;

            case R.id.rippleHabemusNew:

                // Each NewsFragment gets a display title and a status value; the church-around
                // tile passes an empty status.
                NewsFragment habemusFragment = new NewsFragment();
                Bundle habemusBundle = new Bundle();
                habemusBundle.putString("title", "Habemus Papam");
                habemusBundle.putString("status", "pope");
                habemusFragment.setArguments(habemusBundle);
                getFragmentManager().beginTransaction().replace(R.id.mainActivityframelayout, habemusFragment).commit();
                break;

            case R.id.rippleShepherdNews:
                NewsFragment shepherdFragment = new NewsFragment();
                Bundle shepherdBundle = new Bundle();
                shepherdBundle.putString("title", "Shepherd's Voice");
                shepherdBundle.putString("status", "cardinal");
                shepherdFragment.setArguments(shepherdBundle);
                getFragmentManager().beginTransaction().replace(R.id.mainActivityframelayout, shepherdFragment).commit();
                break;
            case R.id.rippleVideoNews:
                // Opens the stream page in whatever app handles ACTION_VIEW for that address; with
                // no such app installed, startActivity throws ActivityNotFoundException.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.ustream.tv/channel/HEytk9TcmmN")));
                break;

            case R.id.ripplePowerNew:

                NewsFragment powerFragment = new NewsFragment();
                Bundle powerBundle = new Bundle();
                powerBundle.putString("title", "Power House");
                powerBundle.putString("status", "prayer");
                powerFragment.setArguments(powerBundle);
                getFragmentManager().beginTransaction().replace(R.id.mainActivityframelayout, powerFragment).commit();
                break;
            case R.id.rippleChruchArroundNews:
                NewsFragment churchAroundFragment = new NewsFragment();
                Bundle churchAroundBundle = new Bundle();
                churchAroundBundle.putString("title", "Church Around");
                churchAroundBundle.putString("status", "");
                churchAroundFragment.setArguments(churchAroundBundle);
                getFragmentManager().beginTransaction().replace(R.id.mainActivityframelayout, churchAroundFragment).commit();
                break;
            case R.id.rippleFaithNews:
                NewsFragment faithFragment = new NewsFragment();
                Bundle faithBundle = new Bundle();
                faithBundle.putString("title", "Faith Animation");
                faithBundle.putString("status", "animation");
                faithFragment.setArguments(faithBundle);
                getFragmentManager().beginTransaction().replace(R.id.mainActivityframelayout, faithFragment).commit();
                break;

            case R.id.rippleBookRead:
                BookReadFragment bookReadFragment = new BookReadFragment();
                getFragmentManager().beginTransaction().replace(R.id.mainActivityframelayout, bookReadFragment).commit();

                break;

            case R.id.rippleNewsPaperRead:
                NewsPaperReadFragment newsPaperReadFragment = new NewsPaperReadFragment();
                getFragmentManager().beginTransaction().replace(R.id.mainActivityframelayout, newsPaperReadFragment).commit();

                break;
            case R.id.rippleVideoButton:

                FaithMovieFragment faithMovieFragment = new FaithMovieFragment();
                getFragmentManager().beginTransaction().replace(R.id.mainActivityframelayout, faithMovieFragment).commit();

                break;


        }

    }

    /**
     * Fetches the app settings on a background thread when no app images are cached, stores the
     * returned images in PrefUtils.APP_IMAGES and then fills the tile icons of the view it was
     * given. responseStr carries the body from doInBackground to onPostExecute.
     */
    class GetTempSplashImageTask extends AsyncTask<String, String, String> {
        String responseStr;
        View view;

        public GetTempSplashImageTask(View view) {
            this.view = view;
        }

        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection connection = null;

            try {
                // The request is a POST with output disabled, so it carries no body or parameters.
                URL url = new URL("http://app-host.example/service/app_setting.php");
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(false);

                // Get Response
                InputStream is = (connection.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST) ? new BufferedInputStream(connection.getErrorStream()) : new BufferedInputStream(connection.getInputStream());
                // For status codes of 400 and above the error stream was chosen on the line
                // before, so an error body is read and later parsed like a normal response.
                BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                String line;
                StringBuffer response = new StringBuffer();
                while ((line = rd.readLine()) != null) {
                    response.append(line);
                    // Lines are rejoined with carriage returns, which JSON parsing treats as
                    // whitespace.
                    response.append('\r');
                }
                rd.close();
                responseStr = response.toString();

                Log.d("Splash data::::", responseStr);
                System.out.println("Splash data::::" + responseStr);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            // The body travels through the responseStr field, so the task's own result is always
            // null.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try {
                // If the request threw, responseStr is still null and this constructor throws; the
                // catches below absorb it and the icons stay unloaded.
                JSONObject jsonObject = new JSONObject(responseStr);
                System.out.println("REsponse on post" + responseStr);

                // Only a true status replaces the cached images; a false or missing status keeps
                // whatever APP_IMAGES held.
                if (jsonObject.optBoolean("status") == true) {
                    JSONArray imageArray = jsonObject.optJSONArray("data");
                    // Cleared before the array check, so a true status with no data leaves
                    // APP_IMAGES empty and the next initializeView fetches again.
                    PrefUtils.APP_IMAGES.clear();
                    if (imageArray != null && imageArray.length() > 0) {
                        for (int i = 0; i < imageArray.length(); i++) {
                            JSONObject jobject = imageArray.getJSONObject(i);
                            ImageItem mImageItem = new ImageItem(jobject.toString());

                            // The promo icon URL is also kept separately in PROMO_ICON_IMAGE,
                            // matched by name ignoring case.
                            if (mImageItem.getName().equalsIgnoreCase("Promo Icon")) {
                                PrefUtils.PROMO_ICON_IMAGE = mImageItem.getSplash_icons();
                            }


                            PrefUtils.APP_IMAGES.add(mImageItem);

                        }
                        // Icons load once, after every image is stored, because
                        // loadSearchIconImage looks each one up by name.
                        loadSearchIconImage(view);
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns the place array returned by a search into PlaceItem objects and opens a result screen.
     * With isPromoOnly, only items whose is_promo value is "1" are kept: five places of which two
     * are promos give a two-item list. isList picks SearchResultActivity, which also receives
     * isLoadPicture; otherwise SearchMapResultActivity opens. An empty array or an empty filtered
     * list shows the no-result alert instead.
     */
    public void setSearchResponse(JSONArray jsonArray, boolean isList, boolean isLoadPicture, boolean isPromoOnly) {

        try {
            ArrayList<PlaceItem> placeItemArrayList = new ArrayList<>();
            if (jsonArray != null && jsonArray.length() > 0) {

                for (int i = 0; i < jsonArray.length(); i++) {

                    // optJSONObject yields null for a non-object element; the exception from
                    // toString goes to the catch and no screen opens.
                    PlaceItem item = new PlaceItem(jsonArray.optJSONObject(i).toString());


                    if (isPromoOnly){
                        // Only the exact string "1" counts as a promo; any other flag value drops
                        // the item.
                        if (item.getIs_promo().equals("1"))
                            placeItemArrayList.add(item);


                    }else{
                        placeItemArrayList.add(item);

                    }

                }

                // Both result screens read the places from static fields, so the list is stored in
                // both before either activity starts; the two screens share the same list
                // instance.
                SearchResultActivity.placeItems = placeItemArrayList;
                SearchMapResultActivity.itemPlaces = placeItemArrayList;
                if (isList && placeItemArrayList.size() > 0) {
                    Intent intent = new Intent(getActivity(), SearchResultActivity.class);
                    intent.putExtra("isLoadPicture", isLoadPicture);
                    startActivity(intent);
                } else if (placeItemArrayList.size() > 0) {

                    startActivity(new Intent(getActivity(),SearchMapResultActivity.class));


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
     * Runs once mGoogleApiClient connects. It creates a high-accuracy request asking for updates
     * every 100 ms and, when either location permission is held, starts updates and stores the
     * last known location so nearby search has a starting fix. Without permission it returns
     * before any location call, and a fix arrives only through the flows in onActivityResult or
     * onRequestPermissionsResult.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(100);

        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        }
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, (FaithAppMainActivity) getActivity());
        PrefUtils.mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);


    }

    /**
     * No state is reset when the connection is suspended.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Keeps the shared last location current for the nearby search buttons.
     */
    @Override
    public void onLocationChanged(Location location) {
        PrefUtils.mLastLocation = location;


    }

    /**
     * Replaces the client with a fresh one but does not connect it; the next onStart connects it.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        buildGoogleApiClient();


    }

    /**
     * Synchronized on the fragment so concurrent calls cannot interleave the assignment. The
     * fragment receives connection callbacks and failures, and only the location services API is
     * added.
     */
    synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }


    /**
     * Holds the name and icon views of one grid cell, looked up once per inflated cell.
     */
    public class RecyclerViewHolders extends RecyclerView.ViewHolder {
        public TextView txtCategoryName;
        public ImageView category_image;

        public RecyclerViewHolders(View itemView) {
            super(itemView);
            txtCategoryName = (TextView) itemView.findViewById(R.id.txtCategoryName);
            category_image = (ImageView) itemView.findViewById(R.id.category_image);
        }
    }


    /**
     * Grid adapter over main categories. itemListAdapter is the caller's own list and is what is
     * displayed; itemList is a private copy made at construction and used as the unfiltered source
     * for filter. Filtering an adapter built from PrefUtils.MAINCATEGORY therefore changes that
     * shared list, while mostPopularTab passes a fresh list.
     */
    class CategoryRecyclerAdapter extends RecyclerView.Adapter<RecyclerViewHolders> {

        private List<CategoryItem> itemListAdapter;
        private List<CategoryItem> itemList;

        private Context context;

        public CategoryRecyclerAdapter(Context context, List<CategoryItem> itemList) {
            this.itemListAdapter = itemList;
            this.context = context;
            this.itemList = new ArrayList<>();
            this.itemList.addAll(itemList);
        }

        @Override
        public RecyclerViewHolders onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Inflated with a null parent, so the cell's root layout parameters from XML are
            // dropped and RecyclerView supplies its defaults.
            View layoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.grid_cat_item, null);
            return new RecyclerViewHolders(layoutView);
        }

        /**
         * Refills the displayed list from the private copy: an empty query restores everything,
         * otherwise only names containing the query, both lowercased in the default locale. For
         * example "EV" becomes "ev" and keeps "Events" but drops "Promos". A null query throws on
         * toLowerCase.
         */
        public void filter(String charText) {
            charText = charText.toLowerCase(Locale.getDefault());
            itemListAdapter.clear();
            if (charText.length() == 0) {
                itemListAdapter.addAll(itemList);
            } else {
                for (CategoryItem wp : itemList) {
                    if (wp.getCat_name().toLowerCase(Locale.getDefault()).contains(charText)) {
                        itemListAdapter.add(wp);
                    }
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Position indexes the displayed, possibly filtered list.
         */
        public CategoryItem getItem(int position) {
            return itemListAdapter.get(position);
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolders holder, int position) {


            holder.txtCategoryName.setText(itemListAdapter.get(position).getCat_name());
            // A missing or empty icon URL shows the bundled guest image instead of a network load;
            // fit() scales the image to the ImageView's measured size.
            if (itemListAdapter.get(position).getCat_icon() != null && !itemListAdapter.get(position).getCat_icon().equals("")) {
                // Success and error are both ignored, so a failed download leaves the view as it
                // was.
                Picasso.with(getContext()).load(itemListAdapter.get(position).getCat_icon()).fit().into(holder.category_image, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {

                    }
                });
            } else {
                Picasso.with(getContext()).load(R.drawable.user_guest).fit().into(holder.category_image);
            }
        }

        @Override
        public int getItemCount() {
            return this.itemListAdapter.size();
        }

    }

    /**
     * Highlights the popular tab and shows all categories ordered by popularity, highest first.
     * The list is copied from PrefUtils.MAINCATEGORY before sorting so the shared name order stays
     * intact, and the adapter gets its own list, so filtering in this tab leaves the shared list
     * alone.
     */
    void mostPopularTab() {
        linMostPopular.setBackgroundResource(R.drawable.button_green_select);
        linAtoZ.setBackgroundResource(R.drawable.button_black_default);
        List<CategoryItem> mostPopularCat = new ArrayList<>();
        mostPopularCat.addAll(PrefUtils.MAINCATEGORY);
        Collections.sort(mostPopularCat, new CustomComparator());
        List<CategoryItem> newItemList = new ArrayList<>();
        // Copies the sorted list element by element into a second list, which the adapter
        // displays.
        for (int i = 0; i < mostPopularCat.size(); i++) {
            newItemList.add(mostPopularCat.get(i));
        }

        rcAdapter = new CategoryRecyclerAdapter(getActivity(), newItemList);
        AlphaInAnimationAdapter animationAdapter = new AlphaInAnimationAdapter(rcAdapter);
        ScaleInAnimationAdapter mScaleInAnimationAdapter = new ScaleInAnimationAdapter(animationAdapter);
        categoryItemRecycler.setAdapter(mScaleInAnimationAdapter);


    }

    /**
     * Highlights the A-Z tab and shows PrefUtils.MAINCATEGORY directly, which
     * setResponseFromService keeps sorted by name. Since the adapter displays the shared list
     * itself, a filter applied in this tab trims that list.
     */
    void atozTab() {
        linMostPopular.setBackgroundResource(R.drawable.button_black_default);
        linAtoZ.setBackgroundResource(R.drawable.button_green_select);
        rcAdapter = new CategoryRecyclerAdapter(getActivity(), PrefUtils.MAINCATEGORY);
        AlphaInAnimationAdapter animationAdapter = new AlphaInAnimationAdapter(rcAdapter);
        ScaleInAnimationAdapter mScaleInAnimationAdapter = new ScaleInAnimationAdapter(animationAdapter);
        categoryItemRecycler.setAdapter(mScaleInAnimationAdapter);


    }

    /**
     * Orders categories by their most-popular count, highest first, parsing the counts as
     * integers. With counts 12 in o1 and 5 in o2, MostPopular2 < MostPopular1, so compare returns
     * -1 and the 12 sorts first. A count that is not an integer makes the sort throw
     * NumberFormatException.
     */
    public class CustomComparator implements Comparator<CategoryItem> {
        @Override
        public int compare(CategoryItem o1, CategoryItem o2) {
            int MostPopular1 = Integer.parseInt(o1.getMost_populars());
            int MostPopular2 = Integer.parseInt(o2.getMost_populars());
            if (MostPopular2 == MostPopular1)
                return 0;
            else if (MostPopular2 < MostPopular1)
                return -1;
            else
                return 1;
        }
    }

    /**
     * Alphabetical by name with String.compareTo, which is case-sensitive.
     */
    public class CustomMainCategoryComparator implements Comparator<CategoryItem> {
        @Override
        public int compare(CategoryItem o1, CategoryItem o2) {


            return o1.getCat_name().compareTo(o2.getCat_name());
        }
    }

    /**
     * Builds and shows the search dialog for one of three types: 0 keyword search, 1 city search,
     * 2 nearby search. It resets the shared selection state, lays out sections and buttons for the
     * type, wires the district and city autocompletes and the category pickers, and attaches list,
     * map and cancel handlers that assemble request parameters and start MainSearchPlaceTask. The
     * category adapters are created per dialog, so selections do not carry over between dialogs
     * except through the stored nearby categories.
     */
    public void showAlertForSearch(String titleToAlert, String message, int searchType) {
        // Clears choices left from an earlier dialog so they cannot leak into this search's
        // parameters.
        mainIdInteger.clear();
        selectedCityID = "";
        districtID = "";
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
        mBuilder.setTitle(titleToAlert);
        mBuilder.setMessage("");
        // Not cancellable by back or outside touch; only the Cancel button or a search that runs
        // closes it.
        mBuilder.setCancelable(false);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.main_search_alert_dialog, null);
        EditText edtSearchKeyword = (EditText) view.findViewById(R.id.edtSearchKeyword);
        LinearLayout linSearchByCity = (LinearLayout) view.findViewById(R.id.linSearchByCity);
        final AutoCompleteTextView autoCompleteCity = (AutoCompleteTextView) view.findViewById(R.id.autoCompleteCity);


        final AutoCompleteTextView autoCompleteDistrict = (AutoCompleteTextView) view.findViewById(R.id.autoCompleteDistirc);

        LinearLayout linSearchNearMe = (LinearLayout) view.findViewById(R.id.linSearchNearMe);
        final TextView txtSelectedCategory = (TextView) view.findViewById(R.id.txtSelectedCategory);
        final TextView txtSelectedSubCategory = (TextView) view.findViewById(R.id.txtSelectedSubCategory);
        Button btnListResult = (Button) view.findViewById(R.id.btnListResult);
        Button btnMapResult = (Button) view.findViewById(R.id.btnMapResult);
        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
        // Adapters are typed as SelectableAdapter and cast back to their concrete classes wherever
        // items or selected positions are read.
        final SelectableAdapter mainCategoryAdapter = new SelectMainCategoryAdapter(getActivity());
        final SelectableAdapter subCategoryAdapter = new SelectSubCategoryKeyWordAdapter();

        final CheckBox chkIsLoadPicture = (CheckBox) view.findViewById(R.id.chkIsLoadPicture);
        final CheckBox chkIsPromoOnly= (CheckBox) view.findViewById(R.id.chkPromoOnly);

        final ArrayList<Integer> selectedNearBy = helperDb.getSelectedNearbyUserCat();

        // For nearby search, marks every saved category as selected in the main adapter at its
        // position in PrefUtils.MAINCATEGORY, writes the names into the category field and records
        // the ids in mainIdInteger, so a search can run without opening the category picker.
        if (searchType == 2) {
            if (selectedNearBy != null && selectedNearBy.size() > 0) {
                txtSelectedCategory.setText("");
                mainIdInteger.clear();

                for (int i = 0; i < selectedNearBy.size(); i++) {

                    for (int j = 0; j < PrefUtils.MAINCATEGORY.size(); j++) {
                        if (PrefUtils.MAINCATEGORY.get(j).getMaincat_id() == selectedNearBy.get(i)) {

                            // Checked first because toggleSelection flips the state; toggling an
                            // already selected position would deselect it.
                            if (!mainCategoryAdapter.isSelected(j)) {
                                mainCategoryAdapter.toggleSelection(j);
                            }

                            // Names are separated by ", " except after the last saved entry.
                            txtSelectedCategory.append(PrefUtils.MAINCATEGORY.get(j).getCat_name());

                            mainIdInteger.add(PrefUtils.MAINCATEGORY.get(j).getMaincat_id());
                            if (i != (selectedNearBy.size() - 1))
                                txtSelectedCategory.append(", ");
                        }
                    }

                }


            }
        }


        // Type 0 shows the city and nearby sections with a single FIND button; type 1 hides the
        // nearby section; type 2 hides the city section and is the only type that shows the map
        // button. Any other value keeps the layout's default visibility.
        if (searchType == 0) {
            linSearchByCity.setVisibility(View.VISIBLE);
            linSearchNearMe.setVisibility(View.VISIBLE);
            btnListResult.setVisibility(View.VISIBLE);
            btnMapResult.setVisibility(View.GONE);
            btnCancel.setVisibility(View.VISIBLE);
            btnListResult.setText("FIND");
        } else if (searchType == 1) {
            linSearchByCity.setVisibility(View.VISIBLE);
            linSearchNearMe.setVisibility(View.GONE);
            btnListResult.setVisibility(View.VISIBLE);
            btnMapResult.setVisibility(View.GONE);
            btnCancel.setVisibility(View.VISIBLE);
            btnListResult.setText("List Results");
        } else if (searchType == 2) {
            linSearchByCity.setVisibility(View.GONE);
            linSearchNearMe.setVisibility(View.VISIBLE);
            btnListResult.setVisibility(View.VISIBLE);
            btnMapResult.setVisibility(View.VISIBLE);
            btnCancel.setVisibility(View.VISIBLE);
            btnListResult.setText("List Results");
        }

        ArrayList<DistricItem> districItems = PrefUtils.getAllDistrictList();
        final AutoCompleteDistricAdapter districtAdapter = new AutoCompleteDistricAdapter(getActivity(), R.layout.list_autosearch_add, districItems);


        autoCompleteDistrict.setAdapter(districtAdapter);

        // The city adapter starts on the first district's cities, so the district list must not be
        // empty: get(0) on an empty list throws IndexOutOfBoundsException.
        final AutoCompleteCityAdapter cityAdapter = new AutoCompleteCityAdapter(getActivity(), R.layout.list_autosearch_add, districItems.get(0).getDistrict_id());
        autoCompleteCity.setAdapter(cityAdapter);
        // Choosing a district records its id, clears the typed city and switches the city
        // suggestions to that district's cities.
        autoCompleteDistrict.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DistricItem districItem = districtAdapter.getDistricItem(position);

                districtID = String.valueOf(districItem.getDistrict_id());

                autoCompleteCity.setText("");
                cityAdapter.changeDistrict(districItem.getDistrict_id());
                cityAdapter.notifyDataSetChanged();


            }
        });


        mBuilder.setView(view);
        // The city id comes from the adapter item at the tapped position, not from typed text;
        // typing a name without tapping a suggestion leaves selectedCityID empty.
        autoCompleteCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedCityID = String.valueOf(cityAdapter.getCityItem(position).getCity_id());
            }
        });


        final TextView txtSubCategoryView = (TextView) view.findViewById(R.id.txtSelectedSubCategory);
        // Subcategories depend on main categories: with none in mainIdInteger a toast asks for a
        // main category first. Otherwise the subcategory adapter gathers matches for the chosen
        // ids before its dialog opens.
        txtSubCategoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mainIdInteger != null && mainIdInteger.size() > 0) {
                    ((SelectSubCategoryKeyWordAdapter) subCategoryAdapter).changeMainCategory();
                    showSubCategoryDialog(txtSelectedSubCategory, subCategoryAdapter, searchType);
                } else
                    Toast.makeText(getActivity(), "Please select main catgory First", Toast.LENGTH_SHORT).show();

            }
        });
        // Opens the main-category picker; its Done button rewrites this text and mainIdInteger.
        txtSelectedCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMainCategoryDialog(txtSelectedCategory, mainCategoryAdapter, searchType);
            }
        });


        // The dialog is shown before the button listeners are attached; these buttons live in the
        // custom view, so each handler calls dismiss itself when a search runs.
        final AlertDialog mdialog = mBuilder.create();

        mdialog.show();
        // Builds the search parameters and starts a list search. Main category ids come from the
        // adapter's selected positions, or from mainIdInteger when nothing is selected there;
        // subcategory ids come from the subcategory adapter. Every type first requires a keyword
        // of at least three characters after trimming.
        btnListResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Pair<String, String>> searchPair = new ArrayList<Pair<String, String>>();

                String mainCategoryIds = "";
                String subCategoryIds = "";

                String keywords = edtSearchKeyword.getText().toString().trim();
                // districtID and selectedCityID are strings, so String.valueOf only turns a null
                // into the text "null"; after the reset in showAlertForSearch both start as empty
                // strings.
                String districID = String.valueOf(HomeFragment.this.districtID);
                String cityId = String.valueOf(selectedCityID);

                // Joins ids with commas and no trailing separator: selected ids 3, 7 and 9 give
                // "3,7,9". getSelectedItems returns adapter positions, mapped to categories
                // through getItem.
                if (mainCategoryAdapter.getSelectedItemCount() > 0) {
                    for (int i = 0; i < mainCategoryAdapter.getSelectedItemCount(); i++) {

                        mainCategoryIds += String.valueOf(((SelectMainCategoryAdapter) mainCategoryAdapter).getItem(((SelectMainCategoryAdapter) mainCategoryAdapter).getSelectedItems().get(i)).getMaincat_id());
                        if (i != (mainCategoryAdapter.getSelectedItemCount() - 1))
                            mainCategoryIds += ",";

                    }
                } else {
                    for (int i = 0; i < mainIdInteger.size(); i++) {


                        mainCategoryIds += String.valueOf(mainIdInteger.get(i));
                        if (i != (mainIdInteger.size() - 1))
                            mainCategoryIds += ",";
                    }
                }
                // Subcategory ids are joined the same way; with no subcategory selected the
                // parameter stays an empty string.
                if (subCategoryAdapter.getSelectedItemCount() > 0) {
                    for (int i = 0; i < subCategoryAdapter.getSelectedItemCount(); i++) {
                        subCategoryIds += String.valueOf(((SelectSubCategoryKeyWordAdapter) subCategoryAdapter).getItem((int) ((SelectSubCategoryKeyWordAdapter) subCategoryAdapter).getSelectedItems().get(i)).getSubcat_id());
                        if (i != (subCategoryAdapter.getSelectedItemCount() - 1))
                            subCategoryIds += ",";
                    }
                }


                // A keyword such as "ab" sets an error on the field and sends nothing; the length
                // check alone also covers the empty case.
                if (edtSearchKeyword.getText().toString().trim().equals("") || edtSearchKeyword.getText().toString().trim().length() < 3) {
                    edtSearchKeyword.setError("Enter Minimum 3 characters to start your search");

                } else if (searchType == 0) {
                    // Keyword search sends the city and district if picked, with empty latitude
                    // and longitude; the dialog closes even when offline, after checkConnection
                    // shows its snackbar.
                    searchPair.add(new Pair<String, String>("keywords", keywords));
                    searchPair.add(new Pair<String, String>("main_category", mainCategoryIds));
                    searchPair.add(new Pair<String, String>("sub_category", subCategoryIds));
                    searchPair.add(new Pair<String, String>("city_id", cityId));
                    searchPair.add(new Pair<String, String>("district_id", districID));
                    searchPair.add(new Pair<String, String>("lat", ""));
                    searchPair.add(new Pair<String, String>("lng", ""));
                    if (checkConnection()) {
                        new MainSearchPlaceTask(HomeFragment.this.getActivity(), searchPair, true,chkIsLoadPicture.isChecked(),chkIsPromoOnly.isChecked()).execute();
                    }
                    mdialog.dismiss();

                } else if (searchType == 1) {

                    searchPair.add(new Pair<String, String>("keywords", keywords));
                    searchPair.add(new Pair<String, String>("main_category", mainCategoryIds));
                    searchPair.add(new Pair<String, String>("sub_category", subCategoryIds));
                    searchPair.add(new Pair<String, String>("city_id", cityId));
                    searchPair.add(new Pair<String, String>("district_id", districID));
                    searchPair.add(new Pair<String, String>("lat", ""));
                    searchPair.add(new Pair<String, String>("lng", ""));
                    // City search refuses to run while selectedCityID is empty and marks the city
                    // field instead.
                    if (selectedCityID != null && selectedCityID.equals("")) {

                        autoCompleteCity.setError("Choose City");
                    } else {
                        if (checkConnection()) {
                            new MainSearchPlaceTask(HomeFragment.this.getActivity(), searchPair, true,chkIsLoadPicture.isChecked(),chkIsPromoOnly.isChecked()).execute();
                        }
                        mdialog.dismiss();


                    }
                } else if (searchType == 2) {


                    // Nearby search first checks that the device location settings satisfy a
                    // high-accuracy request. SUCCESS starts updates and refreshes the last
                    // location, or asks for the location permission when it is not granted,
                    // RESOLUTION_REQUIRED shows the system prompt answered in
                    // onActivityResult, and SETTINGS_CHANGE_UNAVAILABLE does nothing.
                    mLocationRequest = LocationRequest.create();
                    mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    mLocationRequest.setInterval(100);

                    LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
                    PendingResult<LocationSettingsResult> result =
                            LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
                    // The settings answer arrives through this callback rather than as a return
                    // value; the check further down reads whatever location is stored at that
                    // moment, so an early press may find none yet.
                    result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                        @Override
                        public void onResult(@NonNull LocationSettingsResult result) {
                            final Status status = result.getStatus();
                            switch (status.getStatusCode()) {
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
                                            PermissionUtils.requestPermissions(HomeFragment.this, 1001, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

                                        }
                                    } else {
                                        PrefUtils.mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

                                    }


                                    break;
                                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:

                                    try {
                                        // Show the dialog by calling startResolutionForResult(),
                                        // and check the result in onActivityResult().
                                        status.startResolutionForResult(getActivity(), REQUEST_CHECK_SETTINGS);
                                    } catch (IntentSender.SendIntentException e) {
                                        // Ignore the error.
                                    }
                                    break;
                                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                    break;
                            }
                        }
                    });


                    // Without a stored location nothing is sent and the dialog stays open, so the
                    // user can press again once a fix has arrived. City and district are blanked
                    // because the search is by coordinates.
                    if (PrefUtils.mLastLocation != null) {
                        searchPair.add(new Pair<String, String>("keywords", keywords));
                        searchPair.add(new Pair<String, String>("main_category", mainCategoryIds));
                        searchPair.add(new Pair<String, String>("sub_category", subCategoryIds));
                        searchPair.add(new Pair<String, String>("city_id", ""));
                        searchPair.add(new Pair<String, String>("district_id", ""));
                        // Coordinates are sent as decimal strings produced by
                        // String.valueOf(double).
                        searchPair.add(new Pair<String, String>("lat", String.valueOf(PrefUtils.mLastLocation.getLatitude())));
                        searchPair.add(new Pair<String, String>("lng", String.valueOf(PrefUtils.mLastLocation.getLongitude())));

                        if (checkConnection()) {
                            new MainSearchPlaceTask(HomeFragment.this.getActivity(), searchPair, true,chkIsLoadPicture.isChecked(),chkIsPromoOnly.isChecked()).execute();
                        }
                        mdialog.dismiss();


                    }

                }
            }
        });

        // Same parameter building as the list button, but starts MainSearchPlaceTask with false
        // where the list button passes true, and applies no keyword length check. The layout table
        // above makes this button visible only for nearby search, type 2.
        btnMapResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Pair<String, String>> searchPair = new ArrayList<Pair<String, String>>();
                String keywords = edtSearchKeyword.getText().toString().trim();
                String mainCategoryIds = "";
                String subCategoryIds = "";


                if (mainCategoryAdapter.getSelectedItemCount() > 0) {
                    for (int i = 0; i < mainCategoryAdapter.getSelectedItemCount(); i++) {

                        mainCategoryIds += String.valueOf(((SelectMainCategoryAdapter) mainCategoryAdapter).getItem(((SelectMainCategoryAdapter) mainCategoryAdapter).getSelectedItems().get(i)).getMaincat_id());
                        if (i != (mainCategoryAdapter.getSelectedItemCount() - 1))
                            mainCategoryIds += ",";

                    }
                } else {
                    for (int i = 0; i < mainIdInteger.size(); i++) {

                        mainCategoryIds += String.valueOf(mainIdInteger.get(i));
                        if (i != (mainIdInteger.size() - 1))
                            mainCategoryIds += ",";
                    }
                }
                if (subCategoryAdapter.getSelectedItemCount() > 0) {
                    for (int i = 0; i < subCategoryAdapter.getSelectedItemCount(); i++) {
                        subCategoryIds += String.valueOf(((SelectSubCategoryKeyWordAdapter) subCategoryAdapter).getItem((int) ((SelectSubCategoryKeyWordAdapter) subCategoryAdapter).getSelectedItems().get(i)).getSubcat_id());
                        if (i != (subCategoryAdapter.getSelectedItemCount() - 1))
                            subCategoryIds += ",";
                    }
                }

                // City search through this button sends only all_keywords and all_city_id, keys
                // different from the list search.
                if (searchType == 1) {


                    searchPair.add(new Pair<String, String>("all_keywords", edtSearchKeyword.getText().toString().trim()));
                    searchPair.add(new Pair<String, String>("all_city_id", String.valueOf(selectedCityID)));

                    if (selectedCityID != null && selectedCityID.equals("")) {

                        autoCompleteCity.setError("Choose City");
                    } else {
                        if (checkConnection()) {
                            new MainSearchPlaceTask(HomeFragment.this.getActivity(), searchPair, false,chkIsLoadPicture.isChecked(),chkIsPromoOnly.isChecked()).execute();
                        }
                        mdialog.dismiss();


                    }
                } else if (searchType == 2) {
                    // Same settings check and location handling as the nearby branch of the list
                    // button.
                    mLocationRequest = LocationRequest.create();
                    mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    mLocationRequest.setInterval(100);

                    LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
                    PendingResult<LocationSettingsResult> result =
                            LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
                    result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                        @Override
                        public void onResult(@NonNull LocationSettingsResult result) {
                            final Status status = result.getStatus();
                            switch (status.getStatusCode()) {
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
                                            PermissionUtils.requestPermissions(HomeFragment.this, 1001, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

                                        }
                                    } else {
                                        PrefUtils.mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

                                    }


                                    break;
                                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:

                                    try {
                                        // Show the dialog by calling startResolutionForResult(),
                                        // and check the result in onActivityResult().
                                        status.startResolutionForResult(getActivity(), REQUEST_CHECK_SETTINGS);
                                    } catch (IntentSender.SendIntentException e) {
                                        // Ignore the error.
                                    }
                                    break;
                                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                    break;
                            }
                        }
                    });


                    // Requires a stored location, as in the list button; otherwise the dialog
                    // stays open and nothing is sent.
                    if (PrefUtils.mLastLocation != null) {
                        searchPair.add(new Pair<String, String>("keywords", keywords));
                        searchPair.add(new Pair<String, String>("main_category", mainCategoryIds));
                        searchPair.add(new Pair<String, String>("sub_category", subCategoryIds));
                        searchPair.add(new Pair<String, String>("city_id", ""));
                        searchPair.add(new Pair<String, String>("district_id", ""));
                        searchPair.add(new Pair<String, String>("lat", String.valueOf(PrefUtils.mLastLocation.getLatitude())));
                        searchPair.add(new Pair<String, String>("lng", String.valueOf(PrefUtils.mLastLocation.getLongitude())));

                        if (checkConnection()) {
                            new MainSearchPlaceTask(HomeFragment.this.getActivity(), searchPair, false,chkIsLoadPicture.isChecked(),chkIsPromoOnly.isChecked()).execute();
                        }
                        mdialog.dismiss();


                    }


                }
            }
        });
        // The only way to close the dialog without searching, since it is not cancellable.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mdialog.dismiss();
            }
        });

    }

    /**
     * Shows the main categories in a checklist dialog with select-all and deselect-all controls.
     * The adapter is the one owned by the search dialog, so selections made here persist while
     * that dialog is open. Done copies the selection into the category text and mainIdInteger and,
     * for nearby search, into the stored nearby categories.
     */
    public void showMainCategoryDialog(final TextView txtCategory, final SelectableAdapter selectableAdapter, final int searchType) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
        mBuilder.setTitle("Choose Category");
        mBuilder.setCancelable(false);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.select_main_dialog, null);
        final CheckBox chkSelectAll = (CheckBox) view.findViewById(R.id.chkSelectAll);
        TextView txtDeselectAll = (TextView) view.findViewById(R.id.txtDeselectAll);
        chkSelectAll.setVisibility(View.VISIBLE);
        RecyclerView selectMainCategoryRecycler = (RecyclerView) view.findViewById(R.id.selectMainCategory);
        selectMainCategoryRecycler.setHasFixedSize(true);
        selectMainCategoryRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        selectMainCategoryRecycler.setAdapter(selectableAdapter);
        mBuilder.setView(view);

        ArrayList<Integer> savedValue = helperDb.getSelectedNearbyUserCat();
        if (searchType == 2) {
            // For nearby search mainIdInteger is replaced by a new list built from the saved
            // categories found in PrefUtils.MAINCATEGORY, and each such position is selected
            // unless showAlertForSearch or an earlier opening already selected it.
            mainIdInteger = new ArrayList<>();
            if (savedValue != null && savedValue.size() > 0) {

                for (int i = 0; i < PrefUtils.MAINCATEGORY.size(); i++) {
                    for (int j = 0; j < savedValue.size(); j++) {
                        if (PrefUtils.MAINCATEGORY.get(i).getMaincat_id() == savedValue.get(j)) {
                            if (!selectableAdapter.isSelected(i))
                                selectableAdapter.toggleSelection(i);

                            mainIdInteger.add(PrefUtils.MAINCATEGORY.get(i).getMaincat_id());

                        }

                    }
                }


            }
        }


        // Select all toggles only positions whose state differs, so each ends selected; clearing
        // the box deselects each the same way. Both loops run over PrefUtils.MAINCATEGORY's size,
        // which requires the adapter to list those categories in the same order.
        chkSelectAll.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    chkSelectAll.setText("Deselect All");
                    for (int i = 0; i < PrefUtils.MAINCATEGORY.size(); i++) {
                        if (!selectableAdapter.isSelected(i))
                            selectableAdapter.toggleSelection(i);
                    }

                } else {
                    chkSelectAll.setText("Select All");
                    for (int i = 0; i < PrefUtils.MAINCATEGORY.size(); i++) {
                        if (selectableAdapter.isSelected(i))
                            selectableAdapter.toggleSelection(i);
                    }


                }

            }
        });

        // Deselects every position without changing the select-all checkbox or its label.
        txtDeselectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < PrefUtils.MAINCATEGORY.size(); i++) {
                    if (selectableAdapter.isSelected(i))
                        selectableAdapter.toggleSelection(i);
                }
            }
        });

        // Done rebuilds the category text and mainIdInteger from the selected positions, joining
        // names with ", ". For nearby search it first deletes all stored nearby categories and
        // then stores each selected id, skipping ids already present, so the database ends holding
        // exactly the current selection. With nothing selected the field shows "Choose Category"
        // and a toast asks for at least one.
        mBuilder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                txtCategory.setText("");
                if (searchType == 2)
                    helperDb.deleteNearByCat();
                mainIdInteger.clear();
                for (int i = 0; i < (selectableAdapter.getSelectedItemCount()); i++) {
                    // Selected items are positions into PrefUtils.MAINCATEGORY, cast from the
                    // adapter's list.
                    txtCategory.append(PrefUtils.MAINCATEGORY.get((int) ((SelectMainCategoryAdapter) selectableAdapter).getSelectedItems().get(i)).getCat_name());
                    int mainCatId = PrefUtils.MAINCATEGORY.get((int) ((SelectMainCategoryAdapter) selectableAdapter).getSelectedItems().get(i)).getMaincat_id();
                    mainIdInteger.add(mainCatId);

                    if (i != (selectableAdapter.getSelectedItems().size() - 1))
                        txtCategory.append(", ");

                    if (searchType == 2) {
                        if (!helperDb.isSelectedNearByCat(String.valueOf(mainCatId)))
                            helperDb.addNearByInterestCat(mainCatId);
                    }
                }

                if (selectableAdapter != null && selectableAdapter.getSelectedItemCount() <= 0) {
                    txtCategory.setText("Choose Category");

                    Toast.makeText(getActivity(), "Please choose at least one category", Toast.LENGTH_LONG).show();
                } else
                    dialog.dismiss();
            }
        });
        // Cancel leaves the adapter selections and mainIdInteger as they are.
        mBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        mBuilder.show();


    }

    /**
     * Shows the subcategories gathered by SelectSubCategoryKeyWordAdapter in the same checklist
     * layout as the main picker. Select-all and deselect-all here loop over the adapter's own item
     * count. Done writes the selected subcategory names into the text field; the ids are read
     * later from the adapter by the search buttons.
     */
    public void showSubCategoryDialog(final TextView txtCategory, final SelectableAdapter selectableAdapter, final int searchType) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
        mBuilder.setTitle("Choose Category");
        mBuilder.setCancelable(false);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.select_main_dialog, null);
        final CheckBox chkSelectAll = (CheckBox) view.findViewById(R.id.chkSelectAll);
        TextView txtDeselectAll = (TextView) view.findViewById(R.id.txtDeselectAll);
        chkSelectAll.setVisibility(View.VISIBLE);
        RecyclerView selectMainCategoryRecycler = (RecyclerView) view.findViewById(R.id.selectMainCategory);
        selectMainCategoryRecycler.setHasFixedSize(true);
        selectMainCategoryRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        selectMainCategoryRecycler.setAdapter(selectableAdapter);
        mBuilder.setView(view);
        chkSelectAll.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    chkSelectAll.setText("Deselect All");

                    for (int i = 0; i < selectableAdapter.getItemCount(); i++) {
                        if (!selectableAdapter.isSelected(i))
                            selectableAdapter.toggleSelection(i);
                    }

                } else {
                    chkSelectAll.setText("Select All");

                    for (int i = 0; i < (selectableAdapter.getItemCount()); i++) {

                        if (selectableAdapter.isSelected(i))
                            selectableAdapter.toggleSelection(i);
                    }


                }

            }
        });

        txtDeselectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < (selectableAdapter.getItemCount()); i++) {
                    if (selectableAdapter.isSelected(i))
                        selectableAdapter.toggleSelection(i);
                }
            }
        });

        mBuilder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                txtCategory.setText("");
                if (searchType == 2) {
                    // The stored nearby categories are written again from the chosen main ones.
                    helperDb.deleteNearByCat();
                    for (int mainCatId : mainIdInteger)
                        helperDb.addNearByInterestCat(mainCatId);
                }

                // Names are joined with ", " and no separator after the last; selections "A" and
                // "B" give "A, B".
                for (int i = 0; i < (selectableAdapter.getSelectedItemCount()); i++) {

                    SubCategoryItem subCategoryItem = ((SelectSubCategoryKeyWordAdapter) selectableAdapter).getItem((int) ((SelectSubCategoryKeyWordAdapter) selectableAdapter).getSelectedItems().get(i));

                    txtCategory.append(subCategoryItem.getCat_name());
                    if (i != (selectableAdapter.getSelectedItems().size() - 1))
                        txtCategory.append(", ");

                }

                // An empty selection restores the placeholder text and shows a toast.
                if (selectableAdapter != null && selectableAdapter.getSelectedItemCount() <= 0) {
                    txtCategory.setText("Choose Sub Category");
                    Toast.makeText(getActivity(), "Please choose at least one sub category", Toast.LENGTH_LONG).show();
                } else
                    dialog.dismiss();
            }
        });
        mBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        mBuilder.show();


    }

    /**
     * Checklist adapter of subcategories belonging to the main ids in mainIdInteger; selection
     * state comes from SelectableAdapter, and each row's holder reports taps back here through
     * ClickListener.
     */
    class SelectSubCategoryKeyWordAdapter extends SelectableAdapter<SubCategoryRecyclerViewHolder> implements ClickListener {
        ArrayList<SubCategoryItem> subCategoryItems = new ArrayList<>();

        public SelectSubCategoryKeyWordAdapter() {


        }

        /**
         * Refills subCategoryItems with every subcategory in PrefUtils.SUBCATEGORYLIST whose
         * maincat_id, a comma-separated list, contains one of the ids in mainIdInteger. A
         * subcategory with "2,5" matches chosen id 5 but not 25, since the split compares whole
         * tokens. A subcategory linked to two chosen ids is added once. When the list comes out
         * different, the selected positions would name other rows, so they are cleared.
         */
        public void changeMainCategory() {
            List<SubCategoryItem> shown = new ArrayList<>(subCategoryItems);
            subCategoryItems.clear();

            for (int i = 0; i < mainIdInteger.size(); i++) {
                for (int j = 0; j < PrefUtils.SUBCATEGORYLIST.size(); j++) {


                    if (Arrays.asList(PrefUtils.SUBCATEGORYLIST.get(j).getMaincat_id().split(",")).contains(String.valueOf(mainIdInteger.get(i)))
                            && !subCategoryItems.contains(PrefUtils.SUBCATEGORYLIST.get(j))) {
                        subCategoryItems.add(PrefUtils.SUBCATEGORYLIST.get(j));
                    }
                }

            }
            if (!subCategoryItems.equals(shown))
                for (int position : getSelectedItems())
                    toggleSelection(position);

        }

        @Override
        public SubCategoryRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_sub_cat_item, null);
            // Passes itself so the holder can call onItemClicked and onItemLongClicked.
            return new SubCategoryRecyclerViewHolder(this, view);
        }

        @Override
        public void onBindViewHolder(SubCategoryRecyclerViewHolder holder, int position) {
            holder.txtCategoryName.setText(subCategoryItems.get(position).getCat_name());
            // Checkbox state is redrawn from the selection on every bind, so recycled rows show
            // the correct state.
            holder.chkSelecttion.setChecked(isSelected(position));

        }

        @Override
        public int getItemCount() {
            return subCategoryItems.size();
        }

        @Override
        public void onItemClicked(int position) {
            // A tap flips the row's selection.
            toggleSelection(position);
        }

        public SubCategoryItem getItem(int position) {

            return subCategoryItems.get(position);
        }

        @Override
        public boolean onItemLongClicked(int position) {
            // A long press also flips the selection and returns false.
            toggleSelection(position);
            return false;
        }
    }

    /**
     * ArrayAdapter of CityItem that shows each city's name in the spinner_textview layout, reading
     * items from the list passed in.
     */
    class CityAdapter extends ArrayAdapter<CityItem> {
        List<CityItem> cityItems;

        public CityAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<CityItem> objects) {
            super(context, resource, objects);
            this.cityItems = objects;
        }

        @Override
        public int getCount() {
            return cityItems.size();
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

            // A new row view is inflated on every call; convertView is not reused.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.spinner_textview, null);
            TextView txtText = (TextView) view.findViewById(R.id.txtItemText);
            txtText.setText(cityItems.get(position).getCity_name());

            return view;
        }

        @Override
        public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // Drop-down rows look the same as the closed view.
            return getView(position, convertView, parent);
        }

        @Override
        public CityItem getItem(int position) {
            return cityItems.get(position);
        }
    }

    /**
     * Handles the answer to the location permission request made with code 1001. When the first
     * result is granted it starts updates with the last mLocationRequest and stores the last known
     * location; a denial or empty result does nothing. Other codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1001:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, (FaithAppMainActivity) getActivity());
                    PrefUtils.mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connects on every start; the outcome reaches onConnected or onConnectionFailed.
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
        // Disconnects only a connected client; one rebuilt by onConnectionFailed and never
        // connected is left alone.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Reports connectivity from ConnectivityReceiver and, when offline, shows a message anchored
     * to the category grid. Callers use the result to skip network tasks.
     */
    private boolean checkConnection() {

        boolean isConnect = ConnectivityReceiver.isConnected();

        if (!isConnect)
            PrefUtils.showSnackbarForErrorOrSuccess(categoryItemRecycler, "Sorry! Not connected to internet", isConnect);
        return isConnect;

    }
}
