/*
 * Keeps process-wide shared state and helper routines for the app. Static lists filled elsewhere
 * (categories, provinces, settings, images, form fields, packages, dialog messages) are searched
 * here by id or name. Small values such as the current user, last place, intervals, click counts
 * and flags are persisted through ComplexPreferences under fixed file names and keys, and each
 * setter must use the same file and key as its getter. Location helpers combine the static
 * mLastLocation with system settings to show distances and GPS prompts, and the date helpers parse
 * and format "yyyy-MM-dd HH:mm:ss" strings. The dialog helpers build AlertDialogs and Snackbars,
 * and the personal-info dialog saves the edited user and then starts UpdateLoginInfoTask.
 */
package com.app.faithappsrilanka;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.app.faithappsrilanka.apicall.UpdateLoginInfoTask;
import com.google.android.material.snackbar.Snackbar;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrefUtils {
    public static String splashTitleImage;
    public static String PROMO_ICON_IMAGE;
    /**
     * Cache of dialog texts shared by the whole process. When it is empty, getDialogMessageByCode
     * fills it from the JSON stored by setDialogMessageResponse; once it holds any item, the
     * stored JSON is not read again.
     */
    public static ArrayList<DialogMessageItem> DIALOG_MSG_LIST = new ArrayList<>();

    /**
     * Login type codes: 0, 1 and 2 are the social providers declared below, and 3 and 4
     * distinguish guest and registered users, so the five values do not overlap.
     */
    public static final int GUEST_LOGIN_TYPE = 3;
    public static final int USER_LOGIN_TYPE = 4;
    /**
     * Each item's main category id is a comma-separated string rather than a single int;
     * getSubCategoryListByMainCategoryId splits it, and getSubCategoryById matches on the separate
     * subcategory id.
     */
    public static ArrayList<SubCategoryItem> SUBCATEGORYLIST = new ArrayList<>();
    public static ArrayList<CategoryItem> MAINCATEGORY = new ArrayList<>();
    public static ArrayList<CategoryItem> NOTIFICATIONSELECT = new ArrayList<>();
    /**
     * Province to district to city tree walked by getDistrictByProvince, getCityByDistrict,
     * getAllDistrictList and getAllCityList; until it is filled those return null or an empty
     * list.
     */
    public static ArrayList<ProvinceItem> PROVINCELIST = new ArrayList<>();
    public static TermAndPrivacyItem TERMANDPRIVACYITEM = new TermAndPrivacyItem();
    public static HelpAndInfoItem HELPANDINFO = new HelpAndInfoItem();
    /**
     * Searched case-insensitively by name in getAppSettingByName; the first match wins if two
     * names differ only in case.
     */
    public static ArrayList<AppSettingItem> APPSETTINGITEM = new ArrayList<>();
    /**
     * Searched case-insensitively by name in getImageItem, which returns an empty ImageItem
     * instead of null when nothing matches.
     */
    public static ArrayList<ImageItem> APP_IMAGES = new ArrayList<>();
    /**
     * Looked up by numeric id in getFormDataById.
     */
    public static ArrayList<InputFormField> INPUT_FORM_FIELD = new ArrayList<>();
    /**
     * Looked up by id in getPackageItemById, which falls back to a placeholder with priority 0.
     */
    public static ArrayList<PackageItem> PACKAGE_LIST = new ArrayList<>();
    public static ArrayList<RadioItem> RADIO_LIST = new ArrayList<>();
    public static int PROMOPLACE_ID;
    public static int DOMESTIC_ID;
    public static int CLASSIFIED_ID;
    public static int EVENTS_ID;
    public static final int GOOGLE_LOGIN_TYPE = 0x2;

    public static final int TWITTER_LOGIN_TYPE = 0x1;
    public static final int FACEBOOK_LOGIN_TYPE = 0x0;
    /**
     * Middle fallback in getMaxAllowInterestCategories: it is used when the stored user has no
     * limit of its own, and a value of 0 here lets the method fall through to its final default of
     * 10.
     */
    public static int MAX_ALLOW_INTEREST_CATEGORIES = 0;
    /**
     * Bounds used only by decodeFile: a portrait bitmap is fitted within 768 by 1280 and a
     * landscape one within 1280 by 768.
     */
    private static final int MAX_HEIGHT = 1280;
    private static final int MAX_WIDTH = 768;


    public static final String FOLDER_NAME = "faithapp";
    public static final String package_name = "com.app.faithappsrilanka";
    /**
     * Last known location for the process; getCurrentLocation returns it and calculateDistance
     * reads it directly, so it must be set before a distance is requested.
     */
    public static Location mLastLocation;
    public static String splashImagePath;
    /**
     * Stores the profile in the "user_prefs" file under "current_user_value" and commits straight
     * away; a null context falls back to the application context so callers without a context can
     * still write.
     */
    public static void setCurrentUser(UserProf userProf, Context context) {
        if (context == null)   context = MyApplication.getInstance().getApplicationContext();
        ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(context, "user_prefs", Context.MODE_PRIVATE);
        complexPreferences.putObject("current_user_value", userProf);
        complexPreferences.commit();
    }

    // retrieve registered user from shared preference
    public static UserProf getCurrentUser(Context context) {
        if (context == null)   context = MyApplication.getInstance().getApplicationContext();
        // Must use the same file name and key as setCurrentUser; getMaxAllowInterestCategories and
        // askUserPersonalInfo read the profile written there.
        ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(context, "user_prefs", Context.MODE_PRIVATE);
        return complexPreferences.getObject("current_user_value", UserProf.class);
    }

    /**
     * Saves the place in its own "user_place" file, so clearCurrentUser, which clears only
     * "user_prefs", leaves it in place.
     */
    public static void setLastPlace(PlaceItem placeItem, Context context) {
        if (context == null)   context = MyApplication.getInstance().getApplicationContext();
        ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(context, "user_place", Context.MODE_PRIVATE);
        complexPreferences.putObject("last_place_item", placeItem);
        complexPreferences.commit();
    }

    /**
     * Reads back the place saved by setLastPlace from the same file and key.
     */
    public static PlaceItem getLastPlace(Context context) {
        if (context == null)   context = MyApplication.getInstance().getApplicationContext();
        ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(context, "user_place", Context.MODE_PRIVATE);
        return complexPreferences.getObject("last_place_item", PlaceItem.class);
    }

    // clearing all preference
    public static void clearCurrentUser(Context context) {
        // Unlike the other accessors there is no null-context fallback here, so the caller must
        // pass a real context; clearObject followed by commit empties the whole "user_prefs" file.
        ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(context, "user_prefs", Context.MODE_PRIVATE);
        complexPreferences.clearObject();
        complexPreferences.commit();
    }

    /**
     * Persists the flag in the "willing_help" file under "isHelp"; getWillingHelp reads the same
     * pair.
     */
    public static void setWillingToHelp(boolean isHelp, Context context) {
        if (context == null) context = MyApplication.getInstance().getApplicationContext();
        ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(context, "willing_help", Context.MODE_PRIVATE);
        complexPreferences.putObject("isHelp", isHelp);
        complexPreferences.commit();


    }

    public static boolean getWillingHelp(Context context) {
        if (context == null) context = MyApplication.getInstance().getApplicationContext();
        ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(context, "willing_help", Context.MODE_PRIVATE);
        // Reads the flag as a primitive boolean class; there is no try block, so a failure to read
        // is not turned into a default here.
        return complexPreferences.getObject("isHelp", boolean.class);
    }


    /**
     * Writes to the file "geofench_interval" under "interval"; the getter must use exactly this
     * spelling to find the value.
     */
    public static void setGeoFenceInterval(int geoFenceInterval, Context context) {
        if (context == null) context = MyApplication.getInstance().getApplicationContext();
        ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(context, "geofench_interval", Context.MODE_PRIVATE);
        complexPreferences.putObject("interval", geoFenceInterval);
        complexPreferences.commit();
    }

    public static int getGeoFenceInterval(Context context) {
        // Default of 3600 (1800 + 1800) returned when nothing can be read; if the store yields
        // null, unboxing into int throws and the catch returns this default unchanged.
        int interval = 1800 + 1800;
        try {
            if (context == null) context = MyApplication.getInstance().getApplicationContext();
            ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(context, "geofench_interval", Context.MODE_PRIVATE);
            interval = complexPreferences.getObject("interval", Integer.class);
        } catch (Exception e) {
            return interval;
        }
        return interval;
    }

    /**
     * Uses the file "force_inverval" and the key "for_interval", spelled exactly as
     * getForceGeoFenceInterval expects.
     */
    public static void setForceGeoFenceInterval(int interval, Context context) {
        if (context == null) context = MyApplication.getInstance().getApplicationContext();
        ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(context, "force_inverval", Context.MODE_PRIVATE);
        complexPreferences.putObject("for_interval", interval);
        complexPreferences.commit();
    }

    public static int getForceGeoFenceInterval(Context context) {
        // Default of 1200 kept when the read throws, including the unboxing failure that a null
        // stored value causes.
        int forceInterval = 1200;
        try {
            if (context == null) context = MyApplication.getInstance().getApplicationContext();
            ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(context, "force_inverval", Context.MODE_PRIVATE);
            forceInterval = complexPreferences.getObject("for_interval", Integer.class);
        } catch (Exception e) {
            return forceInterval;
        }
        return forceInterval;
    }


    /**
     * The whole response object is kept so that getDialogMessageByCode can rebuild DIALOG_MSG_LIST
     * later, after the static list has been lost.
     */
    public static void setDialogMessageResponse(JSONObject interval, Context context) {
        if (context == null) context = MyApplication.getInstance().getApplicationContext();
        ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(context, "dialog_res", Context.MODE_PRIVATE);
        complexPreferences.putObject("dialog_res", interval);
        complexPreferences.commit();
    }

    public static JSONObject getDialogMessageResponse(Context context) {
        // Starts as null, so the caller gets null both when nothing was stored and when reading
        // throws.
        JSONObject dialogres = null;
        try {
            if (context == null) context = MyApplication.getInstance().getApplicationContext();
            ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(context, "dialog_res", Context.MODE_PRIVATE);
            dialogres = complexPreferences.getObject("dialog_res", JSONObject.class);
        } catch (Exception e) {
            return dialogres;
        }
        return dialogres;
    }

    /**
     * Error and success share a white background and differ only by text colour, red for errors
     * and green for success; the text view is found through the Material library's snackbar_text
     * id.
     */
    public static void showSnackbarForErrorOrSuccess(View view, String message, boolean isSuccess) {
        int backColor = Color.WHITE;
        int textColor = Color.RED;
        if (isSuccess) {
            textColor = Color.GREEN;
        }

        Snackbar snackbar = Snackbar
                .make(view, message, Snackbar.LENGTH_LONG);

        View sbView = snackbar.getView();
        sbView.setBackgroundColor(backColor);
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(textColor);
        snackbar.show();
    }

    public static int getRandomColor() {
        // Each channel is drawn from 0 to 127, so every colour sits in the darker half of the
        // range; for example, draws of 0.5, 0.25 and 0.999 give rgb(64, 32, 127).
        int red = (int) Math.floor(Math.random() * 128);
        int green = (int) Math.floor(Math.random() * 128);
        int blue = (int) Math.floor(Math.random() * 128);
        return Color.rgb(red, green, blue);
    }

    /**
     * Builds a form or query string by URL-encoding each key and value in UTF-8 and joining the
     * pairs with "&"; a null value becomes an empty value, so [("a","x y"),("b",null)] gives
     * "a=x+y&b=". An empty list gives "".
     */
    public static String getQuery(List<Pair<String, String>> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (Pair<String, String> pair : params) {
            // The first pair gets no leading separator; every later pair is preceded by "&".
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(pair.first, "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(pair.second != null ? pair.second : "", "UTF-8"));
        }

        return result.toString();
    }

    /**
     * A null context falls back to the application context; the single Ok button only dismisses
     * the dialog.
     */
    public static void showAlertDialog(Context context, String title, String message) {
        if (context == null) context = MyApplication.getInstance().getApplicationContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Same dialog as showAlertDialog but without the null-context fallback, so the context must be
     * non-null.
     */
    public static void showHelpAlertDialog(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Formats the current time with the given SimpleDateFormat pattern in the default locale and
     * time zone; an invalid pattern throws inside the try and the method returns null.
     */
    public static String getCurrentDate(String format) {
        try {
            Calendar cal1 = Calendar.getInstance();
            System.out.println("Current time => " + cal1.getTime());
            SimpleDateFormat df = new SimpleDateFormat(format);
            return df.format(cal1.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Appends the current position as {lat, lng, date} to the "location" array in the previous
     * JSON string and returns the result as a new string, keeping at most the latest five points.
     * With no usable previous string a new one-point array is started, and with no current
     * location the method returns null.
     */
    public static String getloginLocationData(String location, Location currentLocation) {
        JSONObject json = new JSONObject();
        try {
            // The previous string is reused only when it is non-empty and not the literal "null";
            // otherwise the branch below starts a fresh history, provided a current location
            // exists.
            if (location != null && !location.equals("") && !location.equals("null") && location != JSONObject.NULL && currentLocation != null) {
                JSONObject jsonObject = new JSONObject(location);
                // optJSONArray returns null rather than throwing when the key is missing or is not
                // an array, so a previous string without "location" drops to the single-point
                // branch below.
                JSONArray jsonArray = jsonObject.optJSONArray("location");
                if (jsonArray != null) {
                    JSONObject point = new JSONObject();
                    point.put("lat", currentLocation.getLatitude());
                    point.put("lng", currentLocation.getLongitude());
                    // Points use "dd-MM-yyyy HH:mm:ss", a different order from the "yyyy-MM-dd
                    // HH:mm:ss" strings that the date-difference helpers in this class parse.
                    point.put("date", getCurrentDate("dd-MM-yyyy HH:mm:ss"));
                    jsonArray.put(point);
                    if (jsonArray.length() > 5) {

                        JSONArray jArray = new JSONArray();
                        int index = 0;
                        // Copies the last five entries in order: for a length of 7, i runs from 2
                        // to 6 and fills jArray indexes 0 to 4, which drops the two oldest points.
                        for (int i = (jsonArray.length() - 5); i <= jsonArray.length() - 1; i++) {
                            jArray.put(index, jsonArray.get(i));
                            index++;
                        }
                        json.put("location", jArray);
                    } else {
                        json.put("location", jsonArray);
                    }
                } else {
                    JSONObject point = new JSONObject();
                    point.put("lat", currentLocation.getLatitude());
                    point.put("lng", currentLocation.getLongitude());
                    point.put("date", getCurrentDate("dd-MM-yyyy HH:mm:ss"));
                    JSONArray jsonArray1 = new JSONArray();
                    jsonArray1.put(point);
                    json.put("location", jsonArray1);
                }


            } else if (currentLocation != null) {

                JSONObject point = new JSONObject();
                point.put("lat", currentLocation.getLatitude());
                point.put("lng", currentLocation.getLongitude());
                point.put("date", getCurrentDate("dd-MM-yyyy HH:mm:ss"));

                JSONArray jsonArray1 = new JSONArray();
                jsonArray1.put(point);
                json.put("location", jsonArray1);

            }
        } catch (Exception e) {
            // A malformed previous string throws before anything is put into json, so the finally
            // block below then returns null.
            e.printStackTrace();
        } finally {
            // Returning from finally discards any exception, and an empty object, meaning no
            // location or a failure before the first put, yields null instead of "{}".
            if (json != JSONObject.NULL && json.length() > 0) {
                return json.toString();
            } else {
                return null;
            }
        }
    }

        /**
         * Degree to radian conversion used by getDistanceTwoPlaces; for example 180 gives Math.PI.
         */
        public static double deg2rad(double deg) {
            return (deg * Math.PI / 180.0);
        }

        /**
         * Inverse of deg2rad; getDistanceTwoPlaces uses it to turn the central angle back into
         * degrees before scaling to kilometres.
         */
        public static double rad2deg(double rad) {
            return (rad * 180.0 / Math.PI);
        }


    /**
     * Returns the cached dialog message whose code equals msgcode, or null. msgcode must be
     * non-null because equals is called on it. When the cache is empty it is first filled from the
     * stored response, and then it is searched.
     */
    public static DialogMessageItem getDialogMessageByCode(String msgcode) {
        if (DIALOG_MSG_LIST != null && DIALOG_MSG_LIST.size() > 0) {
            for (int i = 0; i < DIALOG_MSG_LIST.size(); i++) {
                // This is a linear scan; when codes repeat, the first item in list order is
                // returned.
                if (msgcode.equals(DIALOG_MSG_LIST.get(i).getMsg_code())) {
                    return DIALOG_MSG_LIST.get(i);
                }
            }
        } else {
            try {
                JSONObject jsonObjectDialog = PrefUtils.getDialogMessageResponse(MyApplication.getInstance().getApplicationContext());
                // Items are added only when the stored response has a true "status"; a missing
                // stored response makes this line throw, the catch logs the error and the finally
                // block searches the still-empty list and finds nothing.
                if (jsonObjectDialog.optBoolean("status")) {
                    JSONArray array = jsonObjectDialog.optJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        // Each array element is handed to DialogMessageItem as its JSON text,
                        // which its constructor parses.
                        DIALOG_MSG_LIST.add(new DialogMessageItem(array.optJSONObject(i).toString()));
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                // The search runs in finally so that a failure halfway through the loop still
                // allows a match among the items already added.
                if (DIALOG_MSG_LIST != null && DIALOG_MSG_LIST.size() > 0) {
                    for (int i = 0; i < DIALOG_MSG_LIST.size(); i++) {
                        if (msgcode.equals(DIALOG_MSG_LIST.get(i).getMsg_code())) {
                            return DIALOG_MSG_LIST.get(i);
                        }
                    }
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Returns the district list of the first province with a matching id, or null when the list is
     * empty or no province matches.
     */
    public static ArrayList<DistricItem> getDistrictByProvince(int provinceId) {
        if (PROVINCELIST != null && PROVINCELIST.size() > 0) {
            for (int i = 0; i < PROVINCELIST.size(); i++) {
                if (PROVINCELIST.get(i).getProvince_id() == provinceId) {
                    return PROVINCELIST.get(i).getDistricItems();
                }
            }
        }
        return null;
    }

    /**
     * Walks every province's districts in order and returns the city list of the first district
     * whose id matches, or null when none does.
     */
    public static ArrayList<CityItem> getCityByDistrict(int districtId) {
        if (PROVINCELIST != null && PROVINCELIST.size() > 0) {
            for (int i = 0; i < PROVINCELIST.size(); i++) {

                for (int j = 0; j < PROVINCELIST.get(i).getDistricItems().size(); j++) {
                    if(PROVINCELIST.get(i).getDistricItems().get(j).getDistrict_id()==districtId){
                        return PROVINCELIST.get(i).getDistricItems().get(j).getCityItems();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Flattens the districts of every province in province order and skips provinces whose
     * district list is null; it always returns a list, empty when PROVINCELIST is not filled.
     */
    public static ArrayList<DistricItem> getAllDistrictList(){
        ArrayList<DistricItem>districItems=new ArrayList<>();
        if (PROVINCELIST != null && PROVINCELIST.size() > 0) {
            for (int i = 0; i < PROVINCELIST.size(); i++) {
                if( PROVINCELIST.get(i).getDistricItems()!=null){
                    districItems.addAll(PROVINCELIST.get(i).getDistricItems());
                }
            }
        }
        return districItems;
    }

    /**
     * Collects the cities of every district and then removes repeated city ids, keeping the first
     * occurrence of each; the result is never null.
     */
    public static ArrayList<CityItem> getAllCityList(){
        ArrayList<CityItem>cityItems=new ArrayList<>();
        if (PROVINCELIST != null && PROVINCELIST.size() > 0) {
            for (int i = 0; i < PROVINCELIST.size(); i++) {
                if( PROVINCELIST.get(i).getDistricItems()!=null){

                    for (int j = 0; j <PROVINCELIST.get(i).getDistricItems().size() ; j++) {
                        if( PROVINCELIST.get(i).getDistricItems().get(j).getCityItems()!=null){
                            cityItems.addAll(PROVINCELIST.get(i).getDistricItems().get(j).getCityItems());
                        }
                    }

                }
            }
        }

        // Quadratic de-duplication that works in place: after a removal the next item moves into
        // index j, so j-- makes that slot get checked again. For example, ids [5,7,5,5] become
        // [5,7].
        for (int i = 0; i <cityItems.size() ; i++) {
            for (int j = i+1; j <cityItems.size(); j++) {
                if(cityItems.get(i).getCity_id() == cityItems.get(j).getCity_id() ){
                    cityItems.remove(j);
                    j--;
                }
            }
        }
        return cityItems;
    }






    /**
     * Uses the title and text of the "gps_msg" dialog message when one exists and falls back to
     * the fixed English text otherwise; the dialog cannot be dismissed by tapping outside it.
     */
    public static void showGPSDisabledAlertToUser(final Context mContext) {

        DialogMessageItem item = PrefUtils.getDialogMessageByCode("gps_msg");
        String title = "Enable GPS";
        String msg = "GPS is disabled in your device. Would you like to enable it?";
        if (item != null) {
            title = item.getTitle();
            msg = item.getMessage();
        }


        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("Goto Settings Page To Enable GPS",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent callGPSSettingIntent = new Intent(
                                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                // Starts the system location settings screen from the given
                                // context; the dialog itself is not dismissed here.
                                mContext.startActivity(callGPSSettingIntent);
                            }
                        });
        alertDialogBuilder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }


    /**
     * Returns the shared mLastLocation, which stays null until some code assigns it.
     */
    public static Location getCurrentLocation() {
        return mLastLocation;
    }



    /**
     * Returns the system LocationManager after building a low-accuracy, low-power Criteria that
     * allows cost and passing it to getBestProvider.
     */
    public static LocationManager getLocationManager(Context context) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);

        // Creating a criteria object to retrieve provider
        Criteria criteria = new Criteria();

        criteria.setAccuracy(Criteria.ACCURACY_LOW);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_LOW);

        // Getting the name of the best provider
        locationManager.getBestProvider(criteria, false);
        return locationManager;
    }


    /**
     * Reports whether location services are on by reading system settings, not by asking a
     * provider.
     */
    public static boolean isLocationEnabled(Context mContext) {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {

            int locationMode = 0;
            try {
                // On KitKat and later a missing LOCATION_MODE setting leaves locationMode at 0,
                // which is LOCATION_MODE_OFF, so the method then reports false.
                locationMode = Settings.Secure.getInt(mContext.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            return locationMode != Settings.Secure.LOCATION_MODE_OFF;

        } else {

            // Before KitKat the allowed-providers string lists the enabled providers, so an empty
            // or null string means none are enabled.
            String locationProviders = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }


    }


    /**
     * Requests the driving distance from mLastLocation to the place from the Google Distance
     * Matrix endpoint and shows its text in txtDistance. When that fails it falls back to a
     * straight-line distance or a "GPS not available" string. The network call runs in
     * doInBackground and the view is updated in onPostExecute on the main thread.
     */
    public static void calculateDistance(Context context, final TextView txtDistance, final PlaceItem itemPlace) {
        new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... param) {
                HttpURLConnection conn = null;
                try {
                    // The place coordinates are stored as strings and parsed here; a non-numeric
                    // value throws, and the catch below turns that into a null result.
                    URL url = new URL(PrefUtils.makeURL(mLastLocation.getLatitude(), mLastLocation.getLongitude(), Double.parseDouble(itemPlace.getLat()),
                            Double.parseDouble(itemPlace.getLng())));
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setUseCaches(false);
                    conn.setDoInput(true);
                    conn.setDoOutput(false);
                    BufferedInputStream is;
                    // Status codes of 400 or above read the error stream, so an error body still
                    // reaches onPostExecute; when that body has no "rows", parsing throws
                    // JSONException and the fallback runs.
                    if (conn.getResponseCode() >= 400) {
                        is = new BufferedInputStream(conn.getErrorStream());
                    } else {
                        is = new BufferedInputStream(conn.getInputStream());
                    }
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(is));
                    String line;
                    StringBuffer buffer = new StringBuffer();
                    while ((line = reader.readLine()) != null) {
                        // Lines are joined with '\r' because readLine strips line endings; the
                        // JSON parser treats that character as whitespace.
                        buffer.append(line).append('\r');
                    }
                    reader.close();
                    return buffer.toString();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // A null result sends onPostExecute straight to the straight-line fallback.
                    return null;
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                try {
                    if (result != null) {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONArray array = jsonObject.getJSONArray("rows");
                        // getJSONObject(0) throws JSONException on an empty rows array, which
                        // leads to the JSONException handler.
                        JSONObject firstRow = array.getJSONObject(0);
                        JSONArray elements = firstRow.optJSONArray("elements");
                        if (elements != null && elements.length() > 0) {
                            // Only the distance text, such as a value like "12.3 km", is shown;
                            // the duration text is read on the next line and then discarded.
                            String distance = elements.optJSONObject(0).optJSONObject(
                                    "distance").optString("text");
                            elements.optJSONObject(0).optJSONObject("duration")
                                    .optString("text");
                            txtDistance.setText(distance);
                        } else {
                            // Used when the first row has no elements. The straight-line distance
                            // is shown only when location is enabled and a location is known, and
                            // otherwise the localized "GPS not available" text is shown.
                            if (PrefUtils.isLocationEnabled(context) && PrefUtils.getCurrentLocation() != null) {

                                // The "%.2f" format uses the default locale, so some devices show
                                // a comma as the decimal separator; for example 12.345 gives
                                // "12.35 km" in English locales.
                                txtDistance.setText(String.format("%.2f", PrefUtils.getDistanceTwoPlaces(Double.parseDouble(itemPlace.getLat()),
                                        Double.parseDouble(itemPlace.getLng()),
                                        PrefUtils.getCurrentLocation().getLatitude(), PrefUtils.getCurrentLocation().getLongitude())) + " km");
                            } else {
                                txtDistance.setText(context.getString(R.string.gps_not_available));
                            }

                        }
                    } else {

                        if (PrefUtils.isLocationEnabled(context) && PrefUtils.getCurrentLocation() != null) {

                            txtDistance.setText(String.format("%.2f", PrefUtils.getDistanceTwoPlaces(Double.parseDouble(itemPlace.getLat()),
                                    Double.parseDouble(itemPlace.getLng()),
                                    PrefUtils.getCurrentLocation().getLatitude(), PrefUtils.getCurrentLocation().getLongitude())) + " km");
                        } else {
                            txtDistance.setText(context.getString(R.string.gps_not_available));
                        }

                    }

                } catch (JSONException e) {
                    // Reached for a missing "rows" key, an empty rows array or a body that is not
                    // JSON; if the fallback itself throws, for example on an unparsable place
                    // coordinate, the view shows "Gps Not Updated".
                    try {
                        if (PrefUtils.isLocationEnabled(context) && PrefUtils.getCurrentLocation() != null) {

                            txtDistance.setText(String.format("%.2f", PrefUtils.getDistanceTwoPlaces(Double.parseDouble(itemPlace.getLat()),
                                    Double.parseDouble(itemPlace.getLng()),
                                    PrefUtils.getCurrentLocation().getLatitude(), PrefUtils.getCurrentLocation().getLongitude())) + " km");
                        } else {
                            txtDistance.setText(context.getString(R.string.gps_not_available));
                        }
                    } catch (Exception er) {
                        txtDistance.setText("Gps Not Updated");
                        er.printStackTrace();
                    }

                } catch (Exception e) {
                    // Catches non-JSON failures such as a null "distance" object in the element,
                    // which makes optString throw a NullPointerException, and then applies the
                    // same fallback chain.
                    try {
                        if (PrefUtils.isLocationEnabled(context) && PrefUtils.getCurrentLocation() != null) {

                            txtDistance.setText(String.format("%.2f", PrefUtils.getDistanceTwoPlaces(Double.parseDouble(itemPlace.getLat()),
                                    Double.parseDouble(itemPlace.getLng()),
                                    PrefUtils.getCurrentLocation().getLatitude(), PrefUtils.getCurrentLocation().getLongitude())) + " km");
                        } else {
                            txtDistance.setText(context.getString(R.string.gps_not_available));
                        }
                    } catch (Exception er) {
                        txtDistance.setText("Gps Not Updated");
                        e.printStackTrace();
                    }
                }

            }
        }.execute();

    }

    /**
     * Builds the Distance Matrix query with origin and destination written as "lat,lng" through
     * Double.toString; for example (6.9, 79.8, 7.2, 80.6) gives
     * "...json?origins=6.9,79.8&destinations=7.2,80.6&sensor=false&mode=driving".
     */
    public static String makeURL(double sourcelat, double sourcelog, double destlat, double destlog) {
        StringBuilder urlString = new StringBuilder();
        urlString.append("http://maps.googleapis.com/maps/api/distancematrix/json");
        urlString.append("?origins=");// from
        urlString.append(Double.toString(sourcelat));
        urlString.append(",");
        urlString
                .append(Double.toString(sourcelog));
        urlString.append("&destinations=");// to
        urlString.append(Double.toString(destlat));
        urlString.append(",");
        urlString.append(Double.toString(destlog));
        urlString.append("&sensor=false&mode=driving");
        return urlString.toString();
    }

    /**
     * Case-insensitive search by setting name that returns null when nothing matches; name must be
     * non-null because equalsIgnoreCase is called on it.
     */
    public static AppSettingItem getAppSettingByName(String name) {
        if (APPSETTINGITEM != null && APPSETTINGITEM.size() > 0) {
            for (int i = 0; i < APPSETTINGITEM.size(); i++) {
                if (name.equalsIgnoreCase(APPSETTINGITEM.get(i).getName())) {
                    return APPSETTINGITEM.get(i);
                }
            }
        }
        return null;
    }

    public static ImageItem getImageItem(String name) {
        if (APP_IMAGES != null && APP_IMAGES.size() > 0) {
            for (int i = 0; i < APP_IMAGES.size(); i++) {
                if (name.equalsIgnoreCase(APP_IMAGES.get(i).getName())) {
                    return APP_IMAGES.get(i);
                }
            }
        }
        // An empty ImageItem is returned instead of null, so callers can call its getters without
        // checking for null.
        return new ImageItem();
    }

    public static double getDistanceTwoPlaces(double lat1, double lng1, double lat2, double lng2) {
        double theta = lng1 - lng2;
        // Spherical law of cosines on degrees; the angle in degrees times 60 gives nautical miles,
        // times 1.1515 statute miles and times 1.609344 kilometres. The caller appends " km".
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        // acos turns the cosine into the central angle in radians; for two points one degree of
        // latitude apart on the same meridian the angle is 1 degree, giving about 60 × 1.1515 ×
        // 1.609344 ≈ 111.19 km.
        dist = Math.acos(dist);
        dist = rad2deg(dist);
        dist = dist * 60 * 1.1515 * 1.609344;
        return (dist);
    }

    /**
     * Checks whether a service with the same class name as serviceClass is among the running
     * services; since API 26 getRunningServices reports only the calling app's own services.
     */
    public static boolean isMyServiceRunning(Class<?> serviceClass,Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
    public static int getMaxAllowInterestCategories(Context context){
        int maxAllowInterest=0;
        try {

            UserProf userProf=getCurrentUser(context);
            // Order of fallbacks: the user's own limit, then the static
            // MAX_ALLOW_INTEREST_CATEGORIES, then 10. When no user is stored the exception path
            // returns 0 rather than 10.
            if(userProf.getMax_intrested_category()!=0){
                maxAllowInterest=userProf.getMax_intrested_category();
            }
            if(maxAllowInterest==0){
                maxAllowInterest= MAX_ALLOW_INTEREST_CATEGORIES;
            }
        }catch (Exception e){
            e.printStackTrace();
            return maxAllowInterest;
        }
        // Worked cases: a stored limit of 3 returns 3; a stored limit of 0 with the static limit
        // also 0 returns 10; a stored limit of 0 with the static limit at 5 returns 5.
        if(maxAllowInterest==0){
            maxAllowInterest=10;
        }
        return maxAllowInterest;
    }

    /**
     * Current device time in the default time zone at whole-second precision;
     * getUpdateedDateDifferentSeconds parses this same pattern back.
     */
    public static String getLocalTimeDevice() {
        try {
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return sdf.format(cal.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the device time minus sec seconds in the same "yyyy-MM-dd HH:mm:ss" format; for
     * example, with sec = 90 at 10:00:00 it gives 09:58:30.
     */
    public static String getUpdateedDateDifferentSeconds(float sec) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String deviceTime = getLocalTimeDevice();
            Date dateEnd = formatter.parse(deviceTime);
            // The float seconds are multiplied into milliseconds before the cast, so fractions
            // down to a millisecond count; the result is null if formatting or parsing fails.
            long nowMils = dateEnd.getTime() - ((long) (sec * 1000));
            Calendar calender = Calendar.getInstance();
            calender.setTimeInMillis(nowMils);
            return formatter.format(calender.getTime());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the whole hours by which updateDate is later than endDate, truncated toward zero. On
     * the same day, 10:45:00 against 08:00:00 gives 2. It returns 0 when updateDate is not later
     * or either string fails to parse.
     */
    public static float getTotalHoursBetweenTwoDates(String updateDate, String endDate) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date dateOfMamas = formatter.parse(updateDate);
            Date dateEnd = formatter.parse(endDate);
            if (dateOfMamas.getTime() > dateEnd.getTime()) {
                long diff = dateOfMamas.getTime() - dateEnd.getTime();
                return TimeUnit.MILLISECONDS.toHours(diff);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return 0;
    }

    /**
     * Linear search by subcategory id that returns null when no item matches.
     */
    public static SubCategoryItem getSubCategoryById(int subCategoryId) {
        for (int i = 0; i < PrefUtils.SUBCATEGORYLIST.size(); i++) {
            if (subCategoryId == PrefUtils.SUBCATEGORYLIST.get(i).getSubcat_id()) {
                return PrefUtils.SUBCATEGORYLIST.get(i);
            }
        }
        return null;
    }

    /**
     * Linear search by main category id that returns null when none matches.
     */
    public static CategoryItem getMainCategoryById(int categoryId) {
        for (int i = 0; i < PrefUtils.MAINCATEGORY.size(); i++) {
            if (PrefUtils.MAINCATEGORY.get(i).getMaincat_id() == categoryId) {
                return PrefUtils.MAINCATEGORY.get(i);
            }
        }

        return null;
    }

    /**
     * Takes the time elapsed from endDate to updateDate and subtracts it from a window of
     * updateForceTime hours, then splits the remainder into hours, minutes and seconds. It returns
     * "" when updateDate is not later or a date fails to parse.
     */
    public static String getTimeRemaingUpdateString(String updateDate, String endDate, int updateForceTime) {

        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date dateOfMamas = formatter.parse(updateDate);
            Date dateEnd = formatter.parse(endDate);
            if (dateOfMamas.getTime() > dateEnd.getTime()) {
                long diff = dateOfMamas.getTime() - dateEnd.getTime();
                // Worked case: with a 24-hour window and 2h30m elapsed, diff1 is 21h30m and the
                // text is "21 hours 30 minutes, 0 sec".
                long diff1 = TimeUnit.HOURS.toMillis(updateForceTime) - diff;
                long hours = TimeUnit.MILLISECONDS.toHours(diff1);
                diff1 = diff1 - (hours * 60 * 60 * 1000);
                long minutes = TimeUnit.MILLISECONDS.toMinutes(diff1);
                long sec = TimeUnit.MILLISECONDS.toSeconds(diff1 - (minutes * 1000 * 60));
                // Math.abs drops the sign of each part, so an overrun prints as a positive amount:
                // with a 1-hour window and 1h30m elapsed, diff1 is -30 minutes and the text reads
                // "0 hours 30 minutes, 0 sec".
                return String.format("%d hours %d minutes, %d sec",
                        Math.abs(hours),
                        Math.abs(minutes),
                        Math.abs(sec));
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return "";
    }

    /**
     * Whole days by which updateDate follows endDate, truncated, so 47 hours gives 1; it returns 0
     * when updateDate is not later or on a parse failure.
     */
    public static float getTotalDaysBetweenTwoDates(String updateDate, String endDate) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date dateOfMamas = formatter.parse(updateDate);
            Date dateEnd = formatter.parse(endDate);
            if (dateOfMamas.getTime() > dateEnd.getTime()) {
                long diff = dateOfMamas.getTime() - dateEnd.getTime();
                return TimeUnit.MILLISECONDS.toDays(diff);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return 0;
    }


    /**
     * Whole seconds by which updateDate follows endDate; it returns 0 when updateDate is not later
     * or on a parse failure, and the float return type always holds an integer value.
     */
    public static float getTotalSecondsBeteenTwoDate(String updateDate, String endDate) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date dateOfMamas = formatter.parse(updateDate);
            Date dateEnd = formatter.parse(endDate);
            if (dateOfMamas.getTime() > dateEnd.getTime()) {
                long diff = dateOfMamas.getTime() - dateEnd.getTime();
                return TimeUnit.MILLISECONDS.toSeconds(diff);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return 0;
    }


    /**
     * Same as getTimeRemaingUpdateString but with a window of updateForceTime days and a days
     * part; for example, a 7-day window with 1 day 2 hours elapsed gives "5 days 22 hours 0
     * minutes, 0 sec".
     */
    public static String getTimeRemaingDays(String updateDate, String endDate, int updateForceTime) {

        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date dateOfMamas = formatter.parse(updateDate);
            Date dateEnd = formatter.parse(endDate);
            if (dateOfMamas.getTime() > dateEnd.getTime()) {
                long diff = dateOfMamas.getTime() - dateEnd.getTime();
                long diff1 = TimeUnit.DAYS.toMillis(updateForceTime) - diff;
                long day = TimeUnit.MILLISECONDS.toDays(diff1);
                // Each unit is subtracted before the next smaller one is taken, so the hours,
                // minutes and seconds stay below 24, 60 and 60 in size.
                diff1 = diff1 - (day * 60 * 60 * 1000 * 24);
                long hours = TimeUnit.MILLISECONDS.toHours(diff1);
                diff1 = diff1 - (hours * 60 * 60 * 1000);
                long minutes = TimeUnit.MILLISECONDS.toMinutes(diff1);
                long sec = TimeUnit.MILLISECONDS.toSeconds(diff1 - (minutes * 1000 * 60));
                return String.format("%d days %d hours %d minutes, %d sec",
                        Math.abs(day),
                        Math.abs(hours),
                        Math.abs(minutes),
                        Math.abs(sec));
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return "";
    }

    /**
     * Shares the "view_click" file with setLastClickCount, but each uses its own key, so the two
     * values do not overwrite each other.
     */
    public static void setLastCalculateClickDate(String date, Context context) {
        if (context == null) context = MyApplication.getInstance().getApplicationContext();
        ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(context, "view_click", Context.MODE_PRIVATE);
        complexPreferences.putObject("lst_click_dt", date);
        complexPreferences.commit();
    }

    public static String getLastCalculateClickDate(Context context) {
        // Null when no date has been stored or when reading throws.
        String countDate = null;
        try {
            if (context == null) context = MyApplication.getInstance().getApplicationContext();
            ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(context, "view_click", Context.MODE_PRIVATE);
            countDate = complexPreferences.getObject("lst_click_dt", String.class);
        } catch (Exception e) {
            return countDate;
        }
        return countDate;
    }

    /**
     * The count is stored as a string; callers convert it to a number themselves.
     */
    public static void setLastClickCount(String count, Context context) {
        if (context == null) context = MyApplication.getInstance().getApplicationContext();
        ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(context, "view_click", Context.MODE_PRIVATE);
        complexPreferences.putObject("lst_coutn", count);
        complexPreferences.commit();
    }


    public static String getLastClickCount(Context context) {
        String countClick = "0";
        try {
            if (context == null) context = MyApplication.getInstance().getApplicationContext();
            ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(context, "view_click", Context.MODE_PRIVATE);
            countClick = complexPreferences.getObject("lst_coutn", String.class);
            // Both a missing value and the literal text "null" are normalised to "0", so callers
            // can always parse the result as a number.
            if (countClick == null || countClick.equals("null")) {
                countClick = "0";
            }

        } catch (Exception e) {
            return countClick;
        }
        return countClick;
    }

    /**
     * Kept in its own "view_last_click" file, separate from the current-month count.
     */
    public static void setLastMonthClick(String count, Context context) {
        if (context == null) context = MyApplication.getInstance().getApplicationContext();
        ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(context, "view_last_click", Context.MODE_PRIVATE);
        complexPreferences.putObject("lst_month_coutn", count);
        complexPreferences.commit();
    }

    public static String getLastMonthClick(Context context) {
        String countClick = "0";
        try {
            if (context == null) context = MyApplication.getInstance().getApplicationContext();
            ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(context, "view_last_click", Context.MODE_PRIVATE);
            countClick = complexPreferences.getObject("lst_month_coutn", String.class);
            // Missing or "null" values read as "0", the same rule as getLastClickCount.
            if (countClick == null || countClick.equals("null")) {
                countClick = "0";
            }

        } catch (Exception e) {
            return countClick;
        }
        return countClick;
    }

    /**
     * Kept in its own "view_current_click" file.
     */
    public static void setCurrentMonthClick(String count, Context context) {
        if (context == null) context = MyApplication.getInstance().getApplicationContext();
        ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(context, "view_current_click", Context.MODE_PRIVATE);
        complexPreferences.putObject("current_month_coutn", count);
        complexPreferences.commit();
    }

    public static String getCurrentMonthClick(Context context) {
        String countClick = "0";
        try {
            if (context == null) context = MyApplication.getInstance().getApplicationContext();
            ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(context, "view_current_click", Context.MODE_PRIVATE);
            countClick = complexPreferences.getObject("current_month_coutn", String.class);
            // Missing or "null" values read as "0", the same rule as the other count getters.
            if (countClick == null || countClick.equals("null")) {
                countClick = "0";
            }

        } catch (Exception e) {
            return countClick;
        }
        return countClick;
    }

    /**
     * Stores the notification switch as a string; isOnNotification treats a missing value as "on".
     */
    public static void setNotificationOnOrOff(String isOn, Context context) {
        if (context == null) context = MyApplication.getInstance().getApplicationContext();
        ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(context, "notifica_on_off", Context.MODE_PRIVATE);
        complexPreferences.putObject("isnoti", isOn);
        complexPreferences.commit();
    }

    public static String isOnNotification(Context context) {
        if (context == null) context = MyApplication.getInstance().getApplicationContext();
        ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(context, "notifica_on_off", Context.MODE_PRIVATE);
        String noti = complexPreferences.getObject("isnoti", String.class);
        // The first read with nothing stored writes "on" back, so later reads return a stored
        // value instead of hitting this branch again.
        if (noti == null) {
            noti = "on";
            setNotificationOnOrOff("on", context);
        }

        return noti;
    }

    /**
     * Linear search by form field id that returns null when the list is empty or no id matches.
     */
    public static InputFormField getFormDataById(int field_id) {
        if (INPUT_FORM_FIELD != null && INPUT_FORM_FIELD.size() > 0) {
            for (int i = 0; i < INPUT_FORM_FIELD.size(); i++) {
                if (field_id == INPUT_FORM_FIELD.get(i).getId()) {
                    return INPUT_FORM_FIELD.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Returns the package with a matching id, or a placeholder with priority 0 so that callers
     * comparing priorities never get null.
     */
    public static PackageItem getPackageItemById(int id){
        for (PackageItem item:PACKAGE_LIST) {
            if(item.getId()==id){
                return item;
            }

        }
        PackageItem item=new PackageItem("");
        item.setPriority(0);
        return item;
    }

    /**
     * Persists the remember-me choice in the "rem_me" file; getRememberMe reads the same key.
     */
    public static void setRememberMe(Boolean isRem, Context context) {
        if (context == null) context = MyApplication.getInstance().getApplicationContext();
        ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(context, "rem_me", Context.MODE_PRIVATE);
        complexPreferences.putObject("rem_value", isRem);
        complexPreferences.commit();

    }

    public static Boolean getRememberMe(Context context) {
        Boolean isRemember = false;
        try {
            if (context == null) context = MyApplication.getInstance().getApplicationContext();
            ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(context, "rem_me", Context.MODE_PRIVATE);
            isRemember = complexPreferences.getObject("rem_value", Boolean.class);
            // A missing stored value becomes false; the finally block repeats this check for the
            // case where the read throws before the assignment.
            if (isRemember == null) {
                isRemember = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (isRemember == null) {
                isRemember = false;
            }
        }
        return isRemember;
    }

    /**
     * Shows a non-cancelable form for sex, birth year, home town and telephone, prefilled from
     * userProf. On valid input it writes the values into the profile, saves it with setCurrentUser
     * and starts UpdateLoginInfoTask to send it.
     */
    public static void askUserPersonalInfo(final UserProf userProf, final Context context) {


        final Calendar calendar = Calendar.getInstance();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.get_alert_user_info, null);

        builder.setView(view);
        builder.setCancelable(false);
        final RadioGroup radioMaleFemale =
                (RadioGroup) view.findViewById(R.id.radioMaleFemale);

        final Spinner spinnerDate = (Spinner) view.findViewById(R.id.spinnerDate);
        final EditText edtHomeTown = (EditText) view.findViewById(R.id.input_town);
        final EditText input_telephone = (EditText) view.findViewById(R.id.input_telephone);
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        List<String> years = new ArrayList<>();
        // Birth years run from the current year down to 1920, newest first, so index 0 is the
        // current year.
        for (int i = currentYear; i >= 1920; i--) {
            years.add(String.valueOf(i));
        }
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, years);
        spinnerDate.setAdapter(arrayAdapter);

        // Female is preselected only when the stored sex is "F" in either case; every other value,
        // including missing, preselects male.
        if (userProf != null && userProf.getSex() != null && !userProf.getSex().equals("") && userProf.getSex().toUpperCase().equals("F")) {
            radioMaleFemale.check(R.id.female);
        } else {
            radioMaleFemale.check(R.id.male);
        }
        if (userProf != null && userProf.getDob() != null && !userProf.getDob().equals("")) {
            // The stored birth date must be one of the listed year strings for indexOf to find it.
            spinnerDate.setSelection(years.indexOf(userProf.getDob()));
        }
        if (userProf != null && userProf.getHome_town() != null && !userProf.getHome_town().equals("")) {
            edtHomeTown.setText(userProf.getHome_town());
        }
        if (userProf != null && userProf.getTelephone() != null && !userProf.getTelephone().equals("")) {
            input_telephone.setText(userProf.getTelephone());
        }
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // An empty listener is still set so the dialog creates a positive button; getButton only
        // returns it once show() has run, which is why the real handler is attached after
        // dialog.show().
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        final AlertDialog dialog = builder.create();
        dialog.show();
        // Replace the default positive handler so the dialog stays open on invalid input
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String home_town = edtHomeTown.getText().toString().trim();
                        String dob = spinnerDate.getSelectedItem().toString();
                        String telephone = input_telephone.getText().toString().trim();
                        // Fields are checked in the order birth year, home town, telephone, and
                        // only the first failing field is reported in a Snackbar inside the dialog
                        // view.
                        if (dob == null || dob.equals("")) {
                            PrefUtils.showSnackbarForErrorOrSuccess(view, "Please select birthdate", false);
                        } else if (home_town == null || home_town.equals("")) {
                            PrefUtils.showSnackbarForErrorOrSuccess(view, "Please enter home town", false);
                            edtHomeTown.requestFocus();
                        } else if (telephone == null || telephone.equals("")) {
                            PrefUtils.showSnackbarForErrorOrSuccess(view, "Please telephone", false);
                            input_telephone.requestFocus();
                        } else {
                            // The dialog closes before the profile is updated, saved and sent.
                            dialog.dismiss();
                            String sex = "M";
                            if (radioMaleFemale.getCheckedRadioButtonId() == R.id.male) {
                                sex = "M";
                            } else {
                                sex = "F";
                            }

                            userProf.setSex(sex);
                            userProf.setDob(dob);
                            userProf.setHome_town(home_town);
                            userProf.setTelephone(telephone);
                            PrefUtils.setCurrentUser(userProf, context);
                            UpdateLoginInfoTask updateLoginInfoTask = new UpdateLoginInfoTask(context, userProf);
                            updateLoginInfoTask.execute();
                        }
                    }
                });


    }

    /**
     * Collects every subcategory whose comma-separated main category ids include mainCategoryId or
     * "0"; "0" acts as a wildcard, so such items appear for every main category.
     */
    public static ArrayList<SubCategoryItem> getSubCategoryListByMainCategoryId(int mainCategoryId) {
        ArrayList<SubCategoryItem> subCat = new ArrayList<>();

        for (int i = 0; i < PrefUtils.SUBCATEGORYLIST.size(); i++) {
            // Parts are not trimmed, so "3, 5" matches 3 but not 5, because the second part is "
            // 5".
            String[] mainCat = PrefUtils.SUBCATEGORYLIST.get(i).getMaincat_id().split(",");
            if (Arrays.asList(mainCat).contains(String.valueOf(mainCategoryId)) || Arrays.asList(mainCat).contains("0")) {
                subCat.add(PrefUtils.SUBCATEGORYLIST.get(i));
            }
        }

        return subCat;
    }

    /**
     * Decodes the image file, rotates it upright from its EXIF orientation and scales it down to
     * fit the bounds. It returns null when the path is null or decoding yields no bitmap.
     */
    public static Bitmap decodeFile(String path) {
        int orientation;
        Bitmap bitmap = null;
        Bitmap scaledBitmap = null;

        try {
            if (path == null) {
                bitmap = null;
            } else {
                bitmap = BitmapFactory.decodeFile(path, new BitmapFactory.Options());
                ExifInterface exif = new ExifInterface(path);
                orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                Log.e("ExifInteface .........", "rotation =" + orientation);
                Log.e("orientation", "" + orientation);
                Matrix m = new Matrix();
                // Only the 90, 180 and 270 degree orientations are handled; mirrored EXIF
                // orientations are left unrotated.
                if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    m.postRotate(180);
                    Log.e("in orientation", "" + orientation);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                            bitmap.getHeight(), m, true);
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    m.postRotate(90);
                    Log.e("in orientation", "" + orientation);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                            bitmap.getHeight(), m, true);
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    m.postRotate(270);
                    Log.e("in orientation", "" + orientation);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                            bitmap.getHeight(), m, true);
                }
            }
        } catch (Exception e) {
            // scale whatever could be decoded
        } finally {
            // Scaling runs in finally so that a bitmap decoded before an EXIF failure is still
            // sized. When both sides exceed 768 by 1280 the portrait scale applies, so 3000x4000
            // becomes 768x1024 and 4000x3000 also takes this branch, becoming 768x576. Images with
            // only one side over a bound keep their size.
            if (bitmap != null) {
                float portraitScale = Math.min(MAX_WIDTH / (float) bitmap.getWidth(), MAX_HEIGHT / (float) bitmap.getHeight());
                float landscapeScale = Math.min(MAX_HEIGHT / (float) bitmap.getWidth(), MAX_WIDTH / (float) bitmap.getHeight());
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                int newWidth = bitmap.getWidth();
                int newHeight = bitmap.getHeight();
                if (width > MAX_WIDTH && height > MAX_HEIGHT) {
                    newWidth = Math.round((float) bitmap.getWidth() * portraitScale);
                    newHeight = Math.round((float) bitmap.getHeight() * portraitScale);
                } else if (width > MAX_HEIGHT && height > MAX_WIDTH) {
                    newWidth = Math.round((float) bitmap.getWidth() * landscapeScale);
                    newHeight = Math.round((float) bitmap.getHeight() * landscapeScale);
                }
                // createScaledBitmap is called even when the size is unchanged, so the method
                // always returns the scaled bitmap, never the decoded one.
                scaledBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);

            }
        }

        return scaledBitmap;
    }
    /**
     * On Android N and later the legacy flag keeps the older parsing behaviour of the one-argument
     * call used on earlier versions.
     */
    public static Spanned fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }

}
