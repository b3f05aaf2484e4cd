/*
 * Drives the place detail screen and its review, favourite, contact and owner actions, then the
 * search-results map, map explorer, location picker, street view and geo-message editor, all under
 * Robolectric. Each test sets up data by posting straight to the service endpoints, opens the
 * screen, and then checks what the screen shows and what the server now holds. The nested Steps
 * helpers do the shared work: post sends form-encoded requests and parses the JSON reply, login
 * stores the returned user as the current user in PrefUtils, place and newPlace fetch or create a
 * place, and waitUntil pumps the main looper until a condition holds. Some state is static and
 * shared between tests, such as PrefUtils lists, mLastLocation and
 * SearchMapResultActivity.itemPlaces, so tests set it before building a screen, and tests that
 * change seeded rows put them back in finally blocks.
 */
package com.app.faithappsrilanka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/** Place detail, its actions, and the map screens, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class PlaceDetailMapsJobsTest {

    /**
     * Base for every endpoint these tests call; each helper appends an endpoint file name such as
     * place_detail.php.
     */
    static final String API = "http://www.api-host.example/app/service/";
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void openSeededPlaceShowsItsFieldsImagesAndReviews() throws Exception {
        // Ravi is not the owner of place 1, so the contact-owner section is expected to show and
        // the owner section to stay hidden.
        Steps.login("ravi@users.example", "ravi123");
        // The form-field definitions must be in PrefUtils before the screen opens, because the
        // detail text is expected to carry field lines such as Mass Times and Denomination.
        PrefUtils.INPUT_FORM_FIELD.clear();
        JSONArray fields = Steps.post(API + "form_field_list.php").getJSONArray("data");
        for (int i = 0; i < fields.length(); i++) {
            PrefUtils.INPUT_FORM_FIELD.add(new InputFormField(fields.getJSONObject(i).toString()));
        }
        PrefUtils.PACKAGE_LIST.clear();
        // Only the package at index 2 of the server's list is loaded, and the detail text is then
        // expected to read "Package: Gold".
        PrefUtils.PACKAGE_LIST.add(new PackageItem(Steps.post(API + "package_list.php").getJSONArray("data").getJSONObject(2).toString()));
        String image = "http://www.api-host.example/files/place-1-a.png";
        // Gives place 1 two images; the second URL comes from replacing "-a" with "-b", so
        // place-1-a.png becomes place-1-b.png. The finally block blanks both again.
        Steps.post(API + "place_image_upload.php", "place_id", "1", "image1", image, "image2", image.replace("-a", "-b"));
        // The view count is read before opening, because opening the screen is expected to raise
        // it by exactly one.
        int views = Integer.parseInt(Steps.place(1).getMost_populars());
        try {
            PlaceDetailActivity a = Steps.open(Steps.place(1));
            // Waits for reviews, images and the contact section together, so the assertions below
            // do not run while the screen is still filling in.
            Steps.waitUntil(() -> a.linReviews.getChildCount() > 0 && a.linPlaceImages.getChildCount() > 0
                    && a.linContactOwner.getVisibility() == View.VISIBLE);
            assertEquals("St. Anthony's Church", a.txtPlaceName.getText().toString());
            String detail = a.txtPlaceDetail.getText().toString();
            for (String line : new String[]{"Unique Id: pl0001", "Category: Catholic Churches", "Address: Kochchikade",
                    "Telephone: 0112329606", "Description: A shrine by the harbour, open every day.",
                    "Mass Times: Daily 6.00 am", "Denomination: Catholic", "Package: Gold"}) {
                assertTrue(line, detail.contains(line));
            }
            assertEquals(2, a.linPlaceImages.getChildCount());
            // Each image view carries its URL as content description, which is how the test tells
            // which image came first.
            assertEquals(image, a.linPlaceImages.getChildAt(0).getContentDescription());
            // texts joins the TextView children with no separator, so one review row reads as the
            // name, the rating out of 5, a newline, then the text.
            assertTrue(Steps.texts(a.linReviews).contains("Ravi Fernando (5/5)\nPeaceful place to pray."));
            assertEquals(View.GONE, a.linOwner.getVisibility());
            // The count can change after the screen has shown, so this is polled rather than
            // checked once.
            Steps.waitUntil(() -> Integer.parseInt(Steps.place(1).getMost_populars()) == views + 1);
        } finally {
            // Blank image fields put place 1 back as other tests expect it.
            Steps.post(API + "place_image_upload.php", "place_id", "1", "image1", "", "image2", "");
        }
    }

    @Test
    public void addAReviewAndFindItListedButNotAnEmptyOne() throws Exception {
        // A fresh place starts with no reviews, so the empty-state text and the single stored
        // review can both be checked exactly.
        PlaceItem place = Steps.newPlace(1, "Review Test Chapel");
        Steps.login("ravi@users.example", "ravi123");
        PlaceDetailActivity a = Steps.open(place);
        Steps.waitUntil(() -> Steps.texts(a.linReviews).equals("No reviews yet"));

        // A review made only of spaces is refused with an error on the field.
        a.edtReview.setText("   ");
        a.findViewById(R.id.btnSubmitReview).performClick();
        assertEquals("Enter your review", a.edtReview.getError().toString());

        // Rating 4 is expected to show as "(4/5)" in the review row.
        a.ratingReview.setRating(4);
        a.edtReview.setText("Lovely chapel");
        a.findViewById(R.id.btnSubmitReview).performClick();
        Steps.waitUntil(() -> Steps.texts(a.linReviews).contains("Ravi Fernando (4/5)\nLovely chapel"));
        assertEquals("Thank you for your review", ShadowToast.getTextOfLatestToast());
        // After a successful submit the review field is cleared.
        assertEquals("", a.edtReview.getText().toString());
        JSONArray reviews = Steps.post(API + "place_review_list.php", "place_id", "" + place.getPlace_id()).getJSONArray("data");
        // Exactly one review on the server shows that the whitespace-only attempt was never
        // stored.
        assertEquals(1, reviews.length());
        assertEquals("Lovely chapel", reviews.getJSONObject(0).getString("review"));
    }

    @Test
    public void ownerOpensTheOwnerScreensAndDeletesThePlace() throws Exception {
        PlaceItem place = Steps.newPlace(1, "Delete Test Hall");
        // Anne is expected to own places added for user 1, so the owner section shows and the
        // contact section stays hidden.
        Steps.login("anne@users.example", "anne123");
        PlaceDetailActivity a = Steps.open(place);
        Steps.waitUntil(() -> a.linOwner.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.linContactOwner.getVisibility());
        // Each row holds the button id, the screen it must start, and the extra key that carries
        // the place; the geo-message screen uses "placeItem" while the other two use "place".
        Object[][] links = {{R.id.btnEditGeoMessage, EditGeoMessageActivity.class, "placeItem"},
                {R.id.btnEditPlace, EditPlaceActivity.class, "place"}, {R.id.btnViewOnMap, MapExplorerActivity.class, "place"}};
        for (Object[] link : links) {
            a.findViewById((Integer) link[0]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass through the loop
            // sees only the intent from its own click.
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(((Class<?>) link[1]).getName(), next.getComponent().getClassName());
            assertEquals(place.getPlace_id(), ((PlaceItem) next.getSerializableExtra((String) link[2])).getPlace_id());
        }

        // Deleting asks for confirmation first; the positive button of that dialog carries out the
        // delete.
        a.findViewById(R.id.btnDeletePlace).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Steps.waitUntil(a::isFinishing);
        assertEquals("Place deleted", ShadowToast.getTextOfLatestToast());
        // place_detail.php reports status false once the place is gone.
        assertFalse(Steps.post(API + "place_detail.php", "place_id", "" + place.getPlace_id()).getBoolean("status"));
    }

    @Test
    public void favouriteAPlaceAndFindItInTheFavouritesList() throws Exception {
        Steps.login("ravi@users.example", "ravi123");
        // Place 2 is expected to be Wolvendaal Church, the name looked for in the favourites list
        // below.
        PlaceDetailActivity a = Steps.open(Steps.place(2));
        try {
            a.findViewById(R.id.btnFavorite).performClick();
            Steps.waitUntil(() -> "Added to your favourites".equals(ShadowToast.getTextOfLatestToast()));
            // User id 2 is Ravi's id, as the contact test also expects.
            JSONArray favourites = Steps.post("http://www.app-service.example/app/service/user_favorite_place.php",
                    "user_id", "2").getJSONArray("data");
            List<String> names = new ArrayList<>();
            for (int i = 0; i < favourites.length(); i++) {
                names.add(new PlaceItem(favourites.getJSONObject(i).toString()).getPlace_name());
            }
            assertTrue(names.toString(), names.contains("Wolvendaal Church"));
        } finally {
            // favorite "0" takes place 2 back out of Ravi's favourites, so the test can run again.
            Steps.post(API + "user_favorite_add.php", "user_id", "2", "place_id", "2", "favorite", "0");
        }
    }

    @Test
    public void contactRequestReachesTheOwnersListButNotAnEmptyOne() throws Exception {
        // A new owner account is registered and its returned user_id is used, so that owner's
        // request list starts empty.
        int owner = Steps.post(API + "user_register.php", "email", "owner6@users.example", "name", "Owner Six",
                "password", "x", "login_type", "4").getJSONObject("data").getInt("user_id");
        PlaceItem place = Steps.newPlace(owner, "Contact Test Shop");
        Steps.login("ravi@users.example", "ravi123");
        PlaceDetailActivity a = Steps.open(place);
        Steps.waitUntil(() -> a.linContactOwner.getVisibility() == View.VISIBLE);

        a.findViewById(R.id.btnContactOwner).performClick();
        // An empty message is refused with an error on the field.
        assertEquals("Enter a message", a.edtContactMessage.getError().toString());

        a.edtContactMessage.setText("Is it open on Sunday?");
        a.findViewById(R.id.btnContactOwner).performClick();
        Steps.waitUntil(() -> "Your request has been sent".equals(ShadowToast.getTextOfLatestToast()));
        // The owner's list is expected to hold one request: the message, the sender's name, the
        // sender's id "2", and the place id as post_id.
        JSONArray requests = Steps.post(API + "contact_vendor_list.php", "user_id", "" + owner).getJSONArray("data");
        assertEquals(1, requests.length());
        ContactVendorModel request = new ContactVendorModel(requests.getJSONObject(0).toString());
        assertEquals("Is it open on Sunday?", request.getMessage());
        assertEquals("Ravi Fernando", request.getName());
        assertEquals("2", request.getUser_id());
        assertEquals("" + place.getPlace_id(), request.getPost_id());
    }

    @Test
    public void aPlaceGoneFromTheServerShowsNoImagesNoReviewsAndRefusesActions() throws Exception {
        // A new place has no images and no reviews, so each list holds a single placeholder text,
        // which is why the wait checks for at least one child.
        PlaceItem place = Steps.newPlace(1, "Gone Chapel");
        Steps.login("ravi@users.example", "ravi123");
        PlaceDetailActivity a = Steps.open(place);
        Steps.waitUntil(() -> a.linReviews.getChildCount() > 0 && a.linPlaceImages.getChildCount() > 0);
        assertEquals("No images", Steps.texts(a.linPlaceImages));
        assertEquals("No reviews yet", Steps.texts(a.linReviews));
        // The place is deleted behind the open screen, so the review and favourite actions that
        // follow reach a place the server no longer knows.
        Steps.post(API + "place_delete.php", "place_id", "" + place.getPlace_id());

        a.edtReview.setText("Nice");
        a.findViewById(R.id.btnSubmitReview).performClick();
        // The failure is shown in a dialog; alertMessage returns null until a showing dialog has a
        // message view, so the wait keeps polling until then.
        Steps.waitUntil(() -> "Your review could not be submitted".equals(Steps.alertMessage()));
        a.findViewById(R.id.btnFavorite).performClick();
        // Favouriting the deleted place shows the server's "unknown place" message.
        Steps.waitUntil(() -> "unknown place".equals(Steps.alertMessage()));
    }

    @Test
    public void searchResultsMapShowsOneMarkerPerPlaceAndATapOpensIt() throws Exception {
        // Permission is granted first, so the map is expected to turn on the my-location layer.
        Steps.grantLocation();
        JSONArray data = Steps.post(API + "place_list.php", "subcat_id", "1").getJSONArray("data");
        ArrayList<PlaceItem> places = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            places.add(new PlaceItem(data.getJSONObject(i).toString()));
        }
        assertTrue(places.size() > 1);
        // The static list must be set before the activity is built, because the screen takes its
        // places from this field.
        SearchMapResultActivity.itemPlaces = places;
        SearchMapResultActivity a = Robolectric.buildActivity(SearchMapResultActivity.class).setup().get();
        // The map arrives asynchronously, so the wait covers both the map object and the full
        // marker count.
        Steps.waitUntil(() -> a.mapGoogle != null && a.mapGoogle.getMarkers().size() == places.size());
        List<Marker> markers = a.mapGoogle.getMarkers();
        // Markers are expected in list order, with the unique id as title and the place name as
        // snippet.
        for (int i = 0; i < places.size(); i++) {
            assertEquals(places.get(i).getUnique_id(), markers.get(i).getTitle());
            assertEquals(places.get(i).getPlace_name(), markers.get(i).getSnippet());
        }
        // The camera is expected to centre on the first place.
        assertEquals(places.get(0).getPosition(), a.mapGoogle.getCameraPosition().target);
        assertTrue(a.mapGoogle.isMyLocationEnabled());

        // The first tap on a marker opens that place's detail.
        a.mapGoogle.clickMarker(markers.get(1));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PlaceDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(places.get(1).getPlace_id(), ((PlaceItem) next.getSerializableExtra("place")).getPlace_id());
        // A second tap on the same marker starts nothing, so getNextStartedActivity gives null.
        a.mapGoogle.clickMarker(markers.get(1));
        assertNull("a second tap only shows the info window", shadowOf(a).getNextStartedActivity());
        a.mapGoogle.clickInfoWindow(markers.get(0));
        assertEquals(places.get(0).getPlace_id(),
                ((PlaceItem) shadowOf(a).getNextStartedActivity().getSerializableExtra("place")).getPlace_id());

        // A long press opens street view at the pressed point.
        a.mapGoogle.longClick(new LatLng(7.0, 80.0));
        Steps.assertStreetView(shadowOf(a).getNextStartedActivity(), 7.0, 80.0);
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_hybrid));
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, a.mapGoogle.getMapType());

        // An empty list must still give a ready map, just with no markers.
        SearchMapResultActivity.itemPlaces = new ArrayList<>();
        SearchMapResultActivity none = Robolectric.buildActivity(SearchMapResultActivity.class).setup().get();
        Steps.waitUntil(() -> none.mapGoogle != null && none.mapGoogle.getMarkers().isEmpty());
    }

    @Test
    public void mapExplorerShowsThePlaceWithItsFenceAndLinks() throws Exception {
        Steps.grantLocation();
        Steps.login("ravi@users.example", "ravi123");
        PlaceItem place = Steps.place(1);
        MapExplorerActivity a = Robolectric.buildActivity(MapExplorerActivity.class,
                new Intent(app, MapExplorerActivity.class).putExtra("place", place)).setup().get();
        Steps.waitUntil(() -> a.mapGoogle != null && a.mapGoogle.getMarkers().size() == 1);
        // On this screen the marker title is the place name, unlike the search map, which uses the
        // unique id.
        assertEquals("St. Anthony's Church", a.mapGoogle.getMarkers().get(0).getTitle());
        assertEquals(place.getPosition(), a.mapGoogle.getCameraPosition().target);
        // The place is shown at zoom 18.
        assertEquals(18f, a.mapGoogle.getCameraPosition().zoom, 0);
        assertEquals(place.getPosition(), a.mapGoogle.getCircles().get(0).getCenter());
        // The fence radius is in metres; the next test shows a distance of 0.5 becoming 500, so
        // 100 m here matches a stored distance of 0.1.
        assertEquals(100, a.mapGoogle.getCircles().get(0).getRadius(), 0.01);
        assertTrue(a.mapGoogle.isMyLocationEnabled());

        a.mapGoogle.clickInfoWindow(a.mapGoogle.getMarkers().get(0));
        assertEquals(1, ((PlaceItem) shadowOf(a).getNextStartedActivity().getSerializableExtra("place")).getPlace_id());
        a.findViewById(R.id.fab_streetView).performClick();
        // The street-view button opens the panorama at place 1's own coordinates.
        Steps.assertStreetView(shadowOf(a).getNextStartedActivity(), 6.9465, 79.856);
        a.mapGoogle.longClick(new LatLng(6.5, 80.5));
        Steps.assertStreetView(shadowOf(a).getNextStartedActivity(), 6.5, 80.5);
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_terrain));
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, a.mapGoogle.getMapType());
    }

    @Test
    public void mapExplorerAsksForLocationAndDrawsTheFenceInKilometres() {
        // Built inline so the fence distance is known: 0.5 km is expected as a 500 m circle.
        PlaceItem place = new PlaceItem("{\"place_id\":1,\"place_name\":\"Fenced\",\"lat\":\"6.9\",\"lng\":\"79.8\","
                + "\"geo_fenching_distance\":\"0.5\"}");
        MapExplorerActivity a = Robolectric.buildActivity(MapExplorerActivity.class,
                new Intent(app, MapExplorerActivity.class).putExtra("place", place)).setup().get();
        Steps.waitUntil(() -> a.mapGoogle != null && a.mapGoogle.getMarkers().size() == 1);
        assertEquals(500, a.mapGoogle.getCircles().get(0).getRadius(), 0.01);
        // No permission has been granted yet, so my-location stays off and the activity requests
        // permission with its own request code.
        assertFalse(a.mapGoogle.isMyLocationEnabled());
        assertEquals(MapExplorerActivity.MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATIONANDCOARSE,
                shadowOf(a).getLastRequestedPermission().requestCode);

        // The grant comes before the result callback so that the screen can turn on my-location
        // inside it.
        Steps.grantLocation();
        a.onRequestPermissionsResult(MapExplorerActivity.MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATIONANDCOARSE,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(a.mapGoogle.isMyLocationEnabled());
    }

    @Test
    public void selectMapLocationReturnsTheLongPressedPoint() {
        Steps.grantLocation();
        Location last = new Location("gps");
        last.setLatitude(7.29);
        last.setLongitude(80.63);
        // The last known location sets where the picker's camera starts; it is a static field, so
        // it is cleared at the end.
        PrefUtils.mLastLocation = last;
        SelectMapLocationActivity a = Robolectric.buildActivity(SelectMapLocationActivity.class).setup().get();
        Steps.waitUntil(() -> a.mapGoogle != null);
        assertEquals(new LatLng(7.29, 80.63), a.mapGoogle.getCameraPosition().target);

        // A long press ends the picker with RESULT_OK and the pressed point in the "lat_lng"
        // extra.
        a.mapGoogle.longClick(new LatLng(6.93, 79.85));
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(new LatLng(6.93, 79.85), shadowOf(a).getResultIntent().getParcelableExtra("lat_lng"));
        PrefUtils.mLastLocation = null;
    }

    @Test
    public void streetViewShowsThePanoramaAtThePoint() {
        StreetViewActivity a = Robolectric.buildActivity(StreetViewActivity.class,
                new Intent(app, StreetViewActivity.class).putExtra("lat", 6.9465).putExtra("lng", 79.856)).setup().get();
        // The panorama is delivered asynchronously, so the test waits for it before reading its
        // position.
        Steps.waitUntil(() -> a.mPanorama != null);
        assertEquals(new LatLng(6.9465, 79.856), a.mPanorama.getLocation().position);
        assertTrue(a.mPanorama.isStreetNamesEnabled());
    }

    @Test
    public void geoMessageEditIsStoredAndEmptyMessagesAreRefused() throws Exception {
        PlaceItem place = Steps.newPlace(1, "Geo Test Church");
        Steps.login("anne@users.example", "anne123");
        EditGeoMessageActivity a = Robolectric.buildActivity(EditGeoMessageActivity.class,
                new Intent(app, EditGeoMessageActivity.class).putExtra("placeItem", place)).setup().get();
        // With both fields empty the enter message is checked first; the exit-message error only
        // appears once the enter message is filled.
        a.btnEditGeoMessage.performClick();
        assertEquals("Enter Geofence enter message", a.edtEnterGeoMessage.getError().toString());
        a.edtEnterGeoMessage.setText("Welcome to Geo Test Church");
        a.btnEditGeoMessage.performClick();
        assertEquals("Enter Geofence exit message", a.edtExitGeoMessage.getError().toString());

        a.edtExitGeoMessage.setText("Go in peace");
        a.btnEditGeoMessage.performClick();
        // Success is shown in a dialog, and pressing its positive button finishes the screen.
        Steps.waitUntil(() -> "Geo Alert Message Updated Successfully".equals(Steps.alertMessage()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Steps.waitUntil(a::isFinishing);
        // Both messages are then read back from the server to confirm they were stored.
        PlaceItem stored = Steps.place(place.getPlace_id());
        assertEquals("Welcome to Geo Test Church", stored.getGeo_enter_msg());
        assertEquals("Go in peace", stored.getGeo_exit_msg());
    }

    /** Steps shared by the tests above: server calls, log-in, waiting on the main looper. */
    static class Steps {
        /**
         * Arguments alternate key, value; a trailing key with no value is dropped by the loop
         * bound, so ("a","1","b") sends only a=1. PrefUtils.getQuery builds the body, which is
         * sent as UTF-8.
         */
        static JSONObject post(String url, String... keyValues) throws Exception {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            List<Pair<String, String>> params = new ArrayList<>();
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                params.add(new Pair<>(keyValues[i], keyValues[i + 1]));
            }
            try (OutputStream out = c.getOutputStream()) {
                out.write(PrefUtils.getQuery(params).getBytes("UTF-8"));
            }
            // The \A delimiter makes the whole reply one token; an empty body makes next throw,
            // and HttpURLConnection throws on an error status before this point.
            try (Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
                return new JSONObject(in.next());
            }
        }

        /**
         * Stores the "data" object of the login reply as the current user, so screens opened
         * afterwards act as that user.
         */
        static void login(String email, String password) throws Exception {
            JSONObject user = post(API + "login_user.php", "email", email, "password", password).getJSONObject("data");
            PrefUtils.setCurrentUser(new UserProf(user.toString()), RuntimeEnvironment.getApplication());
        }

        /**
         * Checked exceptions are wrapped in AssertionError so this can be called inside the
         * BooleanSupplier lambdas given to waitUntil.
         */
        static PlaceItem place(int id) {
            try {
                return new PlaceItem(post(API + "place_detail.php", "place_id", "" + id).getJSONObject("data").toString());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }

        // far from the places the other tests search near, since the places it adds stay on the server
        static PlaceItem newPlace(int owner, String name) throws Exception {
            // The add reply gives only the new id, so the full place is fetched again through
            // place; every place made here has the same coordinates and telephone.
            JSONObject added = post(API + "place_add.php", "user_id", "" + owner, "subcat_id", "1", "place_name", name,
                    "lat", "8.31", "lng", "80.41", "telephone", "0111234567").getJSONObject("data");
            return place(added.getInt("place_id"));
        }

        static PlaceDetailActivity open(PlaceItem place) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaceDetailActivity.class).putExtra("place", place);
            // setup takes the activity through create, start and resume, so the screen has begun
            // loading when it is returned.
            return Robolectric.buildActivity(PlaceDetailActivity.class, intent).setup().get();
        }

        static void grantLocation() {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        /**
         * Each round runs pending main-looper work and then checks; it fails after about 10 s of
         * wall time and sleeps 50 ms between rounds so background work can post its results.
         */
        static void waitUntil(BooleanSupplier condition) {
            long end = System.currentTimeMillis() + 10000;
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.getAsBoolean()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("timed out");
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }

        /**
         * Only direct TextView children are read and non-text views are skipped, so a list whose
         * only child is "No images" gives exactly "No images".
         */
        static String texts(ViewGroup group) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < group.getChildCount(); i++) {
                if (group.getChildAt(i) instanceof TextView) {
                    sb.append(((TextView) group.getChildAt(i)).getText());
                }
            }
            return sb.toString();
        }

        /**
         * Returns null when there is no dialog, when it is not showing, or when it has no standard
         * message view.
         */
        static String alertMessage() {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
            return message == null ? null : message.getText().toString();
        }

        /**
         * A missing extra reads as 0, so the check fails unless 0 was the expected value; the
         * tolerance is 1e-9.
         */
        static void assertStreetView(Intent intent, double lat, double lng) {
            assertNotNull(intent);
            assertEquals(StreetViewActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(lat, intent.getDoubleExtra("lat", 0), 1e-9);
            assertEquals(lng, intent.getDoubleExtra("lng", 0), 1e-9);
        }
    }
}
