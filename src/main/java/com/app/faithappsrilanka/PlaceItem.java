/* One place or ad listing; Serializable so it can travel in Intent extras and preferences. */
package com.app.faithappsrilanka;

import java.io.Serializable;
import java.util.ArrayList;

import com.google.android.gms.maps.model.LatLng;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields hold JSON values mostly as text, even numeric ones such as lat, lng, is_promo and
 * most_populars; only place_id and pacakge_id are ints. cat_name, create_at, status,
 * most_populars, the geo_* values and duplicate_create_date have no setter, so only the JSON
 * constructor can fill them.
 */
public class PlaceItem implements Serializable {
    /**
     * 0 when the JSON lacked the key or held a non-numeric value, since optInt falls back to 0.
     */
    private int place_id;
    private String unique_id;
    private String place_name;
    private String cat_name;
    private String subcat_id;
    private String short_description;
    private String long_description;
    /**
     * Besides free text, the publish wizard reads answers to compulsory form fields back out of
     * this string, so its format matters there.
     */
    private String address;
    private String city_name;
    private String district_name;
    private String province_name;
    /**
     * Coordinates stay as text. getPosition turns them into a LatLng, and the wizard's location
     * check only tests that both are non-empty.
     */
    private String lat;
    private String lng;
    private String telephone;
    private String fax;
    private String email;
    private String website;
    private String expiry_dt;
    private String create_at;
    private String status;
    /**
     * The wizard treats exactly "1" as a promotion, which makes expiry_dt compulsory. Any other
     * text, including "" or null, does not.
     */
    private String is_promo;
    /**
     * A count kept as text. Sorting parses it as an int, so it must hold digits. On an item made
     * with the no-arg constructor it stays null, since nothing else sets it.
     */
    private String most_populars;
    /**
     * Key into the package list used for priority ordering. The wizard reads 0 as no package
     * chosen.
     */
    private int pacakge_id;
    private String place_icon;
    private String place_gps_icon;
    /**
     * The fourth wizard page is valid only once this is non-empty.
     */
    private String qrcode_url;
    /**
     * Null until the JSON carries an imageList array or setImageList is called. An empty JSON
     * array gives an empty list, not null.
     */
    private ArrayList<String> imageList;
    private String keywords;
    private String tags;
    private String remarks;
    private String contact_person_name;
    private String contact_person_number;
    private String referred_person;
    private String mapStatus;
    private String geo_fenching_distance;
    private String geo_enter_msg;
    private String geo_exit_msg;
    private String duplicate_create_date;

    /**
     * Starts with null strings, zero ids and a null image list. The publish wizard builds its
     * draft from this and fills it through setters.
     */
    public PlaceItem() {
    }

    /**
     * Missing keys read as "" for text and 0 for ints, except most_populars and imageList. A
     * sparse object therefore still yields an item.
     */
    public PlaceItem(String json) {
        try {
            // This is the only call here that can throw, because the opt* reads never do. Text
            // that is not a JSON object skips every assignment below.
            JSONObject jobj = new JSONObject(json);
            place_id = jobj.optInt("place_id");
            unique_id = jobj.optString("unique_id");
            place_name = jobj.optString("place_name");
            cat_name = jobj.optString("cat_name");
            subcat_id = jobj.optString("subcat_id");
            short_description = jobj.optString("short_description");
            long_description = jobj.optString("long_description");
            address = jobj.optString("address");
            city_name = jobj.optString("city_name");
            district_name = jobj.optString("district_name");
            province_name = jobj.optString("province_name");
            lat = jobj.optString("lat");
            lng = jobj.optString("lng");
            telephone = jobj.optString("telephone");
            fax = jobj.optString("fax");
            email = jobj.optString("email");
            website = jobj.optString("website");
            expiry_dt = jobj.optString("expiry_dt");
            create_at = jobj.optString("create_at");
            status = jobj.optString("status");
            is_promo = jobj.optString("is_promo");
            // Comparators parse this with Integer.parseInt, so a missing value reads as "0".
            most_populars = jobj.optString("most_populars", "0");
            pacakge_id = jobj.optInt("pacakge_id");
            place_icon = jobj.optString("place_icon");
            place_gps_icon = jobj.optString("place_gps_icon");
            qrcode_url = jobj.optString("qrcode_url");
            // Stays null when absent: callers test for null, then read the entries.
            JSONArray images = jobj.optJSONArray("imageList");
            if (images != null) {
                imageList = new ArrayList<>();
                for (int i = 0; i < images.length(); i++) {
                    // optString coerces each entry to text, so numbers in the array become
                    // strings. Order and length follow the JSON array.
                    imageList.add(images.optString(i));
                }
            }
            keywords = jobj.optString("keywords");
            tags = jobj.optString("tags");
            remarks = jobj.optString("remarks");
            contact_person_name = jobj.optString("contact_person_name");
            contact_person_number = jobj.optString("contact_person_number");
            referred_person = jobj.optString("referred_person");
            mapStatus = jobj.optString("mapStatus");
            geo_fenching_distance = jobj.optString("geo_fenching_distance");
            geo_enter_msg = jobj.optString("geo_enter_msg");
            geo_exit_msg = jobj.optString("geo_exit_msg");
            duplicate_create_date = jobj.optString("duplicate_create_date");
        } catch (JSONException e) {
            // The failure is only printed. The caller still gets an item, with every field as the
            // no-arg constructor leaves it.
            e.printStackTrace();
        }
    }

