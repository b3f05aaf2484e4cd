/*
 * Settings screen fragment that loads the stored user profile and preferences into its views and
 * lets the user change them. Tapping a row either flips a stored flag (notifications, willing to
 * help) or opens SelectCategoryActivity; onActivityResult then stores the chosen categories, for
 * request code 1457 in the static PrefUtils.NOTIFICATIONSELECT list and on the server, for 121 in
 * the local database. Two seek bars set the nearby radius, saved to the profile and submitted, and
 * the geofence interval, saved and followed by a LocationUpdaterService start.
 * GetClickAnalysisCount posts the user id, caches the returned click counts in PrefUtils and shows
 * them, no sooner than the "User Click Count Days" setting allows.
 */
package com.app.faithappsrilanka;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.app.faithappsrilanka.apicall.AddNotificationCategoryTask;
import com.app.faithappsrilanka.apicall.GetSelectedCategoryTask;
import com.app.faithappsrilanka.apicall.SubmitNearByRadiousTask;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingFragment extends Fragment implements View.OnClickListener {

    RelativeLayout rippleChangeNotificationCategory, rippleWillingtoHelp, rippleIsNotificationOn;
    RelativeLayout rippleNearByInterestedCategories;
    TextView txtInteresetdDescription, txtImterested, txtHelp, txtHelpDescription, txtUserId, txtAndroidId, txtUserType, txtLastFewDaysViews, txtLastMonthClick, txtCurrentMothClick;
   CheckBox chkSelecttion,chkNotificationOn;
   Button btnLastFewDaysViews;
    TextView txtNearByInte, txtNearByInterestedCategories;
    CardView carviewReloadButton;
    SeekBar seekBar1,seekbargeofench;
    TextView txtMaximumInverval,txtMaxRadious;
    /**
     * Local database holding the user's nearby interest category ids, used by onClick and
     * onActivityResult for request code 121.
     */
    DatabaseHelper helper;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.settingfragment, null);
        // The cast means this fragment can only be hosted by FaithAppMainActivity; any other host
        // throws ClassCastException here.
        FaithAppMainActivity mActivity = (FaithAppMainActivity) getActivity();
        mActivity.setToolbarTitle("Settings");
        helper = new DatabaseHelper(getActivity());
        // Views must be bound before listeners are attached below, since every field is null until
        // initializeView runs.
        initializeView(v);
        setListenerToView();
        // The selected categories are fetched only when online; checkConnection shows a snackbar
        // otherwise.
        if (checkConnection()) {
            new GetSelectedCategoryTask().execute();
        }

        seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
                // snap the radius to steps of 5 km
                int roundedVal = ((Math.round(progress/5))*5);
                // Integer division truncates before Math.round sees the value, so a progress of 13
                // gives 13/5 = 2 and snaps down to 10, never up. Setting the snapped value
                // re-enters this callback once, where 10 maps to itself.
                seekBar.setProgress(roundedVal);
                txtMaxRadious.setText(roundedVal +" KM approx");

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The new radius is saved in the local profile first, so it is kept even when
                // offline and the submit below is skipped.
                UserProf mUser =PrefUtils.getCurrentUser(getActivity());
                mUser.setNearby_radius(seekBar.getProgress());
                PrefUtils.setCurrentUser(mUser,getActivity());
                if(checkConnection()){
                    new SubmitNearByRadiousTask().execute(String.valueOf(seekBar.getProgress()));
                }
            }
        });
        seekbargeofench.setOnSeekBarChangeListener(new ValueChageListener());
        btnLastFewDaysViews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppSettingItem item = PrefUtils.getAppSettingByName("User Click Count Days");
                // With no "User Click Count Days" setting there is no waiting period, so the
                // counts are fetched at once.
                if(item == null){
                    GetClickAnalysisCount mtask =  new GetClickAnalysisCount();
                    mtask.execute();
                    // The date is recorded when the request starts, not when a response arrives,
                    // so a failed request still starts a new waiting period.
                    PrefUtils.setLastCalculateClickDate(PrefUtils.getLocalTimeDevice(),getActivity());
                }else if(item!=null){
                        String currentDate = PrefUtils.getLocalTimeDevice();
                         String preVDate = PrefUtils.getLastCalculateClickDate(getActivity());
                       // No recorded date means the counts were never fetched, so the fetch runs
                       // without a wait.
                       if(preVDate == null){
                           GetClickAnalysisCount mtask =  new GetClickAnalysisCount();
                           mtask.execute();
                           PrefUtils.setLastCalculateClickDate(PrefUtils.getLocalTimeDevice(),getActivity());
                       }else{
                           // the count may only be refreshed once the configured number of days has passed
                           float totalDays = PrefUtils.getTotalDaysBetweenTwoDates(currentDate,preVDate);
                           int appsetting = item.getValue();
                           // For example, with a setting of 7 and 3 days since the last fetch,
                           // this is false and the toast below reports the remaining time instead.
                           if(totalDays>=appsetting){
                               GetClickAnalysisCount mtask =  new GetClickAnalysisCount();
                               mtask.execute();
                               PrefUtils.setLastCalculateClickDate(PrefUtils.getLocalTimeDevice(),getActivity());
                           }else{
                               String timeRemining = PrefUtils.getTimeRemaingDays(currentDate,preVDate,appsetting);
                               Toast.makeText(getActivity(), "You can perform this task in "+timeRemining,Toast.LENGTH_SHORT).show();
                           }
                       }

                }

            }
        });

        return v;
    }
    /**
     * Handles the geofence interval seek bar: snaps its value while dragging and, when the drag
     * ends, enforces a minimum, stores the interval and starts the location service.
     */
    private class ValueChageListener implements SeekBar.OnSeekBarChangeListener{
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // snap the interval to steps of 10 seconds
            int roundedVal = ((Math.round(progress/10))*10);
            // For example, 1237 becomes 1237/10 = 123, then 1230; the same truncation as the
            // radius bar applies.
            seekBar.setProgress(roundedVal);

            // A result of 0 leaves the previous label text unchanged.
            if(roundedVal!=0){
                txtMaximumInverval.setText(roundedVal+" Sec");
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // enforce a minimum interval of 1800 seconds
            if(seekBar.getProgress()<1800){
                // This setProgress call re-enters onProgressChanged, which updates the label to
                // "1800 Sec".
                seekBar.setProgress(1800);
            }
            PrefUtils.setGeoFenceInterval(seekBar.getProgress(),getActivity());
            // The service is started at the end of every drag, even when the interval did not
            // change.
            getActivity().startService(new Intent(getActivity(),
                    LocationUpdaterService.class));

        }
    }

    /**
     * All four rows share this fragment's onClick, which tells them apart by view id.
     */
    private void setListenerToView() {

        rippleChangeNotificationCategory.setOnClickListener(this);
        rippleNearByInterestedCategories.setOnClickListener(this);
        rippleWillingtoHelp.setOnClickListener(this);
        rippleIsNotificationOn.setOnClickListener(this);
    }

    /**
     * Binds every view and fills it from PrefUtils; no listener is attached yet, so the progress
     * values set here are neither snapped nor saved.
     */
    private void initializeView(View v) {
        rippleChangeNotificationCategory = (RelativeLayout) v.findViewById(R.id.rippleChangeNotificationCategory);
        rippleWillingtoHelp = (RelativeLayout) v.findViewById(R.id.rippleWillingtoHelp);
        chkSelecttion = (CheckBox) v.findViewById(R.id.chkSelecttion);
        txtInteresetdDescription = (TextView) v.findViewById(R.id.txtInteresetdDescription);
        txtImterested = (TextView) v.findViewById(R.id.txtImterested);
        txtHelpDescription = (TextView) v.findViewById(R.id.txtHelpDescription);
        txtUserId = (TextView) v.findViewById(R.id.txtUserId);
        txtAndroidId = (TextView) v.findViewById(R.id.txtAndroidId);
        txtUserType = (TextView) v.findViewById(R.id.txtUserType);
        txtLastFewDaysViews = (TextView) v.findViewById(R.id.txtLastFewDaysViews);
        btnLastFewDaysViews = (Button) v.findViewById(R.id.btnLastFewDaysViews);
        txtLastMonthClick = (TextView) v.findViewById(R.id.txtLastMonthClick);
        txtCurrentMothClick = (TextView) v.findViewById(R.id.txtCurrentMothClick);
        chkNotificationOn = (CheckBox) v.findViewById(R.id.chkNotificationOn);
        rippleIsNotificationOn = (RelativeLayout) v.findViewById(R.id.rippleIsNotificationOn);
        // The flag is stored as a string; only a case-insensitive "on" shows as checked, any other
        // value as unchecked.
        if(PrefUtils.isOnNotification(getActivity()).equalsIgnoreCase("on")){
            chkNotificationOn.setChecked(true);
        }
        else{
            chkNotificationOn.setChecked(false);
        }
        rippleNearByInterestedCategories = (RelativeLayout) v.findViewById(R.id.rippleNearByInterestedCategories);
        txtNearByInte = (TextView) v.findViewById(R.id.txtNearByInte);
        txtNearByInterestedCategories = (TextView) v.findViewById(R.id.txtNearByInterestedCategories);
        carviewReloadButton = (CardView) v.findViewById(R.id.carviewReloadButton);
        seekBar1 = (SeekBar) v.findViewById(R.id.seekBar1);
        int userCurrent= PrefUtils.getCurrentUser(getActivity()).getNearby_radius();
        // The stored radius is applied before setMax below.
        seekBar1.setProgress(userCurrent);
        // The radius cap defaults to 25 km and is replaced only by a nonzero maximum from the
        // profile.
        int maxKm =25;
        if(PrefUtils.getCurrentUser(getActivity())!=null)
       {
           if(PrefUtils.getCurrentUser(getActivity()).getMax_nearby_radius()!=0){
               maxKm = PrefUtils.getCurrentUser(getActivity()).getMax_nearby_radius();
           }
       }
        if(PrefUtils.getAppSettingByName("Nearby Radius KM")!=null){
            PrefUtils.getAppSettingByName("Nearby Radius KM").getValue();
        }
        seekBar1.setMax(maxKm);

        seekbargeofench = (SeekBar) v.findViewById(R.id.seekbargeofench);
        // The interval bar runs from 0 to 14400 seconds; the 1800-second floor is applied only
        // when a drag ends.
        seekbargeofench.setMax(14400);
        int geoFenceInterval = PrefUtils.getGeoFenceInterval(getActivity());
        seekbargeofench.setProgress(geoFenceInterval);
        txtMaximumInverval =(TextView) v.findViewById(R.id.txtMaximumInverval);
        txtMaximumInverval.setText(PrefUtils.getGeoFenceInterval(getActivity())+" Sec");
        txtMaxRadious = (TextView) v.findViewById(R.id.txtMaxRadious);
        // Shows the stored radius as is, since the snapping listener is not attached yet.
        txtMaxRadious.setText(PrefUtils.getCurrentUser(getActivity()).getNearby_radius() +" KM approx");
        txtHelp = (TextView) v.findViewById(R.id.txtHelp);
        // Dialog texts are looked up by code; a missing code leaves the layout's own text in
        // place.
        if (PrefUtils.getDialogMessageByCode("intrested_category") != null) {
            txtInteresetdDescription.setText(PrefUtils.getDialogMessageByCode("intrested_category").getMessage());
        }
        if (PrefUtils.getDialogMessageByCode("intrested_category") != null) {
            txtImterested.setText(PrefUtils.getDialogMessageByCode("intrested_category").getTitle());
        }
        if (PrefUtils.getDialogMessageByCode("help_others") != null) {
            txtHelpDescription.setText(PrefUtils.getDialogMessageByCode("help_others").getMessage());
        }
        if (PrefUtils.getDialogMessageByCode("help_others") != null) {
            txtHelp.setText(PrefUtils.getDialogMessageByCode("help_others").getTitle());
        }
        if (PrefUtils.getDialogMessageByCode("nearby_selected_cate") != null) {
            txtNearByInte.setText(PrefUtils.getDialogMessageByCode("nearby_selected_cate").getTitle());
            txtNearByInterestedCategories.setText(PrefUtils.getDialogMessageByCode("nearby_selected_cate").getMessage());
        }

        UserProf currentUser = PrefUtils.getCurrentUser(getActivity());
        // A user id of 0 is treated as having no account, so the id line is hidden and the user
        // type is not set.
        if (currentUser.getUser_id() != 0) {
            txtUserId.setText(currentUser.getUser_id() + "\n");
            txtUserType.setText(currentUser.getUser_type());

        } else {
            txtUserId.setVisibility(View.GONE);
        }
        if (currentUser.getAndroid_id() != null) {
            txtAndroidId.setText(currentUser.getAndroid_id() + "\n");
        } else {
            txtAndroidId.setVisibility(View.GONE);
        }
        // Only users whose type is "Active" (any case) see the click statistics and the reload
        // card.
        if (currentUser.getUser_type() != null && currentUser.getUser_type().equalsIgnoreCase("Active")) {
            carviewReloadButton.setVisibility(View.VISIBLE);
            txtLastFewDaysViews.setVisibility(View.VISIBLE);
            btnLastFewDaysViews.setVisibility(View.VISIBLE);
        } else {
            txtLastFewDaysViews.setVisibility(View.GONE);
            btnLastFewDaysViews.setVisibility(View.GONE);
            carviewReloadButton.setVisibility(View.GONE);

        }

        // If reading the flag throws, the flag is stored as true and shown checked.
        try {
            if (PrefUtils.getWillingHelp(getActivity())) {
                chkSelecttion.setChecked(true);
            } else {
                chkSelecttion.setChecked(false);
            }
        } catch (Exception e) {
            PrefUtils.setWillingToHelp(true, getActivity());
            e.printStackTrace();
            chkSelecttion.setChecked(true);
        } finally {
            try {
                AppSettingItem setItemLast = PrefUtils.getAppSettingByName("User Click Count Days");
                // The cached count is HTML-encoded before it is put in the coloured font tag; the
                // non-breaking spaces pad it away from the caption.
                txtLastFewDaysViews.setText(PrefUtils.fromHtml("Views Last " + setItemLast.getValue() + " days&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<font color='#f04e25'>" + TextUtils.htmlEncode(String.valueOf(PrefUtils.getLastClickCount(getActivity()))) + "</font>"));
                txtLastMonthClick.setText(PrefUtils.getLastMonthClick(getActivity()));
                txtCurrentMothClick.setText(PrefUtils.getCurrentMonthClick(getActivity()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles results from the category selection screens started in onClick, matched by the same
     * request codes; a cancelled result changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_CANCELED) {
            if (requestCode == 1457) {
                if (data != null) {
                    ArrayList<CategoryItem> tmpSelectData = (ArrayList<CategoryItem>) data.getSerializableExtra("select_cate");
                    if (tmpSelectData != null) {
                        // The shared static list is replaced only when the extra is present;
                        // otherwise the previous selection is sent again.
                        PrefUtils.NOTIFICATIONSELECT.clear();
                        PrefUtils.NOTIFICATIONSELECT.addAll(tmpSelectData);
                    }
                    // comma-separated list of the selected category ids
                    String categoryValue ="";
                    // For example, ids 3, 7 and 12 give "3,7,12"; an empty list gives an empty
                    // string, which is still sent.
                    if (PrefUtils.NOTIFICATIONSELECT.size() > 0) {
                        for (int i = 0; i < PrefUtils.NOTIFICATIONSELECT.size(); i++) {
                            categoryValue = categoryValue + String.valueOf(PrefUtils.NOTIFICATIONSELECT.get(i).getMaincat_id());
                            if (i != PrefUtils.NOTIFICATIONSELECT.size() - 1) {
                                categoryValue = categoryValue + ",";
                            }
                        }
                    }
                    if (checkConnection()) {
                        new AddNotificationCategoryTask(getActivity(), categoryValue).execute();
                    }
                }
            } else if (requestCode == 121) {
                if (data != null) {
                    ArrayList<CategoryItem> selectedData = (ArrayList<CategoryItem>) data.getSerializableExtra("select_cate");
                    // An empty selection keeps the stored rows, so the previous nearby categories
                    // stay in place.
                    if (selectedData.size() > 0) {
                        // The table is cleared before the new ids are added, so the result holds
                        // exactly this selection.
                        helper.deleteNearByCat();
                        for (int i = 0; i < selectedData.size(); i++) {
                            int catId = selectedData.get(i).getMaincat_id();
                            helper.addNearByInterestCat(catId);
                        }
                    }
                }
            }


        }
    }

    /**
     * Returns the connectivity state and shows an error snackbar when offline; callers skip their
     * network tasks on false.
     */
    private boolean checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        if (!isConnected) {
            PrefUtils.showSnackbarForErrorOrSuccess(getActivity().findViewById(android.R.id.content),"Sorry! Not connected to internet",isConnected);
        }
        return isConnected;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rippleChangeNotificationCategory:
                Intent notificationCategoryIntent = new Intent(getActivity(), SelectCategoryActivity.class);
                notificationCategoryIntent.putExtra("select_cate", PrefUtils.NOTIFICATIONSELECT);
                notificationCategoryIntent.putExtra("isInterested", true);
                startActivityForResult(notificationCategoryIntent, 1457);
                getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                break;
            case R.id.rippleIsNotificationOn:
                 // Flips the stored flag and the checkbox together, so the checkbox always shows
                 // the stored value.
                 if(PrefUtils.isOnNotification(getActivity()).equalsIgnoreCase("on")){
                     chkNotificationOn.setChecked(false);
                     PrefUtils.setNotificationOnOrOff("off",getActivity());

                 }
                 else{
                     chkNotificationOn.setChecked(true);
                     PrefUtils.setNotificationOnOrOff("on",getActivity());
                 }

                break;
            case R.id.rippleNearByInterestedCategories:
                // map the stored nearby category ids back to their category items
                ArrayList<Integer> nearbyCatIds = helper.getSelectedNearbyUserCat();
                ArrayList<CategoryItem> selectedItem = new ArrayList<CategoryItem>();
                // Ids with no match in PrefUtils.MAINCATEGORY are dropped; the selection keeps the
                // order of the stored ids.
                for(int i=0;i<nearbyCatIds.size();i++){
                    for(int j=0;j<PrefUtils.MAINCATEGORY.size();j++){
                        if(PrefUtils.MAINCATEGORY.get(j).getMaincat_id() == nearbyCatIds.get(i)){
                            selectedItem.add(PrefUtils.MAINCATEGORY.get(j));
                        }
                    }
                }
                Intent nearbyCategoryIntent = new Intent(getActivity(), SelectCategoryActivity.class);
                nearbyCategoryIntent.putExtra("select_cate", selectedItem);

                // The false flag marks this as the nearby selection, as opposed to the
                // notification selection opened with true.
                nearbyCategoryIntent.putExtra("isInterested", false);
                startActivityForResult(nearbyCategoryIntent, 121);
                getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                break;
            case R.id.rippleWillingtoHelp:
                // Same toggle pattern as the notification row, applied to the willing-to-help
                // flag.
                if (PrefUtils.getWillingHelp(getActivity())) {
                    chkSelecttion.setChecked(false);
                    PrefUtils.setWillingToHelp(false, getActivity());
                } else {
                    chkSelecttion.setChecked(true);
                    PrefUtils.setWillingToHelp(true, getActivity());
                }
                break;

        }
    }

    /**
     * Posts the user id to the click statistics endpoint in the background, then caches and shows
     * the last-days, last-month and current-month counts.
     */
    class GetClickAnalysisCount extends AsyncTask<String, String, String> {
        /**
         * Carries the response body to onPostExecute, since doInBackground always returns null.
         */
        String responseStr;

        public GetClickAnalysisCount() {
        }

        @Override
        protected String doInBackground(String... strings) {
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL("http://api.example/app/service/user_click_time.php");
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setUseCaches(false);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                UserProf mUser = PrefUtils.getCurrentUser(getActivity());
                List<Pair<String, String>> listdatas = new ArrayList<>();
                // The place id is always "0" here; only the user id varies.
                listdatas.add(new Pair<>("place_id", "0"));
                listdatas.add(new Pair<>("user_id", String.valueOf(mUser.getUser_id())));
                System.out.println(url + PrefUtils.getQuery(listdatas));
                DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                // The request body is the pairs joined by PrefUtils.getQuery, the same string
                // printed above.
                wr.writeBytes(PrefUtils.getQuery(listdatas));
                wr.flush();
                wr.close();
                BufferedInputStream bis;
                // For status codes of 400 and above the error stream is read, so an error body
                // also ends up in responseStr.
                if (urlConnection.getResponseCode() >= 400) {
                    bis =
                            new BufferedInputStream(urlConnection.getErrorStream());
                } else {
                    bis =
                            new BufferedInputStream(urlConnection.getInputStream());
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(bis));
                StringBuffer out = new StringBuffer();
                String line;
                while ((line = reader.readLine()) != null) {
                    // Lines are joined with a carriage return, which JSON parsing treats as
                    // whitespace.
                    out.append(line).append('\r');
                }
                reader.close();
                responseStr = out.toString();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // A null or non-JSON response throws here and is caught below, so neither the
                // cache nor the labels change.
                JSONObject jsonObject = new JSONObject(responseStr);
                AppSettingItem item = PrefUtils.getAppSettingByName("User Click Count Days");
                // optString yields an empty string for a missing key, so absent counts are stored
                // and shown as empty.
                String lastDayCount = jsonObject.optString("last_days_click_count");
                String lastMonthCount = jsonObject.optString("click_last_month");
                String currentMonthClick = jsonObject.optString("click_currunt_month");
                // The counts are stored before the labels are built, so a missing "User Click
                // Count Days" setting, which throws at the next label, still leaves the cache
                // updated.
                PrefUtils.setLastClickCount(lastDayCount,getActivity());
                PrefUtils.setLastMonthClick(lastMonthCount,getActivity());
                PrefUtils.setCurrentMonthClick(currentMonthClick,getActivity());
                txtLastFewDaysViews.setText(PrefUtils.fromHtml("Views Last " + item.getValue() + " days&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<font color='#f04e25'>" + TextUtils.htmlEncode(lastDayCount) + "</font>"));
                txtLastMonthClick.setText(lastMonthCount);
                txtCurrentMothClick.setText(currentMonthClick);


            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
