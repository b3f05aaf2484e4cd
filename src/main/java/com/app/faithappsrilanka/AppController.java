/*
 * Records the running Application in a static field when it starts, for getInstance to return, and
 * loads the Roboto-Light font once through FontUtils.
 */
package com.app.faithappsrilanka;

import android.app.Application;

public class AppController extends Application {

    private static final String TAG = "AppController";
    private static AppController instance;


    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        FontUtils.loadFont(getApplicationContext(), "Roboto-Light.ttf");

    }

    public static AppController getInstance() {
        return instance;
    }


}