    public int getPlace_id() {
        return place_id;
    }

    public void setPlace_id(int place_id) {
        this.place_id = place_id;
    }

    public String getUnique_id() {
        return unique_id;
    }

    public void setUnique_id(String unique_id) {
        this.unique_id = unique_id;
    }

    public String getPlace_name() {
        return place_name;
    }

    public void setPlace_name(String place_name) {
        this.place_name = place_name;
    }

    public String getCat_name() {
        return cat_name;
    }

    public String getSubcat_id() {
        return subcat_id;
    }

    public void setSubcat_id(String subcat_id) {
        this.subcat_id = subcat_id;
    }

    public String getShort_description() {
        return short_description;
    }

    public void setShort_description(String short_description) {
        this.short_description = short_description;
    }

    public String getLong_description() {
        return long_description;
    }

    public void setLong_description(String long_description) {
        this.long_description = long_description;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getDistrict_name() {
        return district_name;
    }

    public void setDistrict_name(String district_name) {
        this.district_name = district_name;
    }

    public String getProvince_name() {
        return province_name;
    }

    public void setProvince_name(String province_name) {
        this.province_name = province_name;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getExpiry_dt() {
        return expiry_dt;
    }

    public void setExpiry_dt(String expiry_dt) {
        this.expiry_dt = expiry_dt;
    }

    public String getCreate_at() {
        return create_at;
    }

    public String getStatus() {
        return status;
    }

    public String getIs_promo() {
        return is_promo;
    }

    public void setIs_promo(String is_promo) {
        this.is_promo = is_promo;
    }

    public String getMost_populars() {
        return most_populars;
    }

    public int getPacakge_id() {
        return pacakge_id;
    }

    public void setPacakge_id(int pacakge_id) {
        this.pacakge_id = pacakge_id;
    }

    public String getPlace_icon() {
        return place_icon;
    }

    public void setPlace_icon(String place_icon) {
        this.place_icon = place_icon;
    }

    public String getPlace_gps_icon() {
        return place_gps_icon;
    }

    public void setPlace_gps_icon(String place_gps_icon) {
        this.place_gps_icon = place_gps_icon;
    }

    public String getQrcode_url() {
        return qrcode_url;
    }

    public void setQrcode_url(String qrcode_url) {
        this.qrcode_url = qrcode_url;
    }

    /**
     * Hands out the stored list itself, so edits made through it change this item.
     */
    public ArrayList<String> getImageList() {
        return imageList;
    }

    public void setImageList(ArrayList<String> imageList) {
        this.imageList = imageList;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getContact_person_name() {
        return contact_person_name;
    }

    public void setContact_person_name(String contact_person_name) {
        this.contact_person_name = contact_person_name;
    }

    public String getContact_person_number() {
        return contact_person_number;
    }

    public void setContact_person_number(String contact_person_number) {
        this.contact_person_number = contact_person_number;
    }

    public String getReferred_person() {
        return referred_person;
    }

    public void setReferred_person(String referred_person) {
        this.referred_person = referred_person;
    }

    public String getMapStatus() {
        return mapStatus;
    }

    public void setMapStatus(String mapStatus) {
        this.mapStatus = mapStatus;
    }

    public String getGeo_fenching_distance() {
        return geo_fenching_distance;
    }

    public String getGeo_enter_msg() {
        return geo_enter_msg;
    }

    public String getGeo_exit_msg() {
        return geo_exit_msg;
    }

    public String getDuplicate_create_date() {
        return duplicate_create_date;
    }

    /**
     * Parses the stored text. Null makes parseDouble throw NullPointerException and bad text
     * throws NumberFormatException; both are caught as RuntimeException. For example, lat "6.93"
     * and lng "79.85" give (6.93, 79.85), while lat "" gives (0, 0), which cannot be told apart
     * from a real point at that spot.
     */
    public LatLng getPosition() {
        try {
            return new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
        } catch (RuntimeException e) {
            return new LatLng(0, 0);
        }
    }
}
