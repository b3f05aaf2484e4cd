/* The signed-in user's profile (login_user.php data); Serializable so it can be kept in preferences. */
package com.app.faithappsrilanka;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProf implements Serializable {
    /**
     * 0 means no account id from the server; SplashScreenLogin's remember-me shortcut treats a
     * profile with user_id 0 as not signed in.
     */
    private int user_id;
    private String name;
    /**
     * For profiles that SplashScreenLogin builds, this holds the sign-in account id, or "Guest"
     * for a guest, not a name the user chose.
     */
    private String username;
    private String email;
    private String password;
    /**
     * Filled from MyApplication.deviceId when SplashScreenLogin builds the profile.
     */
    private String android_id;
    /**
     * SplashScreenLogin sets only the one of these three ids that matches login_type and leaves
     * the other two as "".
     */
    private String facebook_id;
    private String twitter_id;
    private String google_plus_id;
    /**
     * Compared with PrefUtils' FACEBOOK_, TWITTER_, GOOGLE_ and GUEST_LOGIN_TYPE constants when
     * profiles are built.
     */
    private int login_type;
    private String photo_url;
    private String register_gps_location;
    private String user_gps_location;
    /**
     * remarks and user_type have getters only, so after construction they change only through the
     * JSON constructor.
     */
    private String remarks;
    private String sex;
    /**
     * Kept as the text the server sends; no date parsing happens in this class.
     */
    private String dob;
    private String home_town;
    private String telephone;
    private String user_type;
    /**
     * Of the three radius and category limits, only nearby_radius has a setter; the two max values
     * are fixed once parsed.
     */
    private int nearby_radius;
    private int max_nearby_radius;
    private int max_intrested_category;

    /**
     * Leaves every String null and every int 0; SplashScreenLogin fills it field by field, while
     * the JSON constructor below sets every field at once.
     */
    public UserProf() {
    }

    /**
     * optString gives "" and optInt gives 0 for a missing key, so a partial object still sets
     * every field; optInt also converts numeric text, so "25" becomes 25. Text that is not a JSON
     * object leaves the no-argument defaults in place, since the exception is only printed.
     */
    public UserProf(String json) {
        try {
            JSONObject jobj = new JSONObject(json);
            user_id = jobj.optInt("user_id");
            name = jobj.optString("name");
            username = jobj.optString("username");
            email = jobj.optString("email");
            password = jobj.optString("password");
            android_id = jobj.optString("android_id");
            facebook_id = jobj.optString("facebook_id");
            twitter_id = jobj.optString("twitter_id");
            google_plus_id = jobj.optString("google_plus_id");
            login_type = jobj.optInt("login_type");
            photo_url = jobj.optString("photo_url");
            register_gps_location = jobj.optString("register_gps_location");
            user_gps_location = jobj.optString("user_gps_location");
            remarks = jobj.optString("remarks");
            sex = jobj.optString("sex");
            dob = jobj.optString("dob");
            home_town = jobj.optString("home_town");
            telephone = jobj.optString("telephone");
            user_type = jobj.optString("user_type");
            nearby_radius = jobj.optInt("nearby_radius");
            max_nearby_radius = jobj.optInt("max_nearby_radius");
            max_intrested_category = jobj.optInt("max_intrested_category");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAndroid_id() {
        return android_id;
    }

    public void setAndroid_id(String android_id) {
        this.android_id = android_id;
    }

    public String getFacebook_id() {
        return facebook_id;
    }

    public void setFacebook_id(String facebook_id) {
        this.facebook_id = facebook_id;
    }

    public String getTwitter_id() {
        return twitter_id;
    }

    public void setTwitter_id(String twitter_id) {
        this.twitter_id = twitter_id;
    }

    public String getGoogle_plus_id() {
        return google_plus_id;
    }

    public void setGoogle_plus_id(String google_plus_id) {
        this.google_plus_id = google_plus_id;
    }

    public int getLogin_type() {
        return login_type;
    }

    public void setLogin_type(int login_type) {
        this.login_type = login_type;
    }

    public String getPhoto_url() {
        return photo_url;
    }

    public void setPhoto_url(String photo_url) {
        this.photo_url = photo_url;
    }

    public String getRegister_gps_location() {
        return register_gps_location;
    }

    public void setRegister_gps_location(String register_gps_location) {
        this.register_gps_location = register_gps_location;
    }

    public String getUser_gps_location() {
        return user_gps_location;
    }

    public void setUser_gps_location(String user_gps_location) {
        this.user_gps_location = user_gps_location;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getHome_town() {
        return home_town;
    }

    public void setHome_town(String home_town) {
        this.home_town = home_town;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getUser_type() {
        return user_type;
    }

    public int getNearby_radius() {
        return nearby_radius;
    }

    public void setNearby_radius(int nearby_radius) {
        this.nearby_radius = nearby_radius;
    }

    public int getMax_nearby_radius() {
        return max_nearby_radius;
    }

    public int getMax_intrested_category() {
        return max_intrested_category;
    }
}
