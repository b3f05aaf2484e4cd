/*
 * Shows and edits the address, province, district, city and map location of the place held in
 * EditPlaceActivity's PLACEITEM. initializeView fills the views from PLACEITEM, onCreateView then
 * attaches the listeners, and setSecondData copies the current choices back into PLACEITEM.
 * Choosing a province rebuilds the district spinner through ProviceAdapter.changeSpinner, and
 * choosing a district rebuilds the city autocomplete through DistricAdapter.changeSpinner, so the
 * three lists stay chained. Coordinates come from PLACEITEM, from the last known device location
 * in PrefUtils, or from the map picker result. A background request through autocomplete replaces
 * a stored city value with a city id.
 */
package com.app.faithappsrilanka;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditPlaceSecondFragment extends Fragment {
    EditText edtAddress;
    Spinner spinnerProvince;
    Spinner spinnerDistric;
    RadioGroup radioGpsType;
    LinearLayout linManuallyGPS;
    RelativeLayout rippleAddPlaceIcon;
    ProviceAdapter proviceAdapter;
    DistricAdapter districAdapter;
    AutoCompleteProvinceAdapter autoCompleteProvinceAdapter;
    AutoCompleteDistricAdapter autoCompleteDistricAdapter;
    AutoCompleteCityAdapter autoCompleteCityAdapter;
    AutoCompleteTextView autoCompleteProvince;
    AutoCompleteTextView autoCompleteDistirc;
    AutoCompleteTextView autoCompleteCity;
    /**
     * Location mode: "1" while the manual radio button is checked, "0" otherwise. Because it is
     * static, every instance shares it and it keeps its value after the fragment's view is gone.
     * setSecondData stores it as PLACEITEM's map status.
     */
    private static String gpsLocationType = "0";
    /**
     * Coordinates that setSecondData writes back. It stays null when PLACEITEM has no coordinates
     * and no last location is known, and in that case setSecondData leaves PLACEITEM's lat and lng
     * untouched.
     */
    LatLng latLng;
    TextView txtSelectedLocation;
    CityAdapter cityAdapter;
    /**
     * District id matched from PLACEITEM during setup and sent with the city lookup. It stays 0,
     * the int default, until a district matches.
     */
    int selectedDistricid;

    public EditPlaceSecondFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initializeView runs before the listeners below are attached, so its radioGpsType.check
        // calls never reach the checked-change handler. For that reason it sets the panel
        // visibility and location itself.
        View view = inflater.inflate(R.layout.add_place_secondpage, container, false);
        initializeView(view);
        setListenerToView();
        // Opens the map picker with request code 1234. The chosen point comes back through
        // onActivityResult, which checks for that same code.
        rippleAddPlaceIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SelectMapLocationActivity.class);
                startActivityForResult(intent, 1234);

            }
        });

        // Every province choice, whether tapped or set from the province autocomplete, rebuilds
        // the district spinner and the district autocomplete for that province.
        spinnerProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                proviceAdapter.changeSpinner(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // Every district choice replaces the city autocomplete with one built for that district's
        // id.
        spinnerDistric.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                districAdapter.changeSpinner(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Manual mode only shows the manual location panel and leaves latLng as it is. Auto mode
        // hides the panel and resets latLng to PLACEITEM's stored coordinates when both are
        // non-empty, otherwise to the last known device location. If neither exists, latLng and
        // the label stay unchanged, so a map-picked point is kept only in that case.
        radioGpsType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (checkedId == R.id.radioManual) {
                    gpsLocationType = "1";
                    linManuallyGPS.setVisibility(View.VISIBLE);
                } else {
                    gpsLocationType = "0";
                    linManuallyGPS.setVisibility(View.GONE);
                    //If Current Location Not Found
                    String lat = ((EditPlaceActivity) getActivity()).PLACEITEM.getLat();
                    String lng = ((EditPlaceActivity) getActivity()).PLACEITEM.getLng();
                    if (lat == null || lng == null || lat.equals("") || lng.equals("")) {
                        if (PrefUtils.mLastLocation != null) {
                            latLng = new LatLng(PrefUtils.mLastLocation.getLatitude(), PrefUtils.mLastLocation.getLongitude());
                            txtSelectedLocation.setText("Latitude:" + latLng.latitude + " Longitude:" + latLng.longitude);
                        }
                    } else {
                        latLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
                        txtSelectedLocation.setText("Latitude:" + latLng.latitude + " Longitude:" + latLng.longitude);
                    }
                }
            }
        });

        // The autocomplete list can be filtered, so the adapter turns the tapped position into an
        // item, which is then found in PrefUtils.PROVINCELIST by province id. Moving the spinner
        // there lets the province selection handler rebuild the districts. If no id matches, the
        // spinner stays where it is.
        autoCompleteProvince.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ProvinceItem provinceItem = autoCompleteProvinceAdapter.getProvinceItem(i);
                for (int j = 0; j < PrefUtils.PROVINCELIST.size(); j++) {
                    if (provinceItem.getProvince_id() == PrefUtils.PROVINCELIST.get(j).getProvince_id()) {
                        spinnerProvince.setSelection(j);
                        break;
                    }
                }

            }
        });

        // Same id-to-position mapping for districts, searched in the current district adapter's
        // list, which belongs to the selected province.
        autoCompleteDistirc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                DistricItem districItem = autoCompleteDistricAdapter.getDistricItem(i);
                for (int j = 0; j < districAdapter.getAllDistric().size(); j++) {
                    if (districItem.getDistrict_id() == districAdapter.getAllDistric().get(j).getDistrict_id()) {
                        spinnerDistric.setSelection(j);
                        break;
                    }
                }
            }
        });

        // The picked city's id, not its name, is stored as a string in PLACEITEM's city_name. This
        // is the same form the background lookup in initializeView writes.
        autoCompleteCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                CityItem cityItem = autoCompleteCityAdapter.getCityItem(i);
                ((EditPlaceActivity)getActivity()).PLACEITEM.setCity_name(String.valueOf(cityItem.getCity_id()));
            }
        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the map picker's code 1234 with RESULT_OK is used, so a cancelled pick leaves
        // latLng and the label as they were. The point arrives as a LatLng parcelable under
        // "lat_lng".
        if (requestCode == 1234 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                latLng = data.getParcelableExtra("lat_lng");
                txtSelectedLocation.setText("Latitude:" + latLng.latitude + " Longitude:" + latLng.longitude);
            }
        }

    }

    /**
     * Copies PLACEITEM into the views and builds the province adapters. The hosting activity must
     * be an EditPlaceActivity whose PLACEITEM is already set, because every read casts
     * getActivity() to that class.
     */
    private void initializeView(View view) {
        txtSelectedLocation = view.findViewById(R.id.txtSelectedLocation);
        rippleAddPlaceIcon = (RelativeLayout) view.findViewById(R.id.rippleAddPlaceIcon);
        edtAddress = (EditText) view.findViewById(R.id.edtAddress);
        spinnerDistric = (Spinner) view.findViewById(R.id.spinnerDistric);
        spinnerProvince = (Spinner) view.findViewById(R.id.spinnerProvince);
        radioGpsType = (RadioGroup) view.findViewById(R.id.radioGpsType);
        linManuallyGPS = (LinearLayout) view.findViewById(R.id.linManuallyGPS);
        edtAddress.setText(((EditPlaceActivity) getActivity()).PLACEITEM.getAddress());
        autoCompleteProvince = (AutoCompleteTextView) view.findViewById(R.id.autoCompleteProvince);
        autoCompleteDistirc = (AutoCompleteTextView) view.findViewById(R.id.autoCompleteDistirc);
        autoCompleteCity = (AutoCompleteTextView) view.findViewById(R.id.autoCompleteCity);
        // Stored coordinates are used only when both strings are non-empty. Otherwise the last
        // known device location from PrefUtils is shown. With neither, latLng stays null and the
        // label keeps its layout text.
        if (((EditPlaceActivity) getActivity()).PLACEITEM.getLat() != null && !((EditPlaceActivity) getActivity()).PLACEITEM.getLat().equals("") && ((EditPlaceActivity) getActivity()).PLACEITEM.getLng() != null && !((EditPlaceActivity) getActivity()).PLACEITEM.getLng().equals("")) {
            latLng = new LatLng(Double.parseDouble(((EditPlaceActivity) getActivity()).PLACEITEM.getLat()), Double.parseDouble(((EditPlaceActivity) getActivity()).PLACEITEM.getLng()));
            txtSelectedLocation.setText("Latitude:" + latLng.latitude + " Longitude:" + latLng.longitude);
        } else {
            String lat=((EditPlaceActivity) getActivity()).PLACEITEM.getLat();
            String lng= ((EditPlaceActivity) getActivity()).PLACEITEM.getLng();
            if (lat == null || lng == null || lat.equals("") || lng.equals("")) {
                if (PrefUtils.mLastLocation != null) {
                    latLng = new LatLng(PrefUtils.mLastLocation.getLatitude(), PrefUtils.mLastLocation.getLongitude());
                    txtSelectedLocation.setText("Latitude:" + latLng.latitude + " Longitude:" + latLng.longitude);
                }
            }else{
                latLng = new LatLng(Double.parseDouble(lat),Double.parseDouble(lng));
                txtSelectedLocation.setText("Latitude:" + latLng.latitude + " Longitude:" + latLng.longitude);
            }
        }
        // A non-empty map status overrides the default mode. For example, status "0" checks Auto
        // and hides the panel, while "1" or any other non-empty value shows the panel and checks
        // Manual. No handler is attached yet, so each branch sets the visibility itself.
        if (((EditPlaceActivity) getActivity()).PLACEITEM.getMapStatus() != null && !((EditPlaceActivity) getActivity()).PLACEITEM.getMapStatus().equals("")) {
            gpsLocationType = ((EditPlaceActivity) getActivity()).PLACEITEM.getMapStatus();
            if (gpsLocationType.equals("0")) {
                linManuallyGPS.setVisibility(View.GONE);
                //If Current Location Not Found
                String lat = ((EditPlaceActivity) getActivity()).PLACEITEM.getLat();
                String lng = ((EditPlaceActivity) getActivity()).PLACEITEM.getLng();
                if (lat == null || lng == null || lat.equals("") || lng.equals("")) {
                    if (PrefUtils.mLastLocation != null) {
                        latLng = new LatLng(PrefUtils.mLastLocation.getLatitude(), PrefUtils.mLastLocation.getLongitude());
                        txtSelectedLocation.setText("Latitude:" + latLng.latitude + " Longitude:" + latLng.longitude);
                    }
                } else {
                    latLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
                    txtSelectedLocation.setText("Latitude:" + latLng.latitude + " Longitude:" + latLng.longitude);
                }
                radioGpsType.check(R.id.radioAuto);
            } else {
                linManuallyGPS.setVisibility(View.VISIBLE);
                radioGpsType.check(R.id.radioManual);
            }
        } else {
            // A null or empty status falls back to auto mode with "0".
            radioGpsType.check(R.id.radioAuto);
            gpsLocationType = "0";
            linManuallyGPS.setVisibility(View.GONE);
            //If Current Location Not Found
            String lat = ((EditPlaceActivity) getActivity()).PLACEITEM.getLat();
            String lng = ((EditPlaceActivity) getActivity()).PLACEITEM.getLng();
            if (lat == null || lng == null || lat.equals("") || lng.equals("")) {
                if (PrefUtils.mLastLocation != null) {
                    latLng = new LatLng(PrefUtils.mLastLocation.getLatitude(), PrefUtils.mLastLocation.getLongitude());
                    txtSelectedLocation.setText("Latitude:" + latLng.latitude + " Longitude:" + latLng.longitude);
                }
            }else{
                latLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
                txtSelectedLocation.setText("Latitude:" + latLng.latitude + " Longitude:" + latLng.longitude);
            }
        }

        // The spinner and the province autocomplete use the same PrefUtils.PROVINCELIST, so a
        // position found by id in that list is also the spinner position.
        proviceAdapter = new ProviceAdapter(getActivity(), 0, PrefUtils.PROVINCELIST);
        spinnerProvince.setAdapter(proviceAdapter);
        autoCompleteProvinceAdapter = new AutoCompleteProvinceAdapter(getActivity(), R.layout.list_autosearch_add, PrefUtils.PROVINCELIST);
        autoCompleteProvince.setAdapter(autoCompleteProvinceAdapter);
        String province_name = ((EditPlaceActivity) getActivity()).PLACEITEM.getProvince_name();
        String district_name = ((EditPlaceActivity) getActivity()).PLACEITEM.getDistrict_name();
        String city_name = ((EditPlaceActivity) getActivity()).PLACEITEM.getCity_name();
        // PLACEITEM's province field may hold a name or, after setSecondData, a numeric id, so
        // both are compared; for example, province_name "3" matches the entry whose id is 3.
        // changeSpinner is called directly so that districAdapter and selectedDistricid are ready
        // for the loop below without waiting for the spinner's selection callback.
        for (int i = 0; i < PrefUtils.PROVINCELIST.size(); i++) {
            if (province_name.equalsIgnoreCase(PrefUtils.PROVINCELIST.get(i).getProvince_name()) || province_name.equalsIgnoreCase(String.valueOf(PrefUtils.PROVINCELIST.get(i).getProvince_id()))) {
                spinnerProvince.setSelection(i);
                proviceAdapter.changeSpinner(i);
                break;
            }
        }
        // districAdapter is made by changeSpinner in the province loop only when a province matched
        // and had at least one district; without it no district is selected.
        for (int j = 0; districAdapter != null && j < districAdapter.getAllDistric().size(); j++) {
            if (district_name.equalsIgnoreCase(districAdapter.getAllDistric().get(j).getDistrict_name()) || district_name.equalsIgnoreCase(String.valueOf(districAdapter.getAllDistric().get(j).getDistrict_id()))) {
                selectedDistricid=districAdapter.getAllDistric().get(j).getDistrict_id();
                spinnerDistric.setSelection(j);
                break;
            }
        }
        // The field is only filled with the stored text. setSecondData does not read its content
        // back.
        autoCompleteCity.setText(city_name);
        // The city field holds a city id once a city has been picked, but may start out as a name.
        // This lookup runs off the main thread and replaces it with the id of the first match in
        // the selected district. An empty or failed result leaves the value unchanged. The place is
        // taken now, as the fragment may be gone from its screen when the lookup ends.
        final PlaceItem place = ((EditPlaceActivity) getActivity()).PLACEITEM;
        new AsyncTask<String, String, String>() {
            ArrayList<CityItem> arrayList;

            protected String doInBackground(String... params) {

                // Reads the city value and selectedDistricid when the task runs. selectedDistricid
                // is 0 if no district matched, and autocomplete sends it as is, leaving the
                // district parameter blank only for -1.
                arrayList = autocomplete(place.getCity_name(), selectedDistricid);
                return null;

            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // Only the first match is kept, so a keyword that matches several cities in the
                // district yields the id of whichever city the response lists first.
                if (arrayList != null && arrayList.size() > 0) {
                    place.setCity_name(String.valueOf(arrayList.get(0).getCity_id()));
                }
            }
        }.execute();

    }

    private void setListenerToView() {
    }

    /**
     * Writes the fragment's state into PLACEITEM and must be called while the fragment is
     * attached, because it casts getActivity(). Province and district are saved as their ids, in
     * string form, inside the name fields, which is why initializeView also compares those fields
     * with ids.
     */
    public void setSecondData() {
        System.out.println("Destroy Second...............");
        if (edtAddress != null)
            ((EditPlaceActivity) getActivity()).PLACEITEM.setAddress(edtAddress.getText().toString().trim());
        // districAdapter exists only after a province with at least one district was chosen.
        // getSelectedItemPosition returns -1 when nothing is selected.
        if (districAdapter != null && spinnerDistric.getSelectedItemPosition() != -1)
            ((EditPlaceActivity) getActivity()).PLACEITEM.setDistrict_name(String.valueOf((districAdapter.getItem(spinnerDistric.getSelectedItemPosition()).getDistrict_id())));

        if (proviceAdapter != null) {
            if (spinnerProvince != null && spinnerProvince.getSelectedItemPosition() != -1) {
                ((EditPlaceActivity) getActivity()).PLACEITEM.setProvince_name(String.valueOf((proviceAdapter.getItem(spinnerProvince.getSelectedItemPosition()).getProvince_id())));
            }
        }

        // autoCompleteCity is assigned only in initializeView, so this check skips the coordinates
        // before the view exists. A null latLng keeps the stored coordinates.
        if (autoCompleteCity != null && latLng != null) {
            ((EditPlaceActivity) getActivity()).PLACEITEM.setLat(String.valueOf(latLng.latitude));
            ((EditPlaceActivity) getActivity()).PLACEITEM.setLng(String.valueOf(latLng.longitude));
        }
        ((EditPlaceActivity) getActivity()).PLACEITEM.setMapStatus(gpsLocationType);
    }

    /**
     * Spinner adapter over the province list, here PrefUtils.PROVINCELIST, that also drives the
     * dependent district views. getCount and getItem read the list given to the constructor.
     */
    class ProviceAdapter extends ArrayAdapter<ProvinceItem> {
        List<ProvinceItem> provinceItems;

        public ProviceAdapter(Context context, int resource, List<ProvinceItem> objects) {

            super(context, resource, objects);
            provinceItems = objects;

        }

        @Override
        public int getCount() {
            return provinceItems.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused. getDropDownView
            // returns the same row, so the closed spinner and its dropdown look alike.
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View layout = inflater.inflate(R.layout.spinner_textview, null);
            TextView txtLocation = (TextView) layout.findViewById(R.id.txtItemText);
            txtLocation.setText(provinceItems.get(position).getProvince_name());
            return layout;

        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getView(position, convertView, parent);
        }


        @Override
        public ProvinceItem getItem(int position) {
            return provinceItems.get(position);
        }

        /**
         * When the province's district list is null or empty, the district spinner keeps its
         * previous adapter and the loop below searches that previous adapter. The district
         * autocomplete is rebuilt from the list either way.
         */
        public void changeSpinner(int position) {
            ArrayList<DistricItem> districItems = provinceItems.get(position).getDistricItems();
            if (districItems != null && districItems.size() > 0) {
                districAdapter = new DistricAdapter(getActivity(), 0, districItems);
                spinnerDistric.setAdapter(districAdapter);
            }

            autoCompleteDistricAdapter = new AutoCompleteDistricAdapter(getActivity(), R.layout.list_autosearch_add, districItems);
            autoCompleteDistirc.setAdapter(autoCompleteDistricAdapter);
            // Reselects the district stored in PLACEITEM, by name or id, and records its id in
            // selectedDistricid for the city lookup. With no match, the spinner keeps its current
            // position and selectedDistricid keeps its last value.
            String district_name = ((EditPlaceActivity) getActivity()).PLACEITEM.getDistrict_name();
            for (int j = 0; districAdapter != null && j < districAdapter.getAllDistric().size(); j++) {
                if (district_name.equalsIgnoreCase(districAdapter.getAllDistric().get(j).getDistrict_name()) || district_name.equalsIgnoreCase(String.valueOf(districAdapter.getAllDistric().get(j).getDistrict_id()))) {
                    selectedDistricid=districAdapter.getAllDistric().get(j).getDistrict_id();
                    spinnerDistric.setSelection(j);
                    break;
                }
            }
        }


    }

    /**
     * Spinner adapter over one province's districts. getAllDistric exposes that list so callers
     * can map a district id to a spinner position.
     */
    class DistricAdapter extends ArrayAdapter<DistricItem> {
        List<DistricItem> districItems;

        public DistricAdapter(Context context, int resource, List<DistricItem> objects) {
            super(context, resource, objects);
            districItems = objects;
        }

        @Override
        public int getCount() {
            return districItems.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View layout = inflater.inflate(R.layout.spinner_textview, null);
            TextView txtLocation = (TextView) layout.findViewById(R.id.txtItemText);
            txtLocation.setText(districItems.get(position).getDistrict_name());
            return layout;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getView(position, convertView, parent);
        }


        @Override
        public DistricItem getItem(int position) {
            return districItems.get(position);
        }

        public List<DistricItem> getAllDistric() {
            return districItems;
        }

        public void changeSpinner(int position) {
            // Builds a city autocomplete for the district at this position.
            // AutoCompleteCityAdapter receives only that district's id.
            autoCompleteCityAdapter = new AutoCompleteCityAdapter(getActivity(), R.layout.list_autosearch_add, districItems.get(position).getDistrict_id());
            autoCompleteCity.setAdapter(autoCompleteCityAdapter);

        }
    }

    /**
     * Adapter over a list of cities whose rows show the city name. Rows are built the same way as
     * in the province and district adapters.
     */
    class CityAdapter extends ArrayAdapter<CityItem> {

        List<CityItem> cityItems;

        public CityAdapter(Context context, int resource, List<CityItem> objects) {
            super(context, resource, objects);
            cityItems = objects;
        }

        @Override
        public int getCount() {
            return cityItems.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View layout = inflater.inflate(R.layout.spinner_textview, null);
            TextView txtLocation = (TextView) layout.findViewById(R.id.txtItemText);
            txtLocation.setText(cityItems.get(position).getCity_name());
            return layout;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getView(position, convertView, parent);
        }


        @Override
        public CityItem getItem(int position) {
            return cityItems.get(position);
        }

        public List<CityItem> getAllCitys() {
            return cityItems;
        }

    }


    /**
     * Fetches cities matching input within a district through a blocking HTTP GET, so it must run
     * off the main thread, as the task in initializeView does. It returns null on a bad URL, a
     * connection or read error, an empty body, a status that is not true, a missing or empty data
     * array, or a JSON error before the list is built. Otherwise it returns one CityItem per
     * element of data.
     */
    private ArrayList<CityItem> autocomplete(String input, int districtId) {
        ArrayList<CityItem> resultList = null;

        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();
        try {

            // String.valueOf turns a null input into the text "null" before it is encoded. A
            // districtId of -1 sends an empty district parameter, and any other value is sent as
            // digits; for example, 12 becomes disrict_id=12.
            StringBuilder sb = new StringBuilder("http://places.example/service/city_list.php?keywords=" + URLEncoder.encode(String.valueOf(input), "UTF-8") + "&disrict_id=" + (districtId != -1 ? String.valueOf(districtId) : "") + "");
            System.out.println(sb.toString());
            URL url = new URL(sb.toString());
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");

            // Load the results into a StringBuilder
            InputStreamReader in = new InputStreamReader(conn.getInputStream());
            // Reads in chunks of 1024 characters and appends only the count read each time, so a
            // short final chunk adds no leftover characters.
            char[] buff = new char[1024];
            int read = 0;
            while ((read = in.read(buff)) != -1) {
                jsonResults.append(buff, 0, read);
            }

        } catch (MalformedURLException e) {
            Log.e("Edit", "Error processing Places API URL", e);
            return resultList;
        } catch (IOException e) {
            Log.e("Edit", "Error connecting to Places API", e);
            return resultList;
        } finally {
            // Disconnect runs both on success and on the early returns above.
            if (conn != null) {
                conn.disconnect();
            }
        }

        try {
            if (!jsonResults.toString().equals("")) {
                // Create a JSON object hierarchy from the results
                JSONObject jsonObj = new JSONObject(jsonResults.toString());
                System.out.println(jsonResults.toString());
                // optBoolean returns false when status is absent or cannot be read as true, so
                // such responses give null.
                if (jsonObj.optBoolean("status")) {
                    JSONArray predsJsonArray = jsonObj.getJSONArray("data");
                    if (predsJsonArray != null && predsJsonArray.length() > 0) {

                        // Extract the cities from the results
                        resultList = new ArrayList<CityItem>(predsJsonArray.length());
                        for (int i = 0; i < predsJsonArray.length(); i++) {
                            // Each element is passed to CityItem as its JSON text.
                            resultList.add(new CityItem(predsJsonArray.optJSONObject(i).toString()));
                        }
                    }
                }

            }
        } catch (JSONException e) {
            Log.e("Edit", "Cannot process JSON results", e);
        }

        return resultList;
    }
}
