/*
 * Browsing and searching places through the main screen and the stub server: categories down to
 * places, all sub-categories, the search dialogs and results list, near me, classifieds, domestic
 * help and promos; then the rules they rest on (keyword length, promo only, result grouping with
 * feature ads, A-Z and most-popular orders, name filters, tabs while offline).
 */
package com.app.faithappsrilanka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.app.faithappsrilanka.apicall.SearchPlaceTask;
import com.google.android.material.navigation.NavigationView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

/**
 * Each test starts with a logged-in user and the shared catalogue lists in PrefUtils reloaded from
 * the server. It then drives the main screen by taps, drawer items and search dialogs, idling the
 * main looper while the app's tasks fetch. Results are read from the laid-out rows, from static
 * result lists, and from the intents of activities started.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseSearchJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private FaithAppMainActivity main;

    @Before
    public void loggedInWithCatalogueLoaded() throws Exception {
        // Logs in the way the app does, by asking login_user with email and password, and stores
        // its "data" object as the current user.
        PrefUtils.setCurrentUser(new UserProf(data("login_user", "email=anne@users.example&password=anne123").toString()), app);
        // These PrefUtils lists and ids are static, so they can keep values from an earlier test.
        // Each is emptied or zeroed before the reload.
        PrefUtils.MAINCATEGORY.clear();
        PrefUtils.PROMOPLACE_ID = PrefUtils.CLASSIFIED_ID = PrefUtils.EVENTS_ID = PrefUtils.DOMESTIC_ID = 0;
        PrefUtils.PROVINCELIST.clear();
        PrefUtils.PACKAGE_LIST.clear();
        PrefUtils.SUBCATEGORYLIST.clear();
        PrefUtils.INPUT_FORM_FIELD.clear();
        // data() returns the answer's "data" value. Each array element is turned back into JSON
        // text for the item's string constructor.
        JSONArray a = (JSONArray) data("province_list", "");
        for (int i = 0; i < a.length(); i++) PrefUtils.PROVINCELIST.add(new ProvinceItem(a.get(i).toString()));
        a = (JSONArray) data("package_list", "");
        for (int i = 0; i < a.length(); i++) PrefUtils.PACKAGE_LIST.add(new PackageItem(a.get(i).toString()));
        a = (JSONArray) data("all_sub_cat_list", "");
        for (int i = 0; i < a.length(); i++) PrefUtils.SUBCATEGORYLIST.add(new SubCategoryItem(a.get(i).toString()));
        a = (JSONArray) data("form_field_list", "");
        for (int i = 0; i < a.length(); i++) PrefUtils.INPUT_FORM_FIELD.add(new InputFormField(a.get(i).toString()));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(6.935);
        here.setLongitude(79.857);
        here.setTime(System.currentTimeMillis());
        // A GPS fix at 6.935, 79.857 with the current time; distances on the place rows are
        // measured from here, for example 1.3 km to St. Anthony's Church.
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).simulateLocation(here);
        // Cleared so that the main screen has to obtain the fix itself; the near-me test waits for
        // it to be set again.
        PrefUtils.mLastLocation = null;
    }

    // Home grid -> sub-categories -> places (rows with distance and badges) -> place detail
    @Test
    public void browseACategoryDownToItsPlacesAndOpenOne() throws Exception {
        startMain();
        // The four special category ids start at 0 after setup, so these values show the main
        // screen set them from the categories it loaded.
        assertEquals(Arrays.asList(2, 3, 4, 5), Arrays.asList(PrefUtils.PROMOPLACE_ID, PrefUtils.CLASSIFIED_ID, PrefUtils.EVENTS_ID, PrefUtils.DOMESTIC_ID));
        // On first start all eight main categories are saved as nearby interests.
        assertEquals(8, new DatabaseHelper(app).getSelectedNearbyUserCat().size());

        tapRow(grid(), "Churches");
        // Waits until the sub-category screen has laid out four rows before reading their names.
        RecyclerView subs = await(() -> ((SubCategoryFragment) shown()).subCategoryItemRecycler, 4);
        assertEquals(Arrays.asList("Catholic Churches", "Prayer Centres", "Protestant Churches", "Retreats"), texts(subs, R.id.txtCategoryName));
        tapRow(subs, "Catholic Churches");
        RecyclerView places = await(() -> ((PlaceByCategoryFragment) shown()).placebycategoryItemRecycler, 2);
        assertEquals(Arrays.asList("St. Anthony's Church", "St. Mary's Church Negombo"), texts(places, R.id.txtPlaceName));

        View anthony = places.getChildAt(0);
        // The distance is filled in after the row is shown, so the test waits until it matches a
        // form such as "1.3 km".
        waitFor(() -> text(anthony, R.id.txtPlaceDistance).matches("\\d+\\.\\d km"));
        assertEquals("1.3 km", text(anthony, R.id.txtPlaceDistance));
        assertEquals("pl0001", text(anthony, R.id.txtUniqeId));
        assertEquals(Arrays.asList("Daily 6.00 am", "Catholic"), Arrays.asList(text(anthony, R.id.txtLeft), text(anthony, R.id.txtRight)));
        // Only the second place, St. Mary's Church Negombo, shows the promo badge; the same place
        // is the one the promo-only search keeps.
        assertEquals(View.GONE, anthony.findViewById(R.id.imgPrommo).getVisibility());
        assertEquals(View.VISIBLE, places.getChildAt(1).findViewById(R.id.imgPrommo).getVisibility());
        assertEquals(View.VISIBLE, anthony.findViewById(R.id.imgPackageType).getVisibility());

        tapRow(places, "St. Anthony's Church");
        // started() waits for a task to start the detail screen and skips any other screens
        // started before it.
        Intent detail = started(PlaceDetailActivity.class);
        assertEquals("pl0001", ((PlaceItem) detail.getSerializableExtra("place")).getUnique_id());
    }

    // Drawer Categories -> every sub-category, narrowed by the filter box -> its places
    @Test
    public void allSubCategoriesFilterThenOpenPlaces() throws Exception {
        startMain();
        drawer(R.id.nav_cate);
        CategoryFragment categories = (CategoryFragment) shown();
        // The drawer's category screen lists all 13 sub-categories of every main category.
        assertEquals(13, categories.categoryItemRecycler.getAdapter().getItemCount());
        // "church" also matches "Catholic Churches", so the filter ignores case. Idling lets the
        // filtered rows be laid out.
        categories.autoCompleteSubCategories.setText("church");
        idle();
        assertEquals(Arrays.asList("Catholic Churches", "Protestant Churches"), texts(categories.categoryItemRecycler, R.id.txtCategoryName));
        tapRow(categories.categoryItemRecycler, "Protestant Churches");
        RecyclerView places = await(() -> ((PlaceByCategoryFragment) shown()).placebycategoryItemRecycler, 2);
        assertEquals(Arrays.asList("Holy Trinity Church", "Wolvendaal Church"), texts(places, R.id.txtPlaceName));
    }

    // Home keyword search: under 3 characters refused, a match opens the results, none says so
    @Test
    public void keywordSearchFromHomeFindsAPlaceOrSaysNoResult() throws Exception {
        startMain();
        AlertDialog dialog = homeSearch(R.id.rippleSearchByKeyword, "ab");
        EditText keyword = dialog.findViewById(R.id.edtSearchKeyword);
        // "ab" has 2 characters, under the minimum of 3, so the field gets an error and the dialog
        // stays open.
        assertEquals("Enter Minimum 3 characters to start your search", keyword.getError().toString());
        assertTrue(dialog.isShowing());

        keyword.setText("novena");
        dialog.findViewById(R.id.btnListResult).performClick();
        started(SearchResultActivity.class);
        // The search task puts its answer in the static SearchResultActivity.placeItems before
        // starting the screen, so it can be read directly.
        assertEquals(Arrays.asList("St. Anthony's Church"), names(SearchResultActivity.placeItems));

        homeSearch(R.id.rippleSearchByKeyword, "nothing-like-this");
        // A search with no match shows a dialog whose message is "No place found" instead of
        // starting the results screen.
        waitFor(() -> noResultShown());
    }

    // Home near-me search with the device location: list (nearest first) and map
    @Test
    public void nearMeSearchFromHomeUsesTheDeviceLocation() throws Exception {
        startMain();
        // The near-me search uses PrefUtils.mLastLocation, which setup cleared, so the test waits
        // until the main screen has stored the fix.
        waitFor(() -> PrefUtils.mLastLocation != null);
        homeSearch(R.id.rippleSearchNearMe, "church");
        started(SearchResultActivity.class);
        // Nearest first: Wolvendaal Church comes before St. Anthony's Church, seen from the fix
        // set in setup.
        assertEquals(Arrays.asList("Wolvendaal Church", "St. Anthony's Church"), names(SearchResultActivity.placeItems));

        // With a null keyword homeSearch only opens the dialog, so the keyword can be typed and
        // the map button pressed instead.
        AlertDialog dialog = homeSearch(R.id.rippleSearchNearMe, null);
        ((EditText) dialog.findViewById(R.id.edtSearchKeyword)).setText("church");
        dialog.findViewById(R.id.btnMapResult).performClick();
        started(SearchMapResultActivity.class);
        assertEquals(2, SearchMapResultActivity.itemPlaces.size());
    }

    // A search inside a category screen is scoped to it; with promo only, no promo found says so
    @Test
    public void searchInsideACategoryKeepsToItAndPromoOnlyKeepsPromos() throws Exception {
        startMain();
        tapRow(grid(), "Churches");
        await(() -> ((SubCategoryFragment) shown()).subCategoryItemRecycler, 4);
        // Searching from the Churches sub-category screen keeps to that category. The names are
        // sorted because only the set of names is checked here, not their order.
        screenSearch("church", false);
        started(SearchResultActivity.class);
        assertEquals(Arrays.asList("Holy Trinity Church", "St. Anthony's Church", "St. Mary's Church Negombo", "Wolvendaal Church"),
                sorted(names(SearchResultActivity.placeItems)));

        screenSearch("church", true);
        started(SearchResultActivity.class);
        // With promo only, just the promo place among the churches is left.
        assertEquals(Arrays.asList("St. Mary's Church Negombo"), names(SearchResultActivity.placeItems));

        screenSearch("holy", true);
        // "holy" matches only Holy Trinity Church, which is not a promo, so a message dialog
        // appears instead of results.
        waitFor(() -> AppFlow.dialogWith("There is no any place found") != null);
    }

    // Results grouped by package priority (dated newest first), a feature ad first, after every
    // five places and last; taps open the place or the ad's url; Most popular lists places only and
    // a tap there opens the place tapped
    @Test
    public void resultsListGroupsByPackageAndInsertsFeatureAds() throws Exception {
        ArrayList<PlaceItem> items = new ArrayList<>();
        // Free i gets date 2024-01-1(9-i), so Free 1 is newest at 2024-01-18 and Free 7 oldest at
        // 2024-01-12; popularity is 10+i, from 11 to 17.
        for (int i = 1; i <= 7; i++) items.add(place("Free " + i, 1, "2024-01-1" + (9 - i), 10 + i));
        items.add(place("Silver 2", 2, "2024-01-01", 5));
        items.add(place("Silver 1", 2, "2024-02-01", 50));
        items.add(place("No package", 0, "2024-03-01", 1));
        // Set directly, as the search task does, so the results screen sorts these items without a
        // fetch.
        SearchResultActivity.placeItems = items;
        SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class,
                new Intent(app, SearchResultActivity.class).putExtra("isLoadPicture", false)).setup().get();
        waitFor(() -> !results.placeItemsNewSortingArrayList.isEmpty());
        List<String> shown = new ArrayList<>();
        for (Object o : results.placeItemsNewSortingArrayList) {
            // An ad is named by the file part of its image path, so the expected list can mix
            // place names and ad files.
            shown.add(o instanceof PlaceItem ? ((PlaceItem) o).getPlace_name() : ((FeatureAdsItem) o).getImage_path().replaceAll(".*/", ""));
        }
        // Package 2 comes first (Silver 1 before Silver 2 as it is newer), then package 1 by date,
        // then package 0. An ad stands first, after the fifth place and at the end.
        assertEquals(Arrays.asList("feature-one.png", "Silver 1", "Silver 2", "Free 1", "Free 2", "Free 3", "feature-two.png",
                "Free 4", "Free 5", "Free 6", "Free 7", "No package", "feature-one.png"), shown);

        RecyclerView list = results.placeList;
        idle();
        // Row 0 is the ad holder and row 1 the place holder; both are checked before the taps
        // below rely on that.
        assertTrue(list.getChildViewHolder(list.getChildAt(0)) instanceof SearchResultActivity.RecyclerViewHoldersAds);
        assertTrue(list.getChildViewHolder(list.getChildAt(1)) instanceof AdsItemViewHolder);
        tap(list, list.getChildAt(0));
        // Tapping an ad starts an ACTION_VIEW intent with the ad's URL, and started(null) matches
        // it by action.
        assertEquals("http://www.api-host.example/files/feature-one.png", started(null).getDataString());
        tap(list, list.getChildAt(1));
        assertEquals("Silver 1", ((PlaceItem) started(PlaceDetailActivity.class).getSerializableExtra("place")).getPlace_name());

        results.linMostPopular.performClick();
        idle();
        // Most popular drops the ads and orders places by most_populars. Its first laid-out rows
        // are Silver 1 (50) and Free 7 (17).
        assertEquals(Arrays.asList("Silver 1", "Free 7"), texts(list, R.id.txtPlaceName));
        tap(list, list.getChildAt(1));
        // In the grouped list row 1 was Silver 1, so getting Free 7 shows that the tap is resolved
        // against the popular order.
        assertEquals("Free 7", ((PlaceItem) started(PlaceDetailActivity.class).getSerializableExtra("place")).getPlace_name());
    }

    // With "load pictures" the place rows are the plain ones (town, distance, promo badge); a
    // place whose package is not (yet) known falls in the last group, once
    @Test
    public void resultsListWithPicturesUsesThePlainRows() throws Exception {
        // With no packages known, both places fall in the last group, each once, between the two
        // ads.
        PrefUtils.PACKAGE_LIST.clear();
        SearchResultActivity.placeItems = new ArrayList<>(Arrays.asList(place("Listed", 1, "2024-02-01", 1), place("Unlisted", 0, "2024-01-01", 1)));
        SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class,
                new Intent(app, SearchResultActivity.class).putExtra("isLoadPicture", true)).setup().get();
        // a loaded ad picture makes its row tall, so rows further down may not be laid out
        waitFor(() -> results.placeList.getAdapter().getItemCount() == 4);
        idle();
        List<String> names = new ArrayList<>();
        for (Object item : results.placeItemsNewSortingArrayList) names.add(item instanceof PlaceItem ? ((PlaceItem) item).getPlace_name() : null);
        assertEquals(Arrays.asList(null, "Listed", "Unlisted", null), names);
        // findViewHolderForAdapterPosition is used because a tall ad row can leave later rows
        // unlaid out, so getChildAt would not find them.
        RecyclerView.ViewHolder row = results.placeList.findViewHolderForAdapterPosition(1);
        assertTrue(row instanceof SearchResultActivity.RecyclerViewHoldersWithoutPicture);
        assertEquals("Listed", text(row.itemView, R.id.txtPlaceName));
    }

    // A row bound again to a place without an icon no longer shows the earlier place's picture
    @Test
    public void placeRowBoundToAPlaceWithoutIconShowsNoPicture() throws Exception {
        // Inflated without a parent, so the holder can be bound without a list.
        AdsItemViewHolder row = new AdsItemViewHolder(LayoutInflater.from(app).inflate(R.layout.place_bycat_list_item, null));
        row.bindViewHolder(new PlaceItem(new JSONObject().put("place_name", "Pictured")
                .put("place_icon", "http://www.api-host.example/files/pictured.png").toString()));
        // The first bind has to finish loading its picture, or the null check below would prove
        // nothing.
        waitFor(() -> row.imgPlaceImage.getDrawable() != null);
        row.bindViewHolder(place("Plain", 0, "2024-01-01", 1));
        idle();
        // After binding a place with no icon, the earlier picture must be cleared.
        assertNull(row.imgPlaceImage.getDrawable());
    }

    // Without the location permission each near-me button asks for it
    @Test
    public void nearMeSearchesWithoutLocationPermissionAskForIt() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        startMain();
        // Each press has to raise a fresh permission request. asksForLocation compares request
        // objects by identity, so asking again for the same permissions still counts.
        asksForLocation(() -> homeSearch(R.id.rippleSearchNearMe, "church"));
        asksForLocation(() -> homeSearch(R.id.rippleSearchNearMe, null).findViewById(R.id.btnMapResult).performClick());
        drawer(R.id.nav_cate);
        // On the categories screen the near-me dialog asks through both its positive and its
        // negative button.
        asksForLocation(() -> homeSearch(R.id.rippleSearchNearMe, null).getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        asksForLocation(() -> homeSearch(R.id.rippleSearchNearMe, null).getButton(AlertDialog.BUTTON_NEGATIVE).performClick());
    }

    // Near me: the category picker shows the saved categories chosen; the sub-category picker
    // lists each sub-category of the chosen categories once, however often it opens; a long press
    // chooses one; choosing sub-categories keeps the saved categories
    @Test
    public void nearMePickersKeepTheSavedAndChosenCategories() throws Exception {
        startMain();
        AlertDialog search = homeSearch(R.id.rippleSearchNearMe, null);
        search.findViewById(R.id.txtSelectedCategory).performClick();
        // The category picker opens with all eight saved categories selected.
        assertEquals(8, picked().getSelectedItemCount());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        search.findViewById(R.id.txtSelectedSubCategory).performClick();
        idle();
        SelectableAdapter<?> subs = picked();
        // Counting all of PrefUtils.SUBCATEGORYLIST shows that each sub-category of the eight
        // chosen categories is listed exactly once.
        assertEquals(PrefUtils.SUBCATEGORYLIST.size(), subs.getItemCount());
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.selectMainCategory);
        // keeps the pressed row in its place until the finger lifts, as the change animation does on a device
        ((SimpleItemAnimator) list.getItemAnimator()).setSupportsChangeAnimations(false);
        View row = list.getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // A long press is made by hand: press, advance the looper clock by the long-press timeout,
        // then lift at the same point.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout()));
        row.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
        assertTrue(subs.isSelected(0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Choosing a sub-category leaves the eight saved nearby categories untouched.
        assertEquals(8, new DatabaseHelper(app).getSelectedNearbyUserCat().size());

        search.findViewById(R.id.txtSelectedSubCategory).performClick();
        // Reopening the picker must neither add rows again nor lose the earlier choice.
        assertEquals(PrefUtils.SUBCATEGORYLIST.size(), subs.getItemCount());
        assertTrue(subs.isSelected(0));
    }

    // The categories screen's near-me picker shows the saved categories each time it opens;
    // a city typed but not picked is refused rather than searched as the city picked before
    @Test
    public void categoriesScreenSearchKeepsSavedCategoriesAndWantsAPickedCity() throws Exception {
        startMain();
        drawer(R.id.nav_cate);
        AlertDialog search = homeSearch(R.id.rippleSearchNearMe, null);
        // Opening and cancelling twice checks that the saved categories are shown on every
        // opening, not only on the first.
        for (int open = 0; open < 2; open++) {
            search.findViewById(R.id.txtSelectedCategory).performClick();
            assertEquals(8, picked().getSelectedItemCount());
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        }
        search.dismiss();

        AlertDialog city = homeSearch(R.id.rippleSearchByCity, null);
        AutoCompleteTextView field = city.findViewById(R.id.autoCompleteCity);
        field.setText("Kandy");
        waitFor(() -> field.getAdapter().getCount() == 1);
        // Calling the listener with position 0 picks the single suggestion, which is Kandy.
        field.getOnItemClickListener().onItemClick(null, null, 0, 0);
        city.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        started(SearchResultActivity.class);

        AlertDialog again = homeSearch(R.id.rippleSearchByCity, null);
        AutoCompleteTextView other = again.findViewById(R.id.autoCompleteCity);
        other.setText("Galle");
        // Galle is typed but not picked, so the search must be refused rather than run with Kandy
        // from before.
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Choose City", String.valueOf(other.getError()));
    }

    // NearMeFragment shows a near search's answer like the other screens
    @Test
    public void nearMeScreenOpensTheResultsOfANearSearch() throws Exception {
        startMain();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.mainActivityframelayout, new NearMeFragment()).commitNow();
        // An empty keyword with Kandy's coordinates, so the answer lists the places near Kandy.
        List<Pair<String, String>> near = new ArrayList<>(Arrays.asList(new Pair<>("keywords", ""), new Pair<>("lat", "7.2906"), new Pair<>("lng", "80.6337")));
        new SearchPlaceTask(main, near, true, false, false).execute();
        started(SearchResultActivity.class);
        assertEquals(Arrays.asList("Kandy Prayer Centre", "Hill Country Clinic"), names(SearchResultActivity.placeItems));
    }

    // Home grid Classifieds -> its sub-categories -> places
    @Test
    public void classifiedsOpenFromTheHomeGrid() throws Exception {
        openFromHome("Classifieds", "Vehicles");
        assertTrue(shown() instanceof ClassifiedByCategoryFragment);
        RecyclerView places = await(() -> ((ClassifiedByCategoryFragment) shown()).placebycategoryItemRecycler, 1);
        assertEquals("Family Van for Sale", text(places.getChildAt(0), R.id.txtPlaceName));
        // The classified row shows its condition, "Used", in the right-hand text.
        assertEquals("Used", text(places.getChildAt(0), R.id.txtRight));
    }

    // Home grid Domestic Help -> its sub-categories -> places
    @Test
    public void domesticHelpOpensFromTheHomeGrid() throws Exception {
        openFromHome("Domestic Help", "Maids");
        RecyclerView places = await(() -> ((DomesticByCategoryFragment) shown()).placebycategoryItemRecycler, 1);
        assertEquals("Experienced Housemaid", text(places.getChildAt(0), R.id.txtPlaceName));
    }

    // Drawer Promotions -> the Promos category's places with the promo badge -> detail
    @Test
    public void promoPlacesListThePromosCategory() throws Exception {
        startMain();
        drawer(R.id.nav_promo);
        RecyclerView places = await(() -> ((PromoPlacesFragment) shown()).promoPlaceRecycler, 1);
        View row = places.getChildAt(0);
        assertEquals("Fort Bible Bookshop", text(row, R.id.txtPlaceName));
        assertEquals(View.VISIBLE, row.findViewById(R.id.imgPrommo).getVisibility());
        tapRow(places, "Fort Bible Bookshop");
        // The detail intent carries the promo place, identified by its unique id.
        assertEquals("pl0008", ((PlaceItem) started(PlaceDetailActivity.class).getSerializableExtra("place")).getUnique_id());
    }

    // A-Z and Most popular tabs: categories on Home, places of a sub-category
    @Test
    public void tabsOrderByNameOrByPopularity() throws Exception {
        startMain();
        HomeFragment home = (HomeFragment) shown();
        // On the A-Z tab the grid is ordered by name; Most popular below reorders the same eight
        // categories.
        assertEquals(Arrays.asList("Churches", "Classifieds", "Domestic Help", "Events", "Health", "Promos", "Schools", "Shops"),
                texts(grid(), R.id.txtCategoryName));
        home.linMostPopular.performClick();
        idle();
        assertEquals(Arrays.asList("Churches", "Promos", "Classifieds", "Events", "Domestic Help", "Schools", "Shops", "Health"),
                texts(grid(), R.id.txtCategoryName));

        tapRow(grid(), "Churches");
        tapRow(await(() -> ((SubCategoryFragment) shown()).subCategoryItemRecycler, 4), "Protestant Churches");
        PlaceByCategoryFragment places = (PlaceByCategoryFragment) shown();
        await(() -> places.placebycategoryItemRecycler, 2);
        assertEquals(Arrays.asList("Holy Trinity Church", "Wolvendaal Church"), texts(places.placebycategoryItemRecycler, R.id.txtPlaceName));
        places.linMostPopular.performClick();
        idle();
        // Most popular puts Wolvendaal Church ahead of Holy Trinity Church, the reverse of their
        // name order.
        assertEquals(Arrays.asList("Wolvendaal Church", "Holy Trinity Church"), texts(places.placebycategoryItemRecycler, R.id.txtPlaceName));
    }

    // A filter typed on the A-Z tab narrows the rows shown, not the list: Most popular shows every
    // sub-category again (Churches, Classifieds, Domestic Help)
    @Test
    public void filterOnTheNameTabThenMostPopularShowsEverySubCategory() throws Exception {
        startMain();
        tapRow(grid(), "Churches");
        SubCategoryFragment churches = (SubCategoryFragment) shown();
        await(() -> churches.subCategoryItemRecycler, 4);
        // The filter narrows the rows shown, but switching to Most popular shows all four
        // sub-categories again, in popularity order.
        churches.setTextChangeQuery("retreat");
        churches.linMostPopular.performClick();
        idle();
        assertEquals(Arrays.asList("Catholic Churches", "Protestant Churches", "Prayer Centres", "Retreats"),
                texts(churches.subCategoryItemRecycler, R.id.txtCategoryName));

        main.onBackPressed();
        // Going back rebuilds Home, so the grid is awaited again before the next tap.
        tapRow(await(() -> grid(), 8), "Classifieds");
        ClassifiedFragment classifieds = (ClassifiedFragment) shown();
        await(() -> classifieds.classifiedItemRecycler, 2);
        classifieds.setTextChangeQuery("prop");
        classifieds.linMostPopular.performClick();
        idle();
        assertEquals(Arrays.asList("Vehicles", "Property"), texts(classifieds.classifiedItemRecycler, R.id.txtCategoryName));

        main.onBackPressed();
        tapRow(await(() -> grid(), 8), "Domestic Help");
        DomesticHelpFragment domestic = (DomesticHelpFragment) shown();
        await(() -> domestic.domestichelpItemRecycler, 2);
        domestic.setTextChangeQuery("driv");
        domestic.linMostPopular.performClick();
        idle();
        assertEquals(Arrays.asList("Maids", "Drivers"), texts(domestic.domestichelpItemRecycler, R.id.txtCategoryName));
    }

    // Most popular orders the places of a classified or domestic sub-category by popularity
    @Test
    public void mostPopularOrdersClassifiedAndDomesticPlaces() throws Exception {
        startMain();
        JSONArray places = new JSONArray();
        // most_populars is given as text, 2 and 9; the rows must come out as More before Less.
        for (String[] p : new String[][] {{"Less", "2"}, {"More", "9"}}) {
            places.put(new JSONObject().put("place_name", p[0]).put("most_populars", p[1]).put("lat", "6.9").put("lng", "79.9"));
        }
        for (Fragment screen : Arrays.asList(new ClassifiedByCategoryFragment(), new DomesticByCategoryFragment())) {
            // Each screen gets an argument bundle with no keys, and the answer is then handed over
            // through setResponseFromService instead of a fetch.
            screen.setArguments(new Bundle());
            main.getSupportFragmentManager().beginTransaction().replace(R.id.mainActivityframelayout, screen).commitNow();
            if (screen instanceof ClassifiedByCategoryFragment) ((ClassifiedByCategoryFragment) screen).setResponseFromService(places);
            else ((DomesticByCategoryFragment) screen).setResponseFromService(places);
            screen.getView().findViewById(R.id.linMostPopular).performClick();
            idle();
            assertEquals(Arrays.asList("More", "Less"), texts(screen.getView().findViewById(R.id.placebycategoryItemRecycler), R.id.txtPlaceName));
        }
    }

    // Offline nothing is fetched: the tabs of each category list still switch, over an empty list
    @Test
    public void offlineCategoryListTabsShowAnEmptyList() throws Exception {
        startMain();
        // With no active network nothing is fetched, so the tabs switch over empty lists.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        for (Fragment screen : Arrays.asList(new SubCategoryFragment(), new PlaceByCategoryFragment(), new ClassifiedFragment(),
                new ClassifiedByCategoryFragment(), new DomesticHelpFragment(), new DomesticByCategoryFragment())) {
            screen.setArguments(new Bundle());
            main.getSupportFragmentManager().beginTransaction().replace(R.id.mainActivityframelayout, screen).commitNow();
            screen.getView().findViewById(R.id.linMostPopular).performClick();
            screen.getView().findViewById(R.id.linAtoZ).performClick();
            idle();
            // A screen that is still resumed after both tab presses has kept running through the
            // switches.
            assertTrue(screen.isResumed());
        }
    }

    // SelectCategoryActivity opened before Home has loaded the categories fetches them and shows them
    @Test
    public void categoryPickerLoadsTheMainCategoriesItself() throws Exception {
        // Category id 6 is passed as already chosen; it shows as selected at adapter position 5.
        ArrayList<CategoryItem> chosen = new ArrayList<>(Arrays.asList(new CategoryItem(6, "Schools", "", "", "", "30")));
        ActivityController<SelectCategoryActivity> picker = Robolectric.buildActivity(SelectCategoryActivity.class,
                new Intent(app, SelectCategoryActivity.class).putExtra("select_cate", chosen).putExtra("isInterested", true)).setup();
        // MAINCATEGORY was cleared in setup, so these eight categories can only come from the
        // picker's own fetch.
        waitFor(() -> PrefUtils.MAINCATEGORY.size() == 8);
        idle();
        assertEquals(8, picker.get().mainCategoryAdapter.getItemCount());
        assertEquals(Arrays.asList(5), picker.get().mainCategoryAdapter.getSelectedItems());
    }

    // ---- helpers ----

    private void startMain() throws Exception {
        main = Robolectric.buildActivity(FaithAppMainActivity.class).setup().get();
        // Home is ready once its grid has laid out all eight categories.
        await(() -> ((HomeFragment) shown()).categoryItemRecycler, 8);
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.mainActivityframelayout);
    }

    private RecyclerView grid() {
        return ((HomeFragment) shown()).categoryItemRecycler;
    }

    private void drawer(int itemId) {
        // Drawer items are chosen by calling the main screen's handler with the menu item, the
        // same path a tap takes.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(itemId));
        idle();
    }

    private void openFromHome(String category, String sub) throws Exception {
        startMain();
        tapRow(grid(), category);
        // Classifieds and Domestic Help show their sub-categories in lists with different ids.
        RecyclerView subs = await(() -> (RecyclerView) shown().getView().findViewById(
                category.equals("Classifieds") ? R.id.classifiedItemRecycler : R.id.domestichelpItemRecycler), 2);
        tapRow(subs, sub);
    }

    private AlertDialog homeSearch(int tile, String keyword) {
        shown().getView().findViewById(tile).performClick();
        // The tile's dialog is the latest one shown. With a null keyword it is returned
        // unsubmitted, for the caller to drive.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (keyword != null) {
            ((EditText) dialog.findViewById(R.id.edtSearchKeyword)).setText(keyword);
            dialog.findViewById(R.id.btnListResult).performClick();
        }
        return dialog;
    }

    private void screenSearch(String keyword, boolean promoOnly) {
        shown().getView().findViewById(R.id.rippleSearchByKeyword).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtSearchKeyword)).setText(keyword);
        ((CheckBox) dialog.findViewById(R.id.chkPromoOnly)).setChecked(promoOnly);
        // Screen searches submit through the dialog's positive button, not through btnListResult
        // as on Home.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private void asksForLocation(Runnable press) {
        // Records the last request before the press, so assertNotSame below needs a new request
        // object.
        Object asked = shadowOf(main).getLastRequestedPermission();
        press.run();
        idle();
        assertNotSame(asked, shadowOf(main).getLastRequestedPermission());
    }

    /** The selections of the latest picker dialog's list. */
    private static SelectableAdapter<?> picked() {
        return (SelectableAdapter<?>) ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.selectMainCategory)).getAdapter();
    }

    private boolean noResultShown() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView message = d.findViewById(android.R.id.message);
            // Matches only a shown dialog whose message is exactly "No place found".
            if (d.isShowing() && message != null && "No place found".contentEquals(message.getText())) return true;
        }
        return false;
    }

    private static PlaceItem place(String name, int pack, String date, int popular) throws Exception {
        // Every place gets the same position and sub-category 13, so only package, date and
        // popularity set its order.
        return new PlaceItem(new JSONObject().put("place_name", name).put("pacakge_id", pack).put("duplicate_create_date", date)
                .put("most_populars", String.valueOf(popular)).put("lat", "6.9").put("lng", "79.9").put("subcat_id", "13").toString());
    }

    /**
     * The value is a JSON object or a JSON array depending on the service, hence Object.
     */
    private static Object data(String service, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://www.mobileservice.example/app/service/" + service + ".php").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        // The \A delimiter makes Scanner return the whole response body in one token.
        return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next()).get("data");
    }

    private static List<String> names(List<PlaceItem> places) {
        List<String> out = new ArrayList<>();
        for (PlaceItem p : places) out.add(p.getPlace_name());
        return out;
    }

    private static List<String> sorted(List<String> list) {
        // Sorts the given list in place and returns that same list.
        Collections.sort(list);
        return list;
    }

    private static String text(View row, int id) {
        TextView view = row.findViewById(id);
        // Gives null when a row lacks the view, such as an ad row.
        return view == null ? null : view.getText().toString();
    }

    private static List<String> texts(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        // Reads only the rows laid out, in screen order, not the whole adapter.
        for (int i = 0; i < list.getChildCount(); i++) out.add(text(list.getChildAt(i), id));
        return out;
    }

    private static boolean hasText(View v, String s) {
        // A text view matches only when its whole text equals s. A view that is neither a TextView
        // nor a ViewGroup gives false.
        if (v instanceof TextView) return s.contentEquals(((TextView) v).getText());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (hasText(((ViewGroup) v).getChildAt(i), s)) return true;
        }
        return false;
    }

    private static void tapRow(RecyclerView list, String s) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Taps the first laid-out row that shows the text exactly, and fails if no such row is
            // laid out.
            if (hasText(list.getChildAt(i), s)) {
                tap(list, list.getChildAt(i));
                return;
            }
        }
        throw new AssertionError("no row " + s);
    }

    private static void tap(RecyclerView list, View row) {
        // The row's left and top are relative to the list, so (x, y) is the row's centre in the
        // list's coordinates.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The finger lifts 20 ms after pressing, well under the long-press timeout, so this is a
        // click.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Waits until the list given by the screen shown has laid out the given number of rows. */
    private static RecyclerView await(Callable<RecyclerView> list, int rows) throws Exception {
        waitFor(() -> list.call().getChildCount() == rows);
        // Calls the supplier again, because a new screen may have replaced the one the list came
        // from.
        return list.call();
    }

    /** The next activity started of that class (null: any ACTION_VIEW), waiting for a task to start it. */
    private Intent started(Class<?> type) throws Exception {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent i;
            // Intents that do not match are used up and not kept. With a null type, the first
            // ACTION_VIEW intent is taken.
            while (found[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null) {
                if (type == null ? Intent.ACTION_VIEW.equals(i.getAction())
                        : i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static void idle() {
        // Advances the looper clock by 50 ms, so work posted with a short delay also runs, not
        // only work already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            idle();
            try {
                // A RuntimeException, such as a cast failing while another fragment is still
                // shown, counts as not yet.
                if (condition.call()) return;
            } catch (RuntimeException notYet) {
                // the screen is not there yet
            }
            Thread.sleep(50);
        }
        // The last check is made outside the try, so its exception or a false result fails the
        // test after about 200 rounds.
        assertTrue("timed out", condition.call());
    }
}
