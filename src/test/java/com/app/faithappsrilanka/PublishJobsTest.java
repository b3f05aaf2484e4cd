/*
 * Drives the My Places list, the four-step publish wizard, the edit wizard and the posted-ads
 * manager, then checks the result on the service. Before each test the setup logs Anne in, refills
 * the static PrefUtils lists of categories, subcategories, provinces, packages and form fields
 * from the server, and clears the last known location, so every screen starts from the same data.
 * Wizard tests move through steps with next, which expects the step to advance, and stays, which
 * expects a snackbar error and the same step. shown reads the rows of a posted-ads tab, qrText
 * decodes saved QR images with ZXing, and post and waitFor pass through to AppFlow. Places created
 * by a test are deleted in finally blocks.
 */
package com.app.faithappsrilanka;

import static com.app.faithappsrilanka.AppFlow.idle;
import static com.app.faithappsrilanka.AppFlow.nextStarted;
import static com.app.faithappsrilanka.AppFlow.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.codetroopers.betterpickers.datepicker.DatePicker;
import com.codetroopers.betterpickers.datepicker.DatePickerDialogFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import javax.imageio.ImageIO;

/** My places, the publish and edit wizards, and managing posted ads, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class PublishJobsTest {

    /**
     * Every endpoint name passed to post is appended to this base.
     */
    static final String SERVICE = "https://www.placesguide.example/app/service/";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void logInAndLoadLists() throws Exception {
        // Anne's place list is requested as user_id 1 elsewhere in this class, so her places
        // belong to user 1.
        PrefUtils.setCurrentUser(new UserProf(post("login_user.php", "email", "anne@users.example", "password", "anne123")
                .getJSONObject("data").toString()), app);
        // load clears each list before filling it, so an item added by an earlier test, such as
        // the extra Bakeries category, does not carry over.
        load(PrefUtils.MAINCATEGORY, "main_cat_list.php", CategoryItem::new);
        load(PrefUtils.SUBCATEGORYLIST, "all_sub_cat_list.php", SubCategoryItem::new);
        load(PrefUtils.PROVINCELIST, "province_list.php", ProvinceItem::new);
        load(PrefUtils.PACKAGE_LIST, "package_list.php", PackageItem::new);
        load(PrefUtils.INPUT_FORM_FIELD, "form_field_list.php", InputFormField::new);
        // Cleared so the wizard's automatic location cannot take a value left behind by another
        // test.
        PrefUtils.mLastLocation = null;
    }

    @Test
    public void myPlacesListsTheUsersPlacesAndOpensOne() throws Exception {
        FaithAppMainActivity main = Robolectric.buildActivity(FaithAppMainActivity.class).setup().get();
        PublishFragment f = (PublishFragment) open(main, R.id.nav_publishplace);
        JSONArray mine = post("place_user_list.php", "user_id", "1").getJSONArray("data");
        // The screen's list is filled asynchronously, so the wait compares its size with the
        // server's count for user 1.
        waitFor(() -> f.rowListItem.size() == mine.length());
        List<Integer> ids = new ArrayList<>();
        for (PlaceItem item : f.rowListItem) {
            ids.add(item.getPlace_id());
        }
        // containsAll rather than equality, because places added for user 1 by other tests can
        // stay on the server.
        assertTrue(ids.containsAll(Arrays.asList(1, 2, 5, 7, 9, 12)));
        assertEquals(View.GONE, f.txtNoPlaceFound.getVisibility());

        // tap sends real touch events to the row at position 1, and the detail screen is expected
        // to receive that row's place.
        tap(f.myPlacesRecycler, 1);
        Intent detail = nextStarted(main, PlaceDetailActivity.class);
        assertEquals(ids.get(1).intValue(), ((PlaceItem) detail.getSerializableExtra("place")).getPlace_id());

        // fab_search is a static field of the main activity; in the publish section it opens the
        // publish wizard.
        assertEquals(View.VISIBLE, FaithAppMainActivity.fab_search.getVisibility());
        FaithAppMainActivity.fab_search.performClick();
        nextStarted(main, PublishNewPlaceActivity.class);
    }

    @Test
    public void publishAPlaceInFourStepsAndFindItWithItsImagesAndQr() throws Exception {
        PublishNewPlaceActivity a = Robolectric.buildActivity(PublishNewPlaceActivity.class).setup().get();
        // steps holds the four page fragments of the wizard, in order.
        AddPlaceFirstFragment first = (AddPlaceFirstFragment) a.steps[0];
        // Choosing main category position 2 loads its form fields; the first row's label "Price *"
        // shows they have arrived.
        first.spinnerMainCategory.setSelection(2);
        waitFor(() -> formLabel(first.linCategoryForms, 0).equals("Price *"));
        first.edtPlaceName.setText("Van for Hire");
        first.edtLongDescription.setText("Nine seats, with driver.");
        // This price is expected on the server inside short_description after submit.
        formInput(first.linCategoryForms, 0).setText("2500000");
        pickFromGallery(a, first.ripplePlaceBanner, "banner.png");
        pickFromGallery(a, first.rippleAddPlaceImage1, "photo.png");
        // Both picked images are expected to be copied to paths containing /faithapp/image_ before
        // the step is left.
        waitFor(() -> first.place_icon_image.contains("/faithapp/image_") && first.imagePathString.get(0).contains("/faithapp/image_"));
        next(a, 1);

        AddPlaceSeconFragment second = (AddPlaceSeconFragment) a.steps[1];
        second.edtAddress.setText("Galle Road");
        // In manual mode the location tile opens the map picker for a result; answering with a
        // lat_lng extra of 6.91, 79.85 sets the place position.
        second.radioGpsType.check(R.id.radioManual);
        second.rippleAddPlaceIcon.performClick();
        ShadowActivity.IntentForResult map = nextForResult(a, SelectMapLocationActivity.class);
        shadowOf(a).receiveResult(map.intent, Activity.RESULT_OK, new Intent().putExtra("lat_lng", new LatLng(6.91, 79.85)));
        next(a, 2);

        AddPlaceThirdFragment third = (AddPlaceThirdFragment) a.steps[2];
        third.edtTelephone.setText("0771234567");
        third.radioGroupIsPromo.check(R.id.radioYes);
        third.txtExpiryDate.performClick();
        idle();
        DatePickerDialogFragment picker = null;
        // The date picker is found by scanning the fragment manager; if there are several, the
        // last one found is used.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            picker = f instanceof DatePickerDialogFragment ? (DatePickerDialogFragment) f : picker;
        }
        assertNotNull(picker);
        ((DatePicker) picker.getView().findViewById(com.codetroopers.betterpickers.R.id.date_picker)).setDate(2031, 5, 30);
        picker.getView().findViewById(com.codetroopers.betterpickers.R.id.done_button).performClick();
        assertTrue(third.txtExpiryDate.getText().toString().startsWith("2031-06-30 "));
        next(a, 3);

        AddPlaceFourthFragment fourth = (AddPlaceFourthFragment) a.steps[3];
        fourth.edtKeywords.setText("van hire");
        fourth.btnGenerateQr.performClick();
        // The QR image is first written to a local file, and its text is expected to hold the
        // package name followed by the place name and address.
        assertTrue(new File(a.PLACEITEM.getQrcode_url()).length() > 0);
        assertTrue(qrText(new File(a.PLACEITEM.getQrcode_url()).toURI().toString()).contains(app.getPackageName() + " Van for Hire Galle Road"));
        fourth.btnSubmitPlace.performClick();
        waitFor(a::isFinishing);
        assertEquals("Your place has been saved", ShadowToast.getTextOfLatestToast());

        // The new place is found by name among user 1's places.
        JSONObject place = serverPlace("Van for Hire");
        try {
            assertEquals("5", place.getString("subcat_id"));
            assertEquals("3:2500000;4:New", place.getString("short_description"));
            assertEquals("Galle Road", place.getString("address"));
            assertEquals("6.91", place.getString("lat"));
            assertEquals("1", place.getString("mapStatus"));
            assertEquals("van hire", place.getString("keywords"));
            // Fax was never entered, so it is stored as an empty string.
            assertEquals("", place.getString("fax"));
            assertTrue(place.getString("expiry_dt").startsWith("2031-06-30 "));
            assertTrue(place.getString("place_icon").startsWith("http"));
            assertTrue(place.getString("qrcode_url").startsWith("http"));
            // One photo was picked, so imageList has one entry; the banner is stored separately as
            // place_icon.
            assertEquals(1, place.getJSONArray("imageList").length());
            assertTrue(place.getJSONArray("imageList").getString(0).startsWith("http"));
            // The uploaded QR is expected to also carry the unique id the server assigned, which
            // the local QR checked earlier could not contain.
            assertTrue(qrText(place.getString("qrcode_url")).contains(
                    " Unique Id:" + place.getString("unique_id") + ", Van for Hire Galle Road Telephone: 0771234567"));

            FaithAppMainActivity main = Robolectric.buildActivity(FaithAppMainActivity.class).setup().get();
            PublishFragment f = (PublishFragment) open(main, R.id.nav_publishplace);
            waitFor(() -> !f.rowListItem.isEmpty());
            boolean listed = false;
            for (PlaceItem item : f.rowListItem) {
                listed |= item.getPlace_id() == place.getInt("place_id");
            }
            assertTrue(listed);
        } finally {
            post("place_delete.php", "place_id", place.getString("place_id"));
        }
    }

    @Test
    public void editAPlaceAndSeeTheChangeOnTheServer() throws Exception {
        // The place is created directly with short_description "3:40000", so the edit wizard
        // should pre-fill its price field with 40000.
        JSONObject added = post("place_add.php", "user_id", "1", "subcat_id", "6", "place_name", "Annex in Dehiwala",
                "short_description", "3:40000", "address", "Hill Street", "town", "2", "district", "1", "province", "1",
                "lat", "6.85", "lng", "79.87", "telephone", "0112345678", "is_promo", "0", "map_status", "1",
                "package_id", "2").getJSONObject("data");
        String id = added.getString("place_id");
        try {
            PlaceItem place = new PlaceItem(post("place_detail.php", "place_id", id).getJSONObject("data").toString());
            Intent intent = new Intent(app, EditPlaceActivity.class).putExtra("place", place);
            EditPlaceActivity a = Robolectric.buildActivity(EditPlaceActivity.class, intent).setup().get();
            EditPlaceFirstFragment first = (EditPlaceFirstFragment) a.steps[0];
            assertEquals("Annex in Dehiwala", first.edtPlaceName.getText().toString());
            // The form rows of the edit screen fill asynchronously, so the test waits for the
            // stored value to appear.
            waitFor(() -> formInput(first.linCategoryForms, 0).getText().toString().equals("40000"));
            first.edtPlaceName.setText("Annex near the Zoo");
            formInput(first.linCategoryForms, 0).setText("45000");
            next(a, 1);
            EditPlaceSecondFragment second = (EditPlaceSecondFragment) a.steps[1];
            assertEquals("Hill Street", second.edtAddress.getText().toString());
            second.edtAddress.setText("Zoo Road");
            next(a, 2);
            // Step 3 is passed through without changes, and the telephone is later expected on the
            // server unchanged.
            next(a, 3);
            EditPlaceFourthFragment fourth = (EditPlaceFourthFragment) a.steps[3];
            // A QR is generated before submitting, as the wizard refuses to submit without one.
            fourth.btnGenerateQr.performClick();
            fourth.btnSubmitPlace.performClick();
            waitFor(a::isFinishing);

            JSONObject edited = post("place_detail.php", "place_id", id).getJSONObject("data");
            assertEquals("Annex near the Zoo", edited.getString("place_name"));
            assertEquals("3:45000", edited.getString("short_description"));
            assertEquals("Zoo Road", edited.getString("address"));
            assertEquals("Dehiwala", edited.getString("city_name"));
            assertEquals("0112345678", edited.getString("telephone"));
            // Editing must keep the unique id the place was created with.
            assertEquals(added.getString("unique_id"), edited.getString("unique_id"));
            assertTrue(edited.getString("qrcode_url").startsWith("http"));
        } finally {
            post("place_delete.php", "place_id", id);
        }
    }

    @Test
    public void editKeepsTheSavedImagesAndOpensForAnUnlistedProvince() throws Exception {
        JSONObject detail = post("place_detail.php", "place_id", "2").getJSONObject("data");
        PlaceItem place = new PlaceItem(detail.toString());
        // The province name is replaced with one the loaded province list is expected not to have;
        // the edit screen must still open and move past steps 1 and 2.
        place.setProvince_name("Northern");
        EditPlaceActivity a = Robolectric.buildActivity(EditPlaceActivity.class,
                new Intent(app, EditPlaceActivity.class).putExtra("place", place)).setup().get();
        // EditPlaceActivity can be passed to next, so it is a PublishNewPlaceActivity sharing
        // steps and step.
        next(a, 1);
        // The saved image URLs must be carried into PLACEITEM unchanged, in the same order.
        assertEquals(detail.getJSONArray("imageList").getString(0), a.PLACEITEM.getImageList().get(0));
        assertEquals(detail.getJSONArray("imageList").getString(1), a.PLACEITEM.getImageList().get(1));
        next(a, 2);
    }

    @Test
    public void renewAnExpiredAdAndSeeItPending() throws Exception {
        FaithAppMainActivity main = Robolectric.buildActivity(FaithAppMainActivity.class).setup().get();
        ManagePostedAdsFragment m = (ManagePostedAdsFragment) open(main, R.id.nav_mangeads);
        try {
            waitFor(() -> !m.rowListItem.isEmpty());
            // pl0012 is expected to be Anne's only expired ad.
            assertEquals(Collections.singletonList("pl0012"), shown(m, m.linExpire));
            ManagePostedAdsFragment.RecyclerViewHolders row =
                    (ManagePostedAdsFragment.RecyclerViewHolders) page(m).findViewHolderForAdapterPosition(0);
            assertEquals(View.VISIBLE, row.btnRenewAds.getVisibility());
            row.btnRenewAds.performClick();
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("Your Ad Renewal request has been submitted for approval", ShadowToast.getTextOfLatestToast());
            // Renewing sets the place's status to "0", which the manager lists as pending.
            assertEquals("0", post("place_detail.php", "place_id", "12").getJSONObject("data").getString("status"));
            waitFor(() -> shown(m, m.linPending).contains("pl0012"));
            assertEquals(Collections.emptyList(), shown(m, m.linExpire));
        } finally {
            // Status "1" puts place 12 back as it was seeded.
            post("places_status_edit.php", "place_id", "12", "status", "1");
        }
    }

    @Test
    public void wizardStepsStayUntilTheirRequiredFieldsAreFilledAndSurviveRecreation() throws Exception {
        // The controller is kept so the same activity can be recreated later.
        ActivityController<PublishNewPlaceActivity> screen = Robolectric.buildActivity(PublishNewPlaceActivity.class).setup();
        PublishNewPlaceActivity a = screen.get();
        AddPlaceFirstFragment first = (AddPlaceFirstFragment) a.steps[0];
        first.spinnerMainCategory.setSelection(2);
        waitFor(() -> formLabel(first.linCategoryForms, 0).equals("Price *"));
        // Validation order on step 0: the place name is checked before the required Price field.
        stays(a, 0, "Please enter place name");
        first.edtPlaceName.setText("Bicycle");
        stays(a, 0, "Please enter Price");
        formInput(first.linCategoryForms, 0).setText("9000");
        next(a, 1);

        AddPlaceSeconFragment second = (AddPlaceSeconFragment) a.steps[1];
        second.spinnerProvince.setSelection(1);
        // Choosing province position 1 reloads the district list, whose first entry is expected to
        // be Kandy.
        waitFor(() -> second.districAdapter.getItem(0).getDistrict_name().equals("Kandy"));
        second.spinnerDistric.setSelection(1);
        stays(a, 1, "Please enter address");
        second.edtAddress.setText("Main Street");
        stays(a, 1, "Please choose the place location");
        Location device = new Location("gps");
        device.setLatitude(7.29);
        device.setLongitude(80.63);
        // Checking manual and then auto makes the auto choice a real change; RadioGroup.check does
        // nothing when the id is already checked, so auto then reads this location and lat becomes
        // "7.29".
        PrefUtils.mLastLocation = device;
        second.radioGpsType.check(R.id.radioManual);
        second.radioGpsType.check(R.id.radioAuto);
        next(a, 2);
        assertEquals("7.29", a.PLACEITEM.getLat());

        AddPlaceThirdFragment third = (AddPlaceThirdFragment) a.steps[2];
        stays(a, 2, "Please enter telephone");
        third.edtTelephone.setText("0812345678");
        third.radioGroupIsPromo.check(R.id.radioYes);
        // Marking the place as a promotion makes the expiry date required.
        stays(a, 2, "Please select expiry date");
        // The date callback is called directly; month 5 is June, giving 2031-06-30.
        third.onDialogDateSet(0, 2031, 5, 30);
        // Switching promotion back to No still keeps the chosen date, as the later expiry check
        // shows.
        third.radioGroupIsPromo.check(R.id.radioNo);
        next(a, 3);

        AddPlaceFourthFragment fourth = (AddPlaceFourthFragment) a.steps[3];
        AppFlow.noSnackbar(a);
        fourth.btnSubmitPlace.performClick();
        // Submitting without a QR code is refused with a snackbar, and the wizard stays open.
        snack(a, "Please generate the QR code");
        assertFalse(a.isFinishing());
        a.btnWizardBack.performClick();
        assertEquals(2, a.step);
        assertEquals("0812345678", third.edtTelephone.getText().toString());

        // After recreation the step, the entered data and exactly four fragments must remain, with
        // only step 2 visible.
        PublishNewPlaceActivity again = screen.recreate().get();
        assertEquals(2, again.step);
        assertEquals("Bicycle", again.PLACEITEM.getPlace_name());
        assertEquals(4, again.getSupportFragmentManager().getFragments().size());
        assertTrue(again.steps[2].isVisible() && !again.steps[3].isVisible());
        next(again, 3);
        assertTrue(again.PLACEITEM.getExpiry_dt().matches("2031-06-30 \\d\\d:\\d\\d:\\d\\d"));
        // Going back two steps and forward again shows that the province and district chosen
        // before recreation are still stored.
        again.btnWizardBack.performClick();
        again.btnWizardBack.performClick();
        idle();
        next(again, 2);
        assertEquals("2", again.PLACEITEM.getProvince_name());
        assertEquals("4", again.PLACEITEM.getDistrict_name());
    }

    @Test
    public void pageOneIsSavedForAMainCategoryWithoutSubcategories() throws Exception {
        // A main category with no subcategories is appended; position 8 is expected to be this new
        // entry.
        PrefUtils.MAINCATEGORY.add(new CategoryItem(new JSONObject().put("maincat_id", 9).put("cat_name", "Bakeries").toString()));
        PublishNewPlaceActivity a = Robolectric.buildActivity(PublishNewPlaceActivity.class).setup().get();
        AddPlaceFirstFragment first = (AddPlaceFirstFragment) a.steps[0];
        first.edtPlaceName.setText("Bread");
        first.spinnerMainCategory.setSelection(8);
        // With no subcategories the category spinner has no selection, so its position is
        // negative.
        waitFor(() -> first.spinnerCategory.getSelectedItemPosition() < 0);
        stays(a, 0, "Please select a category");
        // The name typed on step 0 is saved into PLACEITEM even though the step refuses to
        // advance.
        assertEquals("Bread", a.PLACEITEM.getPlace_name());
    }

    @Test
    public void aQrCodeThatCannotBeWrittenIsNotKept() throws Exception {
        // A plain file is created where the qr_code directory should go, so the QR image cannot be
        // written.
        File qrDir = new File(Environment.getExternalStorageDirectory(), "faithapp/qr_code");
        qrDir.getParentFile().mkdirs();
        assertTrue(qrDir.createNewFile());
        PublishNewPlaceActivity a = Robolectric.buildActivity(PublishNewPlaceActivity.class).setup().get();
        a.PLACEITEM.setPlace_name("Bicycle");
        a.PLACEITEM.setTelephone("0812345678");
        // showStep jumps straight to the last step without validating the earlier ones.
        a.showStep(3);
        AddPlaceFourthFragment fourth = (AddPlaceFourthFragment) a.steps[3];
        fourth.btnGenerateQr.performClick();
        // When writing fails, no QR path is kept and submit stays disabled.
        assertTrue(TextUtils.isEmpty(a.PLACEITEM.getQrcode_url()));
        assertFalse(fourth.btnSubmitPlace.isEnabled());
    }

    @Test
    public void postedAdsSplitIntoActivePendingExpiredGroupedByPackage() throws Exception {
        FaithAppMainActivity main = Robolectric.buildActivity(FaithAppMainActivity.class).setup().get();
        ManagePostedAdsFragment m = (ManagePostedAdsFragment) open(main, R.id.nav_mangeads);
        waitFor(() -> !m.rowListItem.isEmpty());
        String future = "2099-01-01 00:00:00", past = "2020-01-01 00:00:00";
        // Expected grouping: status "1" with a future expiry is active; status "0", or an expiry
        // equal to the creation date as with P2, is pending; status "1" with a past expiry, as
        // with E1, is expired.
        JSONArray ads = new JSONArray()
                .put(ad("A1", 1, "1", "2024-01-01 00:00:00", future))
                .put(ad("A2", 3, "1", "2024-02-01 00:00:00", future))
                .put(ad("A3", 1, "1", "2024-05-01 00:00:00", future))
                .put(ad("P1", 1, "0", "2024-01-01 00:00:00", future))
                .put(ad("P2", 2, "1", "2024-01-01 00:00:00", "2024-01-01 00:00:00"))
                .put(ad("P3", 2, "0", "2024-01-01 00:00:00", past))
                .put(ad("E1", 2, "1", "2024-01-01 00:00:00", past));
        // The list is fed straight into the fragment, bypassing the server.
        m.setResponseFromService(ads);

        List<String> active = shown(m, m.linActive);
        assertEquals(3, active.size());
        // A1 and A3 share package 1 and the newer A3 comes immediately before A1; where A2 of
        // package 3 falls is not checked.
        assertEquals(active.indexOf("A3") + 1, active.indexOf("A1"));
        assertTrue(active.contains("A2"));
        List<String> pending = shown(m, m.linPending);
        Collections.sort(pending);
        assertEquals(Arrays.asList("P1", "P2", "P3"), pending);
        assertEquals(Collections.singletonList("E1"), shown(m, m.linExpire));
        // Showing the active tab again gives the same order.
        assertEquals(active, shown(m, m.linActive));
    }

    static JSONObject ad(String uniqueId, int pack, String status, String created, String expiry) throws Exception {
        // place_id comes from the unique id's hashCode, which gives each made-up ad a different
        // number.
        return new JSONObject().put("place_id", uniqueId.hashCode()).put("unique_id", uniqueId).put("pacakge_id", pack)
                .put("status", status).put("create_at", created).put("duplicate_create_date", created).put("expiry_dt", expiry);
    }

    // Shows a tab and gives the unique ids of the rows in the list of the page now shown.
    static List<String> shown(ManagePostedAdsFragment m, View tab) {
        // Each row is bound into a new holder rather than read from laid-out views, so rows
        // outside the visible area are counted too.
        tab.performClick();
        idle();
        RecyclerView.Adapter adapter = page(m).getAdapter();
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(page(m), 0);
            adapter.onBindViewHolder(holder, i);
            ids.add(((ManagePostedAdsFragment.RecyclerViewHolders) holder).btnUniqueId.getText().toString());
        }
        return ids;
    }

    static RecyclerView page(ManagePostedAdsFragment m) {
        // Pages are found by a tag equal to their position, and the Integer tag is compared with
        // equals.
        return m.viewpager.findViewWithTag(m.viewpager.getCurrentItem()).findViewById(R.id.mangePostedAdsRecyclerView);
    }

    /**
     * Presses Next, runs pending looper work, then checks that the step advanced and that its
     * fragment is visible.
     */
    static void next(PublishNewPlaceActivity a, int expectedStep) {
        a.btnWizardNext.performClick();
        idle();
        assertEquals(expectedStep, a.step);
        assertTrue(a.steps[expectedStep].isVisible());
    }

    /**
     * Presses Next and expects a snackbar with this message while the step stays unchanged.
     */
    static void stays(PublishNewPlaceActivity a, int step, String message) {
        AppFlow.noSnackbar(a);
        a.btnWizardNext.performClick();
        snack(a, message);
        assertEquals(step, a.step);
    }

    static String formLabel(ViewGroup forms, int row) {
        // Returns "" while the row has not been added yet, so waits can poll this without an
        // exception.
        return forms.getChildCount() <= row ? "" : ((TextView) forms.getChildAt(row).findViewById(R.id.inputFormDescription)).getText().toString();
    }

    static EditText formInput(ViewGroup forms, int row) {
        return forms.getChildAt(row).findViewById(R.id.edtInputFormValue);
    }

    /**
     * The tile opens a dialog whose item 1 leads to the gallery; a 40 by 30 PNG is written to the
     * cache directory and sent back as the file URI answering the chooser request.
     */
    void pickFromGallery(Activity a, View tile, String name) throws Exception {
        tile.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        File picked = new File(app.getCacheDir(), name);
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picked);
        ShadowActivity.IntentForResult gallery = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, gallery.intent.getAction());
        shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
    }

    static void tap(RecyclerView list, int position) {
        // Runs pending work first so the row has been laid out and has a view holder.
        idle();
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // Touch point is the row's centre; the down and up events are 50 ms apart, which the list
        // takes as a tap.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    static String qrText(String url) throws Exception {
        // Accepts a file URI or an http URL; decode throws if no code is found in the image.
        BufferedImage image = ImageIO.read(new URL(url));
        int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))).getText();
    }

    /**
     * Returns the first of user 1's places with this exact name, or fails the test if there is
     * none.
     */
    static JSONObject serverPlace(String name) throws Exception {
        JSONArray mine = post("place_user_list.php", "user_id", "1").getJSONArray("data");
        for (int i = 0; i < mine.length(); i++) {
            if (mine.getJSONObject(i).getString("place_name").equals(name)) {
                return mine.getJSONObject(i);
            }
        }
        throw new AssertionError("not on the server: " + name);
    }

    static <T> void load(List<T> list, String endpoint, Function<String, T> make) throws Exception {
        // The request is made before clear, so a failed request leaves the list as it was.
        JSONArray data = post(endpoint).getJSONArray("data");
        list.clear();
        for (int i = 0; i < data.length(); i++) {
            list.add(make.apply(data.getJSONObject(i).toString()));
        }
    }

    static JSONObject post(String endpoint, String... pairs) throws Exception {
        return AppFlow.post(SERVICE + endpoint, pairs);
    }

    static void waitFor(AppFlow.Check check) throws Exception {
        // Gives up after 10000 ms and fails the test.
        if (!AppFlow.waitFor(10000, check)) {
            fail("condition not met in 10 s");
        }
    }

    /**
     * Started-for-result intents are removed in turn until one targets the given screen; any
     * others before it are discarded.
     */
    static ShadowActivity.IntentForResult nextForResult(Activity activity, Class<?> screen) {
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            if (next.intent.getComponent() != null && next.intent.getComponent().getClassName().equals(screen.getName())) {
                return next;
            }
        }
        throw new AssertionError("not started for result: " + screen.getSimpleName());
    }

    // Waits (on the looper's clock) for a snackbar with this message: a new one shows once the last has slid away.
    static void snack(Activity activity, String message) {
        // Up to 100 rounds of 50 ms of looper time, 5 s in all, which lets snackbar animations run
        // without any real waiting.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (shows(activity.getWindow().getDecorView(), message)) {
                return;
            }
        }
        fail("no snackbar: " + message);
    }

    static boolean shows(View view, String message) {
        // The id is checked before the cast, and the search goes on through every child after a
        // match.
        boolean found = view.getId() == R.id.snackbar_text && ((TextView) view).getText().toString().equals(message);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found |= shows(((ViewGroup) view).getChildAt(i), message);
            }
        }
        return found;
    }
}
