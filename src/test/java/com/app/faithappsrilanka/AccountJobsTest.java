/*
 * Account and settings through the real screens and the stub server: update profile, settings (notification and
 * nearby categories, radius, interval, preferences, view counts), customer requests, feedback.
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
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Runs on Robolectric against a stub server. Several tests change server records and post the
 * original values back at their end, so later tests see the same data.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Base URL of the stub server. post() appends an endpoint name to it.
     */
    static final String SERVICE = "http://www.mobileservice.example/app/service/";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test. It stores the first user as the current user and reloads the
     * settings list from the server. It also resets the static PrefUtils lists and the last
     * location, which would otherwise carry over from the previous test.
     */
    @Before
    public void logInAndLoadLists() throws Exception {
        logIn("anne@users.example", "anne123");
        // Emptied so that startMain can wait for the home page to fill it again.
        PrefUtils.MAINCATEGORY.clear();
        PrefUtils.APPSETTINGITEM.clear();
        JSONArray settings = post("setting_list.php").getJSONArray("data");
        for (int i = 0; i < settings.length(); i++) {
            PrefUtils.APPSETTINGITEM.add(new AppSettingItem(settings.getJSONObject(i).toString()));
        }
        PrefUtils.NOTIFICATIONSELECT.clear();
        PrefUtils.mLastLocation = null;
    }

    @Test
    public void profileChangeReachesServerAndDrawerHeader() throws Exception {
        logIn("ravi@users.example", "ravi123");
        FaithAppMainActivity main = startMain();
        UpdateProfileFragment f = (UpdateProfileFragment) open(main, R.id.nav_userprofile);
        assertEquals("Ravi Fernando", f.input_name.getText().toString());
        assertEquals("1979", f.spinnerDate.getSelectedItem());
        assertEquals(R.id.radioMale, f.genderGroup.getCheckedRadioButtonId());

        File picked = new File(app.getCacheDir(), "picked.png");
        writePng(picked);
        // Item 1 of the picture dialog is the gallery, which the fragment starts as an
        // ACTION_CHOOSER. The returned data is the file URI of the PNG written above.
        ShadowActivity.IntentForResult gallery = choosePicture(main, f, 1, Intent.ACTION_CHOOSER);
        shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The fragment copies the picked picture into its own file, whose path contains
        // /faithapp/image_. The wait lasts until that copy exists and is not empty.
        waitFor(() -> f.profileImagePath.contains("/faithapp/image_") && new File(f.profileImagePath).length() > 0);

        f.input_name.setText("Ravi Silva");
        f.input_town.setText("Galle");
        f.genderGroup.check(R.id.radioFemale);
        f.btnUserRegister.performClick();
        // The stored name changes right after the click, before the upload has finished.
        assertEquals("Ravi Silva", PrefUtils.getCurrentUser(app).getName());
        // A photo_url starting with http shows the server has processed the upload, picture
        // included.
        waitFor(() -> serverUser("ravi@users.example").optString("photo_url").startsWith("http"));
        JSONObject onServer = serverUser("ravi@users.example");
        assertEquals("Ravi Silva", onServer.getString("name"));
        assertEquals("Galle", onServer.getString("home_town"));
        assertEquals("F", onServer.getString("sex"));
        // The stored user catches up once UpdateProfileWithPicture stores the server's answer, so
        // this waits rather than asserting at once.
        waitFor(() -> onServer.getString("photo_url").equals(PrefUtils.getCurrentUser(app).getPhoto_url()));

        TextView header = main.navigationView.getHeaderView(0).findViewById(R.id.txtUserName);
        waitFor(() -> header.getText().toString().equals("Ravi Silva"));
        // Puts the server record back to its original values for the other tests.
        post("user_profile_update.php", "user_id", "2", "name", "Ravi Fernando", "home_town", "Kandy", "sex", "M");
    }

    @Test
    public void profileChecksFieldsAndTakesACameraPicture() throws Exception {
        FaithAppMainActivity main = startMain();
        UpdateProfileFragment f = (UpdateProfileFragment) open(main, R.id.nav_userprofile);
        String name = f.input_name.getText().toString();
        // A name of only a space is refused, the same as an empty one.
        f.input_name.setText(" ");
        f.btnUserRegister.performClick();
        assertEquals("Enter Name", snackText(main));
        f.input_name.setText("Anne");
        f.input_email.setText("anne@");
        // Called before the second click, so that snackText reads the email message and not the
        // earlier name message.
        AppFlow.noSnackbar(main);
        f.btnUserRegister.performClick();
        assertEquals("Enter Valid Email Address", snackText(main));
        // Neither refused click changed the stored user.
        assertEquals(name, PrefUtils.getCurrentUser(app).getName());

        ShadowActivity.IntentForResult gallery = choosePicture(main, f, 1, Intent.ACTION_CHOOSER);
        // A cancelled gallery pick leaves the path empty.
        shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_CANCELED, null);
        assertEquals("", f.profileImagePath);

        // Registered under the "media" authority before the camera choice, because the platform
        // consults it about the camera intent's file output.
        Robolectric.setupContentProvider(MediaScanner.class, "media");
        ShadowActivity.IntentForResult cancelled = choosePicture(main, f, 0, MediaStore.ACTION_IMAGE_CAPTURE);
        shadowOf(main).receiveResult(cancelled.intent, Activity.RESULT_CANCELED, null);
        assertEquals("", f.profileImagePath);
        ShadowActivity.IntentForResult camera = choosePicture(main, f, 0, MediaStore.ACTION_IMAGE_CAPTURE);
        String shot = ((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        // The fragment records the camera's output path as soon as it starts the camera, before
        // any result comes back.
        assertEquals(shot, f.profileImagePath);
        // Stands in for the camera by writing the picture to the promised path.
        writePng(new File(shot));
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // After RESULT_OK, the fragment replaces the camera path with a new, non-empty file.
        waitFor(() -> !f.profileImagePath.equals(shot) && new File(f.profileImagePath).length() > 0);
    }

    @Test
    public void notificationCategoriesAreStoredOnServerAndShownOnReopen() throws Exception {
        FaithAppMainActivity main = startMain();
        SettingFragment s = (SettingFragment) open(main, R.id.nav_setting);
        waitFor(() -> PrefUtils.NOTIFICATIONSELECT.size() == 2);
        s.rippleChangeNotificationCategory.performClick();
        // A null action selects the SelectCategoryActivity launch and skips any other activities
        // started for a result.
        ShadowActivity.IntentForResult pick = nextForResult(main, null);
        assertEquals("[1, 4]", ids(pick.intent));
        SelectCategoryActivity select = Robolectric.buildActivity(SelectCategoryActivity.class, pick.intent).setup().get();
        assertEquals("[1, 4]", selectedIds(select));
        // Clicking row 1 unselects category 1 and clicking row 3 selects category 3, leaving 3 and
        // 4, which the server is then expected to hold as "3,4".
        row(select, 1).performClick();
        row(select, 3).performClick();
        select.fab_doneSelectList.performClick();
        assertTrue(select.isFinishing());
        // Feeds the picker's result code and intent back to the main activity, as the system would
        // on return.
        shadowOf(main).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        waitFor(() -> "3,4".equals(post("noti_category_list.php", "user_id", "1").optJSONObject("data").optString("category_id")));

        // Emptied so that reopening the settings screen has to reload the categories from the
        // server.
        PrefUtils.NOTIFICATIONSELECT.clear();
        s = (SettingFragment) open(main, R.id.nav_setting);
        waitFor(() -> PrefUtils.NOTIFICATIONSELECT.size() == 2);
        s.rippleChangeNotificationCategory.performClick();
        assertEquals("[3, 4]", ids(nextForResult(main, null).intent));
        post("noti_category_add.php", "user_id", "1", "category_id", "1,4");
    }

    @Test
    public void categoryChoiceNeedsOneAndAtMostTheMaximum() throws Exception {
        // This test never starts the main screen, so it fills the static category list from the
        // server itself.
        JSONArray cats = post("main_cat_list.php").getJSONArray("data");
        for (int i = 0; i < cats.length(); i++) {
            PrefUtils.MAINCATEGORY.add(new CategoryItem(cats.getJSONObject(i).toString()));
        }
        Intent intent = new Intent(app, SelectCategoryActivity.class)
                .putExtra("select_cate", new ArrayList<CategoryItem>()).putExtra("isInterested", true);
        SelectCategoryActivity select = Robolectric.buildActivity(SelectCategoryActivity.class, intent).setup().get();
        select.fab_doneSelectList.performClick();
        assertEquals("Please select at least one category", ShadowToast.getTextOfLatestToast());
        // Select-all picks more than five categories, so leaving with back is refused with a toast
        // and the picker stays open.
        select.chkSelectAll.setChecked(true);
        select.onBackPressed();
        assertEquals("You can select up to 5 categories", ShadowToast.getTextOfLatestToast());
        assertFalse(select.isFinishing());
    }

    @Test
    public void nearbyCategoriesAreKeptInTheDatabase() throws Exception {
        FaithAppMainActivity main = startMain();
        SettingFragment s = (SettingFragment) open(main, R.id.nav_setting);
        s.rippleNearByInterestedCategories.performClick();
        ShadowActivity.IntentForResult pick = nextForResult(main, null);
        // The picker opens with the nearby categories stored in the local database.
        assertEquals(new DatabaseHelper(app).getSelectedNearbyUserCat().toString(), ids(pick.intent));
        SelectCategoryActivity select = Robolectric.buildActivity(SelectCategoryActivity.class, pick.intent).setup().get();
        // Checking and then unchecking select-all clears every row before categories 1 and 3 are
        // picked.
        select.chkSelectAll.setChecked(true);
        select.chkSelectAll.setChecked(false);
        row(select, 1).performClick();
        row(select, 3).performClick();
        select.fab_doneSelectList.performClick();
        shadowOf(main).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("[1, 3]", new DatabaseHelper(app).getSelectedNearbyUserCat().toString());

        s.rippleNearByInterestedCategories.performClick();
        pick = nextForResult(main, null);
        assertEquals("[1, 3]", ids(pick.intent));
        select = Robolectric.buildActivity(SelectCategoryActivity.class, pick.intent).setup().get();
        // Going back without any change leaves the stored set untouched.
        select.onBackPressed();
        shadowOf(main).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("[1, 3]", new DatabaseHelper(app).getSelectedNearbyUserCat().toString());
    }

    @Test
    public void radiusIntervalAndSwitchesAreKept() throws Exception {
        FaithAppMainActivity main = startMain();
        SettingFragment s = (SettingFragment) open(main, R.id.nav_setting);
        // The asserts show that progress 17 is kept as 15 km, both in the label and on the stored
        // user.
        assertEquals(50, s.seekBar1.getMax());
        slide(s.seekBar1, 17);
        assertEquals("15 KM approx", s.txtMaxRadious.getText().toString());
        assertEquals(15, PrefUtils.getCurrentUser(app).getNearby_radius());
        waitFor(() -> serverUser("anne@users.example").optInt("nearby_radius") == 15);
        // Restores the server radius to 10 for the other tests.
        post("nearby_radius.php", "user_id", "1", "nearby_radius", "10");

        // Clears the record of started services, so the next check sees only the one started by
        // the interval change.
        shadowOf(app).clearStartedServices();
        // Per the asserts, 7205 is stored as 7200 and restarts the location service, while 1000 is
        // raised to 1800.
        slide(s.seekbargeofench, 7205);
        assertEquals("7200 Sec", s.txtMaximumInverval.getText().toString());
        assertEquals(7200, PrefUtils.getGeoFenceInterval(app));
        assertEquals(LocationUpdaterService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        slide(s.seekbargeofench, 1000);
        assertEquals(1800, PrefUtils.getGeoFenceInterval(app));

        // Each click toggles its switch. Reopening then shows both off, which assumes both start
        // on.
        s.rippleIsNotificationOn.performClick();
        s.rippleWillingtoHelp.performClick();
        s = (SettingFragment) open(main, R.id.nav_setting);
        assertEquals(15, s.seekBar1.getProgress());
        assertEquals(1800, s.seekbargeofench.getProgress());
        assertEquals("1800 Sec", s.txtMaximumInverval.getText().toString());
        assertEquals("off", PrefUtils.isOnNotification(app));
        assertFalse(s.chkNotificationOn.isChecked());
        assertFalse(s.chkSelecttion.isChecked());
        assertEquals("1\n", s.txtUserId.getText().toString());
        assertEquals("Active", s.txtUserType.getText().toString());
    }

    @Test
    public void offlineSettingsKeepTheRadiusOnTheDeviceOnly() throws Exception {
        // Read before going offline, so the test can show the radius never reached the server.
        int onServer = serverUser("anne@users.example").getInt("nearby_radius");
        FaithAppMainActivity main = startMain();
        // With no active network, the settings screen reports no connection.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        SettingFragment s = (SettingFragment) open(main, R.id.nav_setting);
        assertEquals("Sorry! Not connected to internet", snackText(main));
        slide(s.seekBar1, 20);
        assertEquals(20, PrefUtils.getCurrentUser(app).getNearby_radius());
        // The sleep and idle give any background task time to finish, so the asserts cannot pass
        // merely because a request was still running.
        Thread.sleep(300);
        idle();
        assertTrue(PrefUtils.NOTIFICATIONSELECT.isEmpty());
        assertEquals(onServer, serverUser("anne@users.example").getInt("nearby_radius"));
    }

    @Test
    public void viewCountsAreShownAtMostOncePerConfiguredDays() throws Exception {
        // Adds one view by user 2 on place 1 before the expected counts are read. Place_id 0 on
        // the next line asks for the counts without naming a place.
        post("user_click_add.php", "user_id", "2", "place_id", "1");
        JSONObject counts = post("user_click_time.php", "user_id", "1", "place_id", "0");
        FaithAppMainActivity main = startMain();
        SettingFragment s = (SettingFragment) open(main, R.id.nav_setting);
        assertEquals(View.VISIBLE, s.btnLastFewDaysViews.getVisibility());
        s.btnLastFewDaysViews.performClick();
        String current = counts.getString("click_currunt_month");
        waitFor(() -> current.equals(s.txtCurrentMothClick.getText().toString()));
        // The label and the count may be separated by ordinary spaces or non-breaking spaces.
        assertTrue(s.txtLastFewDaysViews.getText().toString().matches("Views Last 7 days[\\s\u00a0]+" + counts.getString("last_days_click_count")));

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // 47 hours is just under two days, so the period has not passed. The toast reports 5 days
        // left and the stored date stays the same.
        String almostTwoDaysAgo = format.format(new Date(System.currentTimeMillis() - 47 * 3600000L));
        PrefUtils.setLastCalculateClickDate(almostTwoDaysAgo, app);
        s.btnLastFewDaysViews.performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You can perform this task in 5 days"));
        assertEquals(almostTwoDaysAgo, PrefUtils.getLastCalculateClickDate(app));
        // Eight days ago is past the period, so the click recounts and stores the current time.
        // Only the yyyy-MM-dd prefix is compared, so the time of day cannot break the test.
        PrefUtils.setLastCalculateClickDate(format.format(new Date(System.currentTimeMillis() - 8 * 86400000L)), app);
        s.btnLastFewDaysViews.performClick();
        assertTrue(PrefUtils.getLastCalculateClickDate(app).startsWith(format.format(new Date()).substring(0, 10)));

        SettingFragment reopened = (SettingFragment) open(main, R.id.nav_setting);
        assertEquals(current, reopened.txtCurrentMothClick.getText().toString());
        assertEquals(counts.getString("click_last_month"), reopened.txtLastMonthClick.getText().toString());

        // A user whose type is Pending does not get the view-count button.
        PrefUtils.setCurrentUser(new UserProf("{\"user_id\":1,\"user_type\":\"Pending\"}"), app);
        reopened = (SettingFragment) open(main, R.id.nav_setting);
        assertEquals(View.GONE, reopened.btnLastFewDaysViews.getVisibility());
    }

    @Test
    public void remarkIsUpdatedOnACustomerRequest() throws Exception {
        FaithAppMainActivity main = startMain();
        RequestCustomerFragment r = (RequestCustomerFragment) open(main, R.id.nav_request_customer);
        waitFor(() -> !r.contactVendorModelArrayList.isEmpty());
        int index = 0;
        // Finds the adapter index of request id 1. The loop assumes that request is in the list.
        while (r.contactVendorModelArrayList.get(index).getId() != 1) {
            index++;
        }
        // Lets the RecyclerView lay out its rows, so that findViewHolderForAdapterPosition returns
        // a holder.
        idle();
        RecyclerView.ViewHolder holder = r.recycler_view.findViewHolderForAdapterPosition(index);
        assertEquals("NL00000001", ((RequestCustomerFragment.RecyclerViewHolders) holder).txtPostId.getText().toString());
        holder.itemView.performClick();
        Intent detail = nextStarted(main, ContactVendorDetailActivity.class);
        ContactVendorDetailActivity d = Robolectric.buildActivity(ContactVendorDetailActivity.class, detail).setup().get();
        assertEquals("Ravi Fernando", d.txtName.getText().toString());

        d.imgViewGpsOnMap.performClick();
        // With no last location there is no start point, so only a toast appears.
        assertEquals("There No Gps Point Found for this contact", ShadowToast.getTextOfLatestToast());
        Location here = new Location("gps");
        here.setLatitude(6.9);
        here.setLongitude(79.8);
        PrefUtils.mLastLocation = here;
        d.imgViewGpsOnMap.performClick();
        Intent maps = shadowOf(d).getNextStartedActivity();
        assertEquals("com.google.android.apps.maps", maps.getPackage());
        // The start address comes from PrefUtils.mLastLocation and the destination from the
        // contact's coordinates.
        assertEquals("http://maps.google.com/maps?saddr=6.9,79.8&daddr=7.2906,80.6337", maps.getDataString());

        d.btnUpdateRemark.performClick();
        // An empty remark sets an error on the field instead of sending anything.
        assertEquals("Enter Remark", d.edtRemarkContact.getError().toString());
        d.edtRemarkContact.setText("Every Tuesday at 6 pm");
        d.btnUpdateRemark.performClick();
        waitFor(d::isFinishing);
        assertEquals("Remark Updated Successfully", ShadowToast.getTextOfLatestToast());
        JSONArray list = post("contact_vendor_list.php", "user_id", "1").getJSONArray("data");
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getInt("id") == 1) {
                assertEquals("Every Tuesday at 6 pm", list.getJSONObject(i).getString("remarks_2"));
            }
        }
        // Clears the remark again for the other tests.
        post("contact_vendor_edit.php", "id", "1", "remarks_2", "");
    }

    @Test
    public void ownRequestCannotBeAnswered() throws Exception {
        logIn("ravi@users.example", "ravi123");
        Intent intent = new Intent(app, ContactVendorDetailActivity.class)
                .putExtra("contact", new ContactVendorModel("{\"id\":1,\"user_id\":\"2\",\"post_id\":\"1\"}"));
        ContactVendorDetailActivity d = Robolectric.buildActivity(ContactVendorDetailActivity.class, intent).setup().get();
        d.edtRemarkContact.setText("mine");
        d.btnUpdateRemark.performClick();
        assertEquals("you are not allowed to reply", ShadowToast.getTextOfLatestToast());
        assertFalse(d.isFinishing());
    }

    @Test
    public void noRequestsShowTheEmptyTextAndAFailedRemarkKeepsTheScreen() throws Exception {
        logIn("ravi@users.example", "ravi123");
        FaithAppMainActivity main = startMain();
        RequestCustomerFragment r = (RequestCustomerFragment) open(main, R.id.nav_request_customer);
        waitFor(() -> r.txtNoRecordFound.getVisibility() == View.VISIBLE);

        Intent intent = new Intent(app, ContactVendorDetailActivity.class)
                .putExtra("contact", new ContactVendorModel("{\"id\":999,\"user_id\":\"1\",\"post_id\":\"1\"}"));
        ContactVendorDetailActivity d = Robolectric.buildActivity(ContactVendorDetailActivity.class, intent).setup().get();
        d.edtRemarkContact.setText("Every Tuesday");
        d.btnUpdateRemark.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertFalse(d.isFinishing());
    }

    @Test
    public void feedbackIsStoredAndAnEmptyOneRefused() throws Exception {
        FaithAppMainActivity main = startMain();
        FeedbackFragment f = (FeedbackFragment) open(main, R.id.nav_feedback);
        f.btnSendFeedback.performClick();
        assertEquals("Enter your feedback", f.edtFeedback.getError().toString());

        // Probes before and after bracket the app's own post: the first probe, the app's feedback,
        // then the second probe, so the ids differ by 2. The probes are stored as real feedback
        // too.
        int before = post("feedback.php", "user_id", "1", "message", "probe").getJSONObject("data").getInt("feedback_id");
        f.edtFeedback.setText("Please add more parishes in Galle.");
        f.btnSendFeedback.performClick();
        waitFor(() -> "Thank you for your feedback".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", f.edtFeedback.getText().toString());
        int after = post("feedback.php", "user_id", "1", "message", "probe").getJSONObject("data").getInt("feedback_id");
        assertEquals(before + 2, after);
    }

    // ---- helpers ----

    void logIn(String email, String password) throws Exception {
        // login_user.php returns the user under "data", which becomes the stored current user.
        JSONObject user = post("login_user.php", "email", email, "password", password).getJSONObject("data");
        PrefUtils.setCurrentUser(new UserProf(user.toString()), app);
    }

    static JSONObject serverUser(String email) throws Exception {
        // Posts only the email and returns the server's record for that user, used to read what
        // the server holds.
        return post("login_user.php", "email", email).getJSONObject("data");
    }

    static JSONObject post(String endpoint, String... pairs) throws Exception {
        return AppFlow.post(SERVICE + endpoint, pairs);
    }

    static void waitFor(AppFlow.Check check) throws Exception {
        // AppFlow.waitFor gives up after 10000 ms and returns false.
        if (!AppFlow.waitFor(10000, check)) {
            fail("condition not met in 10 s");
        }
    }

    /* The main screen once its home page has loaded the main categories (and seeded the nearby ones). */
    static FaithAppMainActivity startMain() throws Exception {
        FaithAppMainActivity main = Robolectric.buildActivity(FaithAppMainActivity.class).setup().get();
        // The list is emptied in setup, so a non-empty list means the home page has loaded the
        // categories.
        waitFor(() -> !PrefUtils.MAINCATEGORY.isEmpty());
        return main;
    }

    static ShadowActivity.IntentForResult nextForResult(Activity activity, String action) {
        ShadowActivity.IntentForResult next;
        // Takes the started-for-result intents in order and throws away those that do not match.
        // Once none are left it fails.
        while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            // A null action matches the category picker by class name. Any other action is matched
            // against the intent's action.
            if (action == null ? next.intent.getComponent() != null
                    && next.intent.getComponent().getClassName().equals(SelectCategoryActivity.class.getName())
                    : action.equals(next.intent.getAction())) {
                return next;
            }
        }
        throw new AssertionError("no activity started for result");
    }

    static ShadowActivity.IntentForResult choosePicture(Activity main, UpdateProfileFragment f, int item, String action) {
        f.imgProfileLogo.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        return nextForResult(main, action);
    }

    static String ids(Intent intent) {
        List<Integer> ids = new ArrayList<>();
        // The extra is the list of selected CategoryItem objects. Only their main category ids are
        // returned, as a list string such as "[1, 4]".
        for (CategoryItem item : (ArrayList<CategoryItem>) intent.getSerializableExtra("select_cate")) {
            ids.add(item.getMaincat_id());
        }
        return ids.toString();
    }

    static View row(SelectCategoryActivity select, int categoryId) {
        // Lets the picker's RecyclerView lay out, so the holder for the position exists.
        idle();
        int position = 0;
        // The adapter position equals the index in PrefUtils.MAINCATEGORY. This assumes the id is
        // present in that list.
        while (PrefUtils.MAINCATEGORY.get(position).getMaincat_id() != categoryId) {
            position++;
        }
        return select.selectedMainCategoryRecyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    static String selectedIds(SelectCategoryActivity select) {
        List<Integer> ids = new ArrayList<>();
        // The adapter's selected items are positions into PrefUtils.MAINCATEGORY, mapped back to
        // ids here.
        for (Object position : select.mainCategoryAdapter.getSelectedItems()) {
            ids.add(PrefUtils.MAINCATEGORY.get((Integer) position).getMaincat_id());
        }
        return ids.toString();
    }

    /**
     * Calls the listener's start and stop around setProgress, as a user's drag would, so the
     * screen's handling on stop runs.
     */
    static void slide(SeekBar bar, int progress) {
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onStopTrackingTouch(bar);
    }

    // A new snackbar shows once the last one has slid away: waits for it on the looper's clock.
    static String snackText(Activity activity) {
        idle();
        TextView text = find(activity.getWindow().getDecorView(), R.id.snackbar_text);
        // Polls at most 100 times in 50 ms steps of looper time, about 5 s in all.
        for (int i = 0; text == null && i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            text = find(activity.getWindow().getDecorView(), R.id.snackbar_text);
        }
        assertNotNull("no snackbar", text);
        return text.getText().toString();
    }

    /**
     * Searches depth first. A later match overwrites an earlier one, so the last match in tree
     * order is returned.
     */
    static TextView find(View view, int id) {
        TextView found = null;
        if (view.getId() == id) {
            found = (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView child = find(((ViewGroup) view).getChildAt(i), id);
                found = child != null ? child : found;
            }
        }
        return found;
    }

    /* The system media scanner, which the platform asks about a camera intent's file:// output. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // Answers every call with the file at the given path as EXTRA_STREAM, whatever the
            // method.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The remaining operations are not used by these tests and return null or 0.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    static void writePng(File file) throws Exception {
        // Creates missing parent folders first, because the camera path may point into one that
        // does not exist yet.
        file.getParentFile().mkdirs();
        // Writes a 40 by 30 RGB image, enough to give a non-empty picture file.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
    }
}
