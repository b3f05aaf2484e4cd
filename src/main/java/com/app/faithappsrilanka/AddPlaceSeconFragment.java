/*
 * Builds the second page of the place form: the location (map pick or device location), province,
 * district and city, read from and written back to the PLACEITEM held by PublishNewPlaceActivity.
 * initializeView fills the views from PLACEITEM and PrefUtils, then onCreateView attaches the
 * listeners. Selecting a province rebuilds the district lists, and selecting a district rebuilds
 * the city autocomplete, through the inner adapters' changeSpinner methods, which write the
 * fragment's adapter fields. setSecondData copies the current choices back into PLACEITEM, storing
 * province, district and city as ids in their name fields.
 */
package com.app.faithappsrilanka;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import java.util.ArrayList;
import java.util.List;

public class AddPlaceSeconFragment extends Fragment {

    /**
     * Created in initializeView; its changeSpinner replaces districAdapter and
     * autoCompleteDistricAdapter on every province selection.
     */
    ProviceAdapter proviceAdapter;
    /**
     * Null until a province with at least one district has been selected, and setSecondData skips
     * the district while it is null.
     */
    DistricAdapter districAdapter;
    CityAdapter cityAdapter;
    AutoCompleteProvinceAdapter autoCompleteProvinceAdapter;
    AutoCompleteDistricAdapter autoCompleteDistricAdapter;
    AutoCompleteCityAdapter autoCompleteCityAdapter;
    Spinner spinnerProvince;
    Spinner spinnerDistric;
    RelativeLayout rippleAddPlaceIcon;
    TextView txtSelectedLocation;
    /**
     * The coordinates setSecondData saves, set from PLACEITEM, the device's last location or the
     * map screen's result, whichever ran last.
     */
    LatLng latLng;
    EditText edtAddress;
    RadioGroup radioGpsType;
    LinearLayout linManuallyGPS;
    /**
     * Static, so the value is shared by every instance of this fragment and carries over to a new
     * one. "1" means a manual map pick and "0" means device location, and it is saved as the map
     * status.
     */
    private static String gpsLocationType = "0";
    AutoCompleteTextView autoCompleteProvince;
    AutoCompleteTextView autoCompleteDistirc;
    AutoCompleteTextView autoCompleteCity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_place_secondpage, container, false);
        // initializeView runs before the radio listener below is attached, so its
        // radioGpsType.check calls fire no listener; that is why it sets the panel visibility and
        // coordinates itself.
        initializeView(view);
        setListenerToView();
        rippleAddPlaceIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SelectMapLocationActivity.class);
                // Request code 1234 is the one onActivityResult checks before reading the chosen
                // point.
                startActivityForResult(intent, 1234);
            }
        });

        spinnerProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Rebuilds the district spinner and district autocomplete for the province at this
                // position.
                proviceAdapter.changeSpinner(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinnerDistric.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Rebuilds the city autocomplete for the selected district's id.
                districAdapter.changeSpinner(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        radioGpsType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Manual mode shows the map-pick panel but keeps the current latLng until the map
                // screen returns a point.
                if(checkedId==R.id.radioManual){
                    gpsLocationType="1";
                    linManuallyGPS.setVisibility(View.VISIBLE);
                }else{
                    // Switching back to automatic replaces any map-picked point with the device's
                    // last known location, if there is one; otherwise latLng keeps its last value.
                    gpsLocationType="0";
                    linManuallyGPS.setVisibility(View.GONE);
                    if (PrefUtils.mLastLocation != null) {
                        latLng=new LatLng(PrefUtils.mLastLocation.getLatitude(),PrefUtils.mLastLocation.getLongitude());
                        txtSelectedLocation.setText("Latitude:" + latLng.latitude + " Longitude:" + latLng.longitude);
                    }
                }
            }
        });


        autoCompleteProvince.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position refers to the autocomplete adapter's items, not the spinner's, so
                // the item is matched by province id to its index in PROVINCELIST, which backs the
                // spinner. Moving the spinner there lets its listener rebuild the district lists.
                ProvinceItem provinceItem = autoCompleteProvinceAdapter.getProvinceItem(position);
                for (int i = 0; i < PrefUtils.PROVINCELIST.size(); i++) {
                    if (provinceItem.getProvince_id() == PrefUtils.PROVINCELIST.get(i).getProvince_id()) {
                        spinnerProvince.setSelection(i);
                        break;
                    }
                }

            }
        });

        autoCompleteDistirc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is matched by id in the same way, against the list behind the district
                // spinner.
                DistricItem districItem = autoCompleteDistricAdapter.getDistricItem(position);
                for (int i = 0; i < districAdapter.getAllDistric().size(); i++) {
                    if (districItem.getDistrict_id() == districAdapter.getAllDistric().get(i).getDistrict_id()) {
                        spinnerDistric.setSelection(i);
                        break;
                    }
                }
            }
        });
        autoCompleteCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The city has no spinner, so its id goes straight into PLACEITEM's city name
                    // field; for example, a city with id 12 is saved as "12".
                    CityItem cityItem = autoCompleteCityAdapter.getCityItem(position);
                    ((PublishNewPlaceActivity) getActivity()).PLACEITEM.setCity_name(String.valueOf(cityItem.getCity_id()));
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or empty results leave latLng unchanged.
        if (requestCode == 1234) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {

                    // The map screen returns the point as a parcelable LatLng under the "lat_lng"
                    // key.
                    latLng= data.getParcelableExtra("lat_lng");
                    txtSelectedLocation.setText("Latitude:" + latLng.latitude + " Longitude:" + latLng.longitude);
                }
            }
        }
    }

    private void initializeView(View view) {
        txtSelectedLocation = (TextView) view.findViewById(R.id.txtSelectedLocation);
        rippleAddPlaceIcon = (RelativeLayout) view.findViewById(R.id.rippleAddPlaceIcon);
        edtAddress = (EditText) view.findViewById(R.id.edtAddress);
        spinnerDistric = (Spinner) view.findViewById(R.id.spinnerDistric);
        spinnerProvince = (Spinner) view.findViewById(R.id.spinnerProvince);
        radioGpsType=(RadioGroup) view.findViewById(R.id.radioGpsType);
        linManuallyGPS=(LinearLayout) view.findViewById(R.id.linManuallyGPS);
        // PLACEITEM keeps the values between pages, so the views are refilled from it every time
        // this view is created.
        edtAddress.setText(((PublishNewPlaceActivity)getActivity()).PLACEITEM.getAddress());
        autoCompleteProvince = (AutoCompleteTextView) view.findViewById(R.id.autoCompleteProvince);
        autoCompleteDistirc = (AutoCompleteTextView) view.findViewById(R.id.autoCompleteDistirc);
        autoCompleteCity = (AutoCompleteTextView) view.findViewById(R.id.autoCompleteCity);

        // A saved point needs both lat and lng to be non-empty. They are parsed as doubles, so
        // "6.9" and "79.8" give latLng (6.9, 79.8). Otherwise the device's last location is used,
        // if there is one.
        if(((PublishNewPlaceActivity)getActivity()).PLACEITEM.getLat()!=null && !((PublishNewPlaceActivity)getActivity()).PLACEITEM.getLat().equals("")
                && ((PublishNewPlaceActivity)getActivity()).PLACEITEM.getLng()!=null && !((PublishNewPlaceActivity)getActivity()).PLACEITEM.getLng().equals("")){
            latLng=new LatLng(Double.parseDouble(((PublishNewPlaceActivity)getActivity()).PLACEITEM.getLat()),
                    Double.parseDouble(((PublishNewPlaceActivity)getActivity()).PLACEITEM.getLng()));
            txtSelectedLocation.setText("Latitude:" + latLng.latitude + " Longitude:" + latLng.longitude);
        }else {
            if (PrefUtils.mLastLocation != null) {
               latLng=new LatLng(PrefUtils.mLastLocation.getLatitude(),PrefUtils.mLastLocation.getLongitude());
                txtSelectedLocation.setText("Latitude:" + latLng.latitude + " Longitude:" + latLng.longitude);
            }
        }
        // The map status decides the final latLng. "0" replaces even a saved point with the
        // device's last location; any other value keeps the saved point and shows the manual
        // panel. With no status, automatic mode is the default.
        if(((PublishNewPlaceActivity)getActivity()).PLACEITEM.getMapStatus()!=null && !((PublishNewPlaceActivity)getActivity()).PLACEITEM.getMapStatus().equals("")) {
            gpsLocationType = ((PublishNewPlaceActivity) getActivity()).PLACEITEM.getMapStatus();
            if(gpsLocationType.equals("0")){
                linManuallyGPS.setVisibility(View.GONE);
                if (PrefUtils.mLastLocation != null) {
                    latLng=new LatLng(PrefUtils.mLastLocation.getLatitude(),PrefUtils.mLastLocation.getLongitude());
                    txtSelectedLocation.setText("Latitude:" + latLng.latitude + " Longitude:" + latLng.longitude);
                }
                radioGpsType.check(R.id.radioAuto);
            }else{
                linManuallyGPS.setVisibility(View.VISIBLE);
                radioGpsType.check(R.id.radioManual);
            }

        }else{
            radioGpsType.check(R.id.radioAuto);
            gpsLocationType = "0";
            linManuallyGPS.setVisibility(View.GONE);
            if (PrefUtils.mLastLocation != null) {
                latLng=new LatLng(PrefUtils.mLastLocation.getLatitude(),PrefUtils.mLastLocation.getLongitude());
                txtSelectedLocation.setText("Latitude:" + latLng.latitude + " Longitude:" + latLng.longitude);
            }
        }

        // The spinner and the province autocomplete share PrefUtils.PROVINCELIST, which is what
        // lets the autocomplete handler find spinner positions by id.
        proviceAdapter = new ProviceAdapter(getActivity(), 0, PrefUtils.PROVINCELIST);
        spinnerProvince.setAdapter(proviceAdapter);
        // The saved province, stored as its id by setSecondData, is selected again.
        for (int i = 0; i < PrefUtils.PROVINCELIST.size(); i++) {
            // The loop has no break, so if ids repeat, the last match wins. With no match, the
            // spinner stays at position 0.
            if (String.valueOf(PrefUtils.PROVINCELIST.get(i).getProvince_id()).equals(((PublishNewPlaceActivity) getActivity()).PLACEITEM.getProvince_name())) {
                spinnerProvince.setSelection(i);
            }
        }

        autoCompleteProvinceAdapter = new AutoCompleteProvinceAdapter(getActivity(), R.layout.list_autosearch_add, PrefUtils.PROVINCELIST);
        autoCompleteProvince.setAdapter(autoCompleteProvinceAdapter);


    }

    private void setListenerToView() {

    }

    /**
     * Copies this page's inputs back into PLACEITEM, skipping views and adapters not yet created.
     * Called before onCreateView, it changes only the map status. Any exception, such as a failed
     * cast of the activity, is printed and swallowed, and fields already written stay written.
     */
    public void setSecondData() {
        try{
        System.out.println("Destroy Second...............");
        if (edtAddress != null) {
            ((PublishNewPlaceActivity)getActivity()).PLACEITEM.setAddress(edtAddress.getText().toString().trim());
        }
        // The stored value is the district id as a string; for example, a selected item holding id
        // 4 saves "4".
        if (districAdapter != null) {
            if(districAdapter!=null && spinnerDistric.getSelectedItemPosition()!=-1) {
                ((PublishNewPlaceActivity) getActivity()).PLACEITEM.setDistrict_name(String
                        .valueOf(districAdapter.getItem(spinnerDistric.getSelectedItemPosition()).getDistrict_id()));
            }
        }
        // Likewise, the selected province's id rather than its display name goes into the province
        // name field, which initializeView matches against later.
        if (proviceAdapter != null ) {
            if(spinnerProvince!=null && spinnerProvince.getSelectedItemPosition()!=-1) {
                ((PublishNewPlaceActivity) getActivity()).PLACEITEM.setProvince_name(String
                        .valueOf(proviceAdapter.getItem(spinnerProvince.getSelectedItemPosition()).getProvince_id()));
            }
        }
        // latLng is still null when no saved point, last location or map result was available; in
        // that case lat and lng keep their previous values.
        if(latLng!=null) {
            ((PublishNewPlaceActivity) getActivity()).PLACEITEM.setLat(String.valueOf(latLng.latitude));
            ((PublishNewPlaceActivity) getActivity()).PLACEITEM.setLng(String.valueOf(latLng.longitude));
        }
        ((PublishNewPlaceActivity) getActivity()).PLACEITEM.setMapStatus(gpsLocationType);
    }catch (Exception e){
        e.printStackTrace();
    }
    }
    /**
     * Spinner adapter over the province list. As an inner class it uses the fragment's getActivity
     * and sets the fragment's district fields.
     */
    class ProviceAdapter extends ArrayAdapter<ProvinceItem> {
        List<ProvinceItem> provinceItems;

        public ProviceAdapter(Context context, int resource, List<ProvinceItem> provinces) {
            super(context, resource, provinces);
            this.provinceItems = provinces;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored; getDropDownView
            // returns this same row for the dropdown.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.spinner_textview, null);
            TextView txtItemText = (TextView) view.findViewById(R.id.txtItemText);
            txtItemText.setText(provinceItems.get(position).getProvince_name());
            return view;
        }

        @Override
        public int getCount() {
            return provinceItems.size();
        }

        @Override
        public ProvinceItem getItem(int position) {
            return provinceItems.get(position);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getView(position, convertView, parent);
        }

        /**
         * If the province has no districts, the district spinner keeps the previous province's
         * adapter. The autocomplete still gets the possibly null or empty list. The saved district,
         * stored as its id, is selected again when it is in the new list.
         */
        public void changeSpinner(int position) {
            ArrayList<DistricItem> districItems = provinceItems.get(position).getDistricItems();
            if (districItems != null && districItems.size() > 0) {
                districAdapter = new DistricAdapter(getActivity(), 0, districItems);
                spinnerDistric.setAdapter(districAdapter);
                for (int i = 0; i < districItems.size(); i++) {
                    if (String.valueOf(districItems.get(i).getDistrict_id()).equals(((PublishNewPlaceActivity) getActivity()).PLACEITEM.getDistrict_name())) {
                        spinnerDistric.setSelection(i);
                    }
                }
            }

            autoCompleteDistricAdapter = new AutoCompleteDistricAdapter(getActivity(), R.layout.list_autosearch_add, districItems);
            autoCompleteDistirc.setAdapter(autoCompleteDistricAdapter);
        }
    }

    /**
     * Spinner adapter over one province's districts; getAllDistric exposes its list so the
     * district autocomplete handler can look up spinner positions by id.
     */
    class DistricAdapter extends ArrayAdapter<DistricItem> {
        List<DistricItem> districItems;

        public DistricAdapter(Context context, int resource, List<DistricItem> Districs) {
            super(context, resource, Districs);
            this.districItems = Districs;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.spinner_textview, null);
            TextView txtItemText = (TextView) view.findViewById(R.id.txtItemText);
            txtItemText.setText(districItems.get(position).getDistrict_name());
            return view;
        }

        @Override
        public int getCount() {
            return districItems.size();
        }

        @Override
        public DistricItem getItem(int position) {
            return districItems.get(position);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getView(position, convertView, parent);
        }

        public List<DistricItem> getAllDistric() {
            return districItems;
        }

        public void changeSpinner(int position) {
            // The city autocomplete is built from the district id alone; for example, a district
            // with id 4 gets an AutoCompleteCityAdapter constructed with 4.
            autoCompleteCityAdapter=new AutoCompleteCityAdapter(getActivity(), R.layout.list_autosearch_add, districItems.get(position).getDistrict_id());
            autoCompleteCity.setAdapter(autoCompleteCityAdapter);
        }
    }

    /**
     * Uses the same row layout as the other spinner adapters, showing city names; getAllCitys
     * returns the list behind it.
     */
    class CityAdapter extends ArrayAdapter<CityItem> {
        List<CityItem> cityItems;

        public CityAdapter(Context context, int resource, List<CityItem> cities) {
            super(context, resource, cities);
            this.cityItems = cities;
        }

        @Override
        public int getCount() {
            return cityItems.size();
        }

        @Override
        public CityItem getItem(int position) {
            return cityItems.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.spinner_textview, null);
            TextView txtItemText = (TextView) view.findViewById(R.id.txtItemText);
            txtItemText.setText(cityItems.get(position).getCity_name());
            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getView(position, convertView, parent);
        }

        public List<CityItem> getAllCitys() {
            return cityItems;
        }
    }
}
