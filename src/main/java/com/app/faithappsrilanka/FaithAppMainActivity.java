/*
 * Runs the app's main screen: a navigation-drawer activity that swaps fragments in one frame
 * container and keeps a current location in PrefUtils.mLastLocation. onCreate builds the Google
 * API client, starts LocationUpdaterService if it is not running, and fills the drawer header from
 * the saved user. It then picks the first fragment from the launch intent's extras and starts the
 * device-token and ads tasks; the ads result comes back through displayAdsData. onStart connects
 * the client, onConnected checks location permission, and connectAllAfterPermissionCheck checks
 * location settings and asks for updates, which arrive in onLocationChanged. Every transaction is
 * a replace with no back stack, so onBackPressed walks a fixed fragment hierarchy itself.
 */
package com.app.faithappsrilanka;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.app.faithappsrilanka.apicall.GetAdsDataTask;
import com.app.faithappsrilanka.apicall.RegisterDeviceTokenTask;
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
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.iid.FirebaseInstanceId;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own listener for drawer picks, connectivity changes, search text, Google API client
 * connection events and fused location updates; all of these are wired up in onCreate,
 * buildGoogleApiClient, onResume and connectAllAfterPermissionCheck.
 */
public class FaithAppMainActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener,
        ConnectivityReceiver.ConnectivityReceiverListener,
        SearchView.OnQueryTextListener ,

        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener
{
    /**
     * Holds the menu inflated in onCreateOptionsMenu, so it is null until the action bar menu has
     * been created.
     */
    Menu mOptionMenu;
    Toolbar toolbar;
    UserProf userProf;
    NavigationView navigationView;
    /**
     * Static, so it can be reached without a reference to this activity; here it is shown, with
     * the add icon, only when PublishFragment is picked from the drawer, and hidden on every back
     * press and every drawer pick.
     */
    public static FloatingActionButton fab_search;
    /**
     * Read from the launch intent's extras and false when an extra is absent; isFromNotification
     * selects the notification routing in onCreate, and isRequest takes priority over type there.
     */
    boolean isFromNotification = false, isRequest = false;
    /**
     * When true on a notification launch, the news fragment is opened and news_type chooses its
     * title and status.
     */
    boolean type = false;
    String news_type = "";
    /**
     * Set only when the launch intent carries a "placeItem" extra; on a normal launch it opens
     * PlaceDetailActivity on top of the home fragment.
     */
    PlaceItem placeItem;
    String unique_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_faith_main);
        // The client has to exist before onStart calls connect on it, so it is built first thing
        // after the layout.
        buildGoogleApiClient();
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.BLACK);
        setSupportActionBar(toolbar);

        // Checks that the service is not already running before starting it, so recreating this
        // activity does not start a second copy.
        if (!PrefUtils.isMyServiceRunning(LocationUpdaterService.class,this)) {
            Intent svc = new Intent(this, LocationUpdaterService.class);
            startService(svc);
        }

        isFromNotification = getIntent().getBooleanExtra("noti", false);
        isRequest = getIntent().getBooleanExtra("isRequest", false);
        type = getIntent().getBooleanExtra("type",false);
        news_type = getIntent().getStringExtra("news_type");
        placeItem = (PlaceItem)getIntent().getSerializableExtra("placeItem");
        unique_id = getIntent().getStringExtra("unique_id");
        // Shows the offline snackbar right away if there is no connection at launch; later changes
        // arrive through onNetworkConnectionChanged.
        checkConnection();
        fab_search = findViewById(R.id.fab_search);
        // The button acts only while PublishFragment fills the frame, where it opens the new-place
        // screen; a click over any other fragment does nothing.
        fab_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment f = getSupportFragmentManager().findFragmentById(R.id.mainActivityframelayout);
                if (f instanceof PublishFragment) {
                    Intent publishintent = new Intent(FaithAppMainActivity.this, PublishNewPlaceActivity.class);
                    startActivity(publishintent);
                    FaithAppMainActivity.this.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                }
            }
        });
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        showUserInHeader();
        // Routing order for a notification launch: a request opens RequestCustomerFragment,
        // otherwise a news notification opens NewsFragment, otherwise MessageFragment; the
        // matching drawer item is checked each time.
        if (isFromNotification) {
            if (isRequest) {
                navigationView.setCheckedItem(R.id.nav_request_customer);
                getSupportFragmentManager().beginTransaction().
                        replace(R.id.mainActivityframelayout, new RequestCustomerFragment()).commit();
            } else if (type) {
                navigationView.setCheckedItem(R.id.nav_news);
                String title = "";
                // Maps the news_type value to the same titles the drawer items use, so both must
                // be changed together; any other value falls to "Church Around", as "" does for
                // nav_news.
                if (news_type.equals("pope")) {
                    title = "Habemus Papam";
                } else if (news_type.equals("cardinal")) {
                    title = "Shepherd's Voice";
                } else if (news_type.equals("animation")) {
                    title = "Faith Animation";
                } else if (news_type.equals("prayer")) {
                    title = "Power House";
                } else {
                    title = "Church Around";
                }

                NewsFragment fragment = new NewsFragment();
                Bundle b = new Bundle();
                b.putString("title", title);
                b.putString("status", news_type);
                fragment.setArguments(b);
                getSupportFragmentManager().beginTransaction().
                        replace(R.id.mainActivityframelayout, fragment).commit();
            } else {
                navigationView.setCheckedItem(R.id.nav_message);
                getSupportFragmentManager().beginTransaction().
                        replace(R.id.mainActivityframelayout, new MessageFragment()).commit();
            }
        } else {
            // A normal launch clears the drawer selection, shows HomeFragment, and then, when a
            // place was passed in, opens its detail screen on top.
            uncheckAllItems();
            getSupportFragmentManager().beginTransaction().
                    replace(R.id.mainActivityframelayout, new HomeFragment()).commit();
            if (placeItem!=null) {
                Intent i = new Intent(FaithAppMainActivity.this,PlaceDetailActivity.class);
                i.putExtra("place",placeItem);
                startActivity(i);
                FaithAppMainActivity.this.overridePendingTransition(R.anim.slide_in, R.anim.back_slide_out);
            }
        }
        // Sends the user id, made into a string by appending "", together with the current
        // Firebase token so the server can link this device to the user.
        new RegisterDeviceTokenTask(this).execute(userProf.getUser_id() + "", FirebaseInstanceId.getInstance().getToken());

        // The task reports back through displayAdsData, which opens the ads screen only when ads
        // are returned.
        new GetAdsDataTask(this).execute();
    }

    /**
     * Replaces mGoogleApiClient with a new client for LocationServices that reports connection
     * success, suspension and failure back to this activity.
     */
    synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Unchecks the drawer items by position, so only the first five menu items are cleared; the
     * menu must keep at least five items, in this order.
     */
    public void uncheckAllItems() {
        for (int i = 0; i < 5; i++) {
            navigationView.getMenu().getItem(i).setChecked(false);
        }
    }

    /**
     * Closes an open drawer first; otherwise it steps back through a fixed parent for the current
     * fragment, since replace transactions leave no back stack to pop.
     */
    @Override
    public void onBackPressed() {
        // The search/add button is hidden on every back press, even when the press only closes the
        // drawer.
        fab_search.setVisibility(View.GONE);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            Fragment f = getSupportFragmentManager().findFragmentById(R.id.mainActivityframelayout);
            if (f instanceof CategoryFragment) {
                uncheckAllItems();
                getSupportFragmentManager().beginTransaction().
                        replace(R.id.mainActivityframelayout, new HomeFragment()).commit();

            } else if (f instanceof SubCategoryFragment) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.mainActivityframelayout, new HomeFragment())
                        .commit();
            }  else if (f instanceof PlaceByCategoryFragment) {
                // A place list opened from a category goes back to that category's subcategories;
                // with no category attached it goes back to the full category list.
                CategoryItem categoryItem = ((PlaceByCategoryFragment) f).categoryItem;
                if (categoryItem != null) {
                    SubCategoryFragment fragment = new SubCategoryFragment();
                    Bundle b = new Bundle();
                    b.putSerializable("main_cat_id", categoryItem);
                    fragment.setArguments(b);
                    getSupportFragmentManager().beginTransaction().
                            replace(R.id.mainActivityframelayout, fragment).commit();
                } else {
                    navigationView.setCheckedItem(R.id.nav_cate);
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.mainActivityframelayout, new CategoryFragment())
                            .commit();
                }
            } else if (f instanceof ClassifiedByCategoryFragment) {
                // Classified and domestic-help lists return to their parent fragment, each given
                // an empty arguments Bundle.
                ClassifiedFragment fragment = new ClassifiedFragment();
                Bundle b = new Bundle();
                fragment.setArguments(b);
                getSupportFragmentManager().beginTransaction().
                        replace(R.id.mainActivityframelayout, fragment).commit();

            } else if (f instanceof DomesticByCategoryFragment) {
                DomesticHelpFragment fragment = new DomesticHelpFragment();
                Bundle b = new Bundle();
                fragment.setArguments(b);
                getSupportFragmentManager().beginTransaction().
                        replace(R.id.mainActivityframelayout, fragment).commit();
            } else if (f instanceof HomeFragment) {

                // On the home fragment, back does not exit at once: a snackbar asks for
                // confirmation, and only its YES action finishes the activity.
                Snackbar snackbar = Snackbar
                        .make(navigationView, "Are you sure want to exit from app?", Snackbar.LENGTH_LONG);

                View sbView = snackbar.getView();
                sbView.setBackgroundColor(Color.WHITE);
                TextView textView = sbView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.BLACK);
                snackbar.setAction("YES", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                snackbar.show();
            } else {
                // Any other fragment goes back to home with the drawer selection cleared.
                uncheckAllItems();
                getSupportFragmentManager().beginTransaction().
                        replace(R.id.mainActivityframelayout, new HomeFragment()).commit();
            }

        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Connecting here leads to onConnected or onConnectionFailed, which start the location
        // flow.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Disconnects only a client that is connected, so a client whose connection never finished
        // is left alone.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
            mGoogleApiClient.disconnect();
        // The external "faithapp" folder is removed only when no last place is saved in
        // preferences.
        if (PrefUtils.getLastPlace(this) == null) {
            deleteFiles();
        }
    }
    /**
     * Static so it can be called without an instance; acts only when the "faithapp" folder under
     * external storage exists, and any IOException from the command is ignored.
     */
    public static void deleteFiles() {
        File file = new File(Environment.getExternalStorageDirectory() + "/faithapp");
        if (file.exists()) {
            String deleteCmd = "rm -r " + Environment.getExternalStorageDirectory() + "/faithapp";
            Runtime runtime = Runtime.getRuntime();
            try {
                runtime.exec(deleteCmd);
            } catch (IOException e) {

            }
        }
        System.out.println("File Deleted Successfully....................");
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mainactivity_menu, menu);

        // Kept so the menu built here stays reachable after this callback returns.
        mOptionMenu = menu;

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without doing anything.
            return true;
        }
        if (id == R.id.actionHomeButton) {
            // Goes to home without clearing the drawer selection, unlike the back path.
            getSupportFragmentManager().beginTransaction().
                    replace(R.id.mainActivityframelayout, new HomeFragment()).commit();

            return true;
        }
        if (id == R.id.actionHelp) {

            // Reads the help page from the static PrefUtils.HELPANDINFO; an empty title or body is
            // replaced with a default text before the dialog is shown.
            String alert_title = PrefUtils.HELPANDINFO.getPage_title();
            String alert_message = PrefUtils.HELPANDINFO.getPage_content();

            alert_title = alert_title.equals("") ? "Help & Info App" : alert_title;
            alert_message = alert_message.equals("") ? "No Content Available" : alert_message;

            // fromHtml output is turned into a String by appending "", so the dialog gets plain
            // text with the HTML markup already rendered.
            PrefUtils.showHelpAlertDialog(this, PrefUtils.fromHtml(alert_title) + "", PrefUtils.fromHtml(alert_message) + "");

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Every item replaces the frame's fragment or signs out, then the drawer is closed; it always
     * returns true, so the picked item shows as selected.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Hidden for every pick; only the publish item shows the button again.
        fab_search.setVisibility(View.GONE);
        if (id == R.id.nav_cate) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.mainActivityframelayout, new CategoryFragment())
                    .commit();
        } else if (id == R.id.nav_promo) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.mainActivityframelayout, new PromoPlacesFragment())
                    .commit();
        } else if (id == R.id.nav_news) {
            // The general news item sends an empty status with the "Church Around" title, the same
            // pair the notification routing uses for an unknown news_type.
            NewsFragment fragment = new NewsFragment();
            Bundle b = new Bundle();
            b.putString("title", "Church Around");
            b.putString("status", "");
            fragment.setArguments(b);
            getSupportFragmentManager().beginTransaction().
                    replace(R.id.mainActivityframelayout, fragment).commit();
        } else if (id == R.id.nav_pop_news) {

            // Each news item passes a title and a status key; the status values "pope",
            // "cardinal", "animation" and "prayer" match the news_type values handled in onCreate.
            NewsFragment fragment = new NewsFragment();
            Bundle b = new Bundle();
            b.putString("title", "Habemus Papam");
            b.putString("status", "pope");
            fragment.setArguments(b);
            getSupportFragmentManager().beginTransaction().
                    replace(R.id.mainActivityframelayout, fragment).commit();
        }
        else if (id == R.id.nav_news_cardianl_news) {

            NewsFragment fragment = new NewsFragment();
            Bundle b = new Bundle();
            b.putString("title", "Shepherd's Voice");
            b.putString("status", "cardinal");
            fragment.setArguments(b);
            getSupportFragmentManager().beginTransaction().
                    replace(R.id.mainActivityframelayout, fragment).commit();
        } else if (id == R.id.nav_news_animation_news) {

            NewsFragment fragment = new NewsFragment();
            Bundle b = new Bundle();
            b.putString("title", "Faith Animation");
            b.putString("status", "animation");
            fragment.setArguments(b);
            getSupportFragmentManager().beginTransaction().
                    replace(R.id.mainActivityframelayout, fragment).commit();
        } else if (id == R.id.nav_news_prayer_request) {

            NewsFragment fragment = new NewsFragment();
            Bundle b = new Bundle();
            b.putString("title", "Power House");
            b.putString("status", "prayer");
            fragment.setArguments(b);
            getSupportFragmentManager().beginTransaction().
                    replace(R.id.mainActivityframelayout, fragment).commit();
        } else if (id == R.id.nav_radio) {
            startActivity(new Intent(this, RadioActivity.class));
        } else if (id == R.id.nav_favorite) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.mainActivityframelayout, new FavoriteFragment())
                    .commit();
        } else if (id == R.id.nav_request_customer) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.mainActivityframelayout, new RequestCustomerFragment())
                    .commit();
        } else if (id == R.id.nav_userprofile) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.mainActivityframelayout, new UpdateProfileFragment())
                    .commit();
        } else if (id == R.id.nav_setting) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.mainActivityframelayout, new SettingFragment())
                    .commit();
        } else if (id == R.id.nav_publishplace) {
            // A user counts as a guest only when the stored name equals "Guest", ignoring case; a
            // guest gets the access dialog and the current fragment stays.
            UserProf currentProf = PrefUtils.getCurrentUser(FaithAppMainActivity.this);
            if(currentProf.getName()!=null&&!currentProf.getName().equals("")&&currentProf.getName().equalsIgnoreCase("Guest")){
                PrefUtils.showAlertDialog(this,"Access Denied","You have to log in via User Name / Password or Facebook or Google+ or Twitter to Post Place");
            }else {
                // For a non-guest the button is shown with the add icon, and its click handler in
                // onCreate then opens the publish screen.
                fab_search.setVisibility(View.VISIBLE);
                fab_search.setImageResource(R.drawable.ic_add_black_24dp);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.mainActivityframelayout, new PublishFragment())
                        .commit();
            }
        } else if (id == R.id.nav_mangeads) {
            // Managing posted ads is behind the same guest check and shows the same dialog text as
            // publishing.
            UserProf currentProf = PrefUtils.getCurrentUser(FaithAppMainActivity.this);
            if(currentProf.getName()!=null&&!currentProf.getName().equals("")&&currentProf.getName().equalsIgnoreCase("Guest")){
                PrefUtils.showAlertDialog(this,"Access Denied","You have to log in via User Name / Password or Facebook or Google+ or Twitter to Post Place");
            }else {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.mainActivityframelayout, new ManagePostedAdsFragment())
                        .commit();
            }
        } else if (id == R.id.nav_feedback) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.mainActivityframelayout, new FeedbackFragment())
                    .commit();
        } else if (id == R.id.nav_message) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.mainActivityframelayout, new MessageFragment())
                    .commit();
        } else if (id == R.id.nav_signout) {
            // Signing out saves an empty UserProf and clears remember-me, then opens the splash
            // screen and finishes this activity so back cannot return to it.
            UserProf userProf = new UserProf();
            PrefUtils.setCurrentUser(userProf, this);
            PrefUtils.setRememberMe(false, this);

            Intent i = new Intent(this, SplashScreenActivity.class);
            startActivity(i);
            finish();
        }

        // Also runs after sign-out, on the activity that is already finishing.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submit handling to the SearchView's default.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Forwards each change of the search text to the category or subcategory fragment when one
        // fills the frame; other fragments ignore search.
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.mainActivityframelayout);
        if (f instanceof CategoryFragment) {
            ((CategoryFragment) f).setTextChangeQuery(newText);
        } else if (f instanceof SubCategoryFragment) {
            ((SubCategoryFragment) f).setTextChangeQuery(newText);
        }
        // Returning false lets the SearchView go on with its default handling.
        return false;
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnect) {
        // Only a lost connection is reported; regaining the connection shows nothing.
        if (!isConnect) {
            View view = findViewById(R.id.drawer_layout);
            PrefUtils.showSnackbarForErrorOrSuccess(view, "Sorry! Not connected to internet", isConnect);
        }
    }
    // checking connectivity
    private boolean checkConnection() {
        // Reads the current state once; the snackbar shows only when offline, and the result is
        // returned to the caller.
        boolean isConnected = ConnectivityReceiver.isConnected();
        if(!isConnected) {
            View view = findViewById(R.id.drawer_layout);
            PrefUtils.showSnackbarForErrorOrSuccess(view, "Sorry! Not connected to internet", isConnected);
        }
        return isConnected;
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity with the application's connectivity listener on every resume, so
        // network changes call onNetworkConnectionChanged while it is in the foreground.
        MyApplication.getInstance().setConnectivityListener(this);
    }

    public void setToolbarTitle(String title) {
        // Guards against calls made before onCreate has set the toolbar.
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    // Google api client
    private GoogleApiClient mGoogleApiClient;
    /**
     * Created in connectAllAfterPermissionCheck and null until then.
     */
    private LocationRequest mLocationRequest;

    @Override
    public void onConnected(@Nullable Bundle bundle) {

        // On API 23 and above, location needs a runtime grant: if PermissionUtils reports it
        // granted, ActivityCompat confirms that fine or coarse is held before starting updates; if
        // not, it asks for both under request code 1001, handled in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionUtils.isLocationPermissionGranted(this)) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // Stops when neither fine nor coarse location is held.
                    return;
                }
                connectAllAfterPermissionCheck();
            } else {
                PermissionUtils.requestPermissions(this, 1001, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            }
        } else {
            // Below API 23 the permissions are granted at install time, so updates start directly.
            connectAllAfterPermissionCheck();
        }
    }

    /**
     * Builds a high-accuracy request with a 100 ms interval and checks it against the device's
     * location settings; the check is asynchronous and its callback acts only on SUCCESS.
     */
    void connectAllAfterPermissionCheck() {
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(100);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.
                        checkLocationSettings(mGoogleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                result.getLocationSettingsStates();
                // Any status other than SUCCESS leaves updates off and the stored location
                // unchanged.
                if (status.getStatusCode() == LocationSettingsStatusCodes.SUCCESS) {
                    //SUCCESS
                    LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, FaithAppMainActivity.this);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (PermissionUtils.isLocationPermissionGranted(FaithAppMainActivity.this)) {
                            if (ActivityCompat.checkSelfPermission(FaithAppMainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                                    ActivityCompat.checkSelfPermission(FaithAppMainActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                return;
                            }
                            // Seeds the shared location with the last known fix so readers have a
                            // value before the first update; this may be null when the device has
                            // no fix yet.
                            PrefUtils.mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                        } else {
                            PermissionUtils.requestPermissions(FaithAppMainActivity.this, 1001, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
                        }
                    }else {
                        PrefUtils.mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                    }
                }
            }
        });
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onLocationChanged(Location location) {
        // Each update overwrites the static PrefUtils.mLastLocation, so every reader of that field
        // sees the newest fix.
        PrefUtils.mLastLocation=location;

        System.out.println("....onLocation update ......Latitute::" + location.getLatitude() + " Longitute::" + location.getLongitude());

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        buildGoogleApiClient();
    }

    /**
     * Finds the toolbar's child TextView whose text equals the activity title and gives it the
     * Monotype Corsiva font from assets, stopping at the first match; a null toolbar is ignored.
     */
    public void applyFontForToolbarTitle(Toolbar toolbar) {
        if (toolbar != null) {
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                View view = toolbar.getChildAt(i);
                if (view instanceof TextView) {
                    TextView tv = (TextView) view;

                    // The typeface is loaded from assets again for each TextView child checked.
                    Typeface typeface = Typeface.createFromAsset(getAssets(), "Monotype Corsiva.ttf");

                    if (tv.getText().equals(getTitle())) {
                        tv.setTypeface(typeface);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 1001, the location request made in onConnected, is handled here; other
        // codes go to the superclass.
        switch (requestCode) {
            case 1001:
                // Only the first result is checked, so the grant of the first permission asked
                // for, fine location, decides whether updates start.
                boolean permissionAccepted = grantResults.length > 0 && grantResults[0] == PermissionChecker.PERMISSION_GRANTED;
                if (permissionAccepted) {
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                            ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    connectAllAfterPermissionCheck();
                    LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
                    PrefUtils.mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;

        }
    }

    /**
     * Expects a response such as {"status":true,"data":[...]}; a null response, a false status, or
     * a missing or empty data array opens nothing.
     */
    public void displayAdsData(JSONObject data) {
        if (data != null) {
            boolean status = data.optBoolean("status");
            if (status) {
                JSONArray jsonArray = data.optJSONArray("data");
                if (jsonArray != null && jsonArray.length() > 0) {
                    ArrayList<PlaceItem> placeItems = new ArrayList<>();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        // Each array element goes back to its JSON string and is parsed by
                        // PlaceItem's string constructor; for example, a data array of two objects
                        // gives a list of two items.
                        placeItems.add(new PlaceItem(jsonObject.toString()));
                    }
                    Intent intent = new Intent(FaithAppMainActivity.this, AdsDisplayActivity.class);
                    // The whole list is passed as the "adslist" extra to AdsDisplayActivity, which
                    // is opened on top of this screen.
                    intent.putExtra("adslist", placeItems);
                    startActivity(intent);
                }
            }
        }
    }

    public void showUserInHeader() {
        View header = navigationView.getHeaderView(0);
        final CircleImageView imageViewProf = header.findViewById(R.id.imageView);
        TextView textViewuserName = header.findViewById(R.id.txtUserName);
        // Any exception while reading the saved user or filling the header is printed and skipped,
        // leaving the header in its layout state.
        try {
            userProf = PrefUtils.getCurrentUser(this);
            // Login type 3 always shows the guest picture, whatever photo URL is stored.
            if (userProf.getLogin_type() == 3) {
                imageViewProf.setImageResource(R.drawable.user_guest);
            } else {
                if (!userProf.getPhoto_url().isEmpty()) {
                    // Loads the profile photo scaled to fit the circle view; if the load fails,
                    // onError puts the guest drawable in its place.
                    Picasso.with(this).
                            load(userProf.getPhoto_url()).fit()
                            .into(imageViewProf, new Callback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError() {
                                    Picasso.with(FaithAppMainActivity.this).
                                            load(R.drawable.user_guest).
                                            fit().into(imageViewProf);
                                }
                            });
                } else {
                    imageViewProf.setImageResource(R.drawable.user_guest);
                }
            }
            textViewuserName.setText(userProf.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
