/*
 * Runs the splash screen: it reads routing extras from the launching Intent, checks connectivity
 * and, when online, starts GetSplashImageTask. updateImageAfterTask then stores the title and
 * background image URLs in PrefUtils, loads them with Picasso, shows the progress dialog and
 * starts GetTermAndConditionTask. setResponseToGoAhead closes the dialog and opens
 * SplashScreenLogin, passing on whichever extras were set. The static splashScreenActivity field
 * lets other classes reach the running instance, and onResume registers it for connectivity
 * callbacks.
 */
package com.app.faithappsrilanka;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.app.faithappsrilanka.apicall.GetSplashImageTask;
import com.app.faithappsrilanka.apicall.GetTermAndConditionTask;
import com.app.faithappsrilanka.spinnerprogres.TransparentProgressDialog;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class SplashScreenActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener {


    /**
     * Set in onCreate to the current instance; it stays on the last created splash screen even
     * after finish().
     */
    public static SplashScreenActivity splashScreenActivity;
    ImageView imgBackroundSplash;
    ImageView imgTitle;

    TransparentProgressDialog transparentProgressDialog;
    boolean isRequest;
    boolean type;
    String news_type;
    String unique_id;
    boolean noti;

    PlaceItem placeItem;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.spalsh_screen);
        splashScreenActivity = this;
        transparentProgressDialog = new TransparentProgressDialog(SplashScreenActivity.this, false);

        // These extras are only held so setResponseToGoAhead can forward them; missing booleans
        // default to false and missing strings or the item to null.
        placeItem = (PlaceItem) getIntent().getSerializableExtra("placeItem");
        noti = getIntent().getBooleanExtra("noti", false);
        isRequest = getIntent().getBooleanExtra("isRequest", false);
        type = getIntent().getBooleanExtra("type", false);
        news_type = getIntent().getStringExtra("news_type");
        unique_id = getIntent().getStringExtra("unique_id");

        checkConnection();

        imgBackroundSplash = findViewById(R.id.imgBackroundSplash);

        imgTitle = findViewById(R.id.imgTitle);

        if (checkConnection()) {
            new GetSplashImageTask(SplashScreenActivity.this).execute();

        }

    }

    /**
     * Reads the current state from ConnectivityReceiver and, when offline, shows the error
     * snackbar anchored on the background image view.
     */
    private boolean checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        if (!isConnected)
            PrefUtils.showSnackbarForErrorOrSuccess(findViewById(R.id.imgBackroundSplash), "Sorry! Not connected to internet", isConnected);
        return isConnected;
    }

    /**
     * Both URLs are stored in static PrefUtils fields before loading, so
     * onNetworkConnectionChanged can later see whether a background path was ever received. Null
     * or empty URLs are skipped, leaving the layout's default image.
     */
    public void updateImageAfterTask(String imgTitle, String imgBg, final String imgBGForIos) {
        PrefUtils.splashTitleImage = imgTitle;
        PrefUtils.splashImagePath = imgBGForIos;
        if (PrefUtils.splashTitleImage != null && !PrefUtils.splashTitleImage.equals(""))
            Picasso.with(this).load(PrefUtils.splashTitleImage).into(this.imgTitle, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {
                    System.out.println("Error to loding image from server");
                }
            });

        if (imgBGForIos != null && !imgBGForIos.equals(""))
            Picasso.with(this).load(imgBGForIos).fit().into(imgBackroundSplash, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {
                    System.out.println("Error to loding image from server");
                }
            });

        // The dialog stays visible until setResponseToGoAhead dismisses it.
        transparentProgressDialog.show();
        new GetTermAndConditionTask().execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registered on every resume so network changes are delivered to this instance and not
        // to an older screen.
        MyApplication.getInstance().setConnectivityListener(this);
    }

    public void setResponseToGoAhead(boolean goAhead) {

        // The null and isShowing checks let this run even when the dialog was never shown.
        if (transparentProgressDialog != null) {
            if (transparentProgressDialog.isShowing())
                transparentProgressDialog.dismiss();
        }

        // The next screen is always SplashScreenLogin; the branches below only decide which extras
        // go with it.
        Intent whichActivity = null;
        whichActivity = new Intent(SplashScreenActivity.this, SplashScreenLogin.class);

        if (placeItem != null) {
            whichActivity.putExtra("placeItem", placeItem);
        }

        if (noti) {
            whichActivity.putExtra("noti", noti);
        }

        if (isRequest) {
            whichActivity.putExtra("isRequest", isRequest);
        }

        // news_type is forwarded only together with a true type flag, so a news type without that
        // flag is dropped.
        if (type) {
            whichActivity.putExtra("type", type);
            whichActivity.putExtra("news_type", news_type);
        }

        if (unique_id != null && !unique_id.equals("")) {
            whichActivity.putExtra("unique_id", unique_id);
        }

        //A new Activity is created on the top of the currently running Activity.
        // We need to close the current Activity (Initial activity) to remove it from the stack.
        startActivity(whichActivity);
        finish();

        // Called right after finish() so the slide animations replace the default transition to
        // the new screen.
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);


    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        System.out.println("Connection Changed" + isConnected);
        // On reconnect, the splash images are fetched again only if no background path has been
        // stored yet; once one exists, a reconnect starts no new request.
        if (!isConnected)
            PrefUtils.showSnackbarForErrorOrSuccess(findViewById(R.id.imgBackroundSplash), "Sorry! Not connected to internet", isConnected);
        else if (PrefUtils.splashImagePath == null || PrefUtils.splashImagePath.equals("")) {
            if (PrefUtils.splashImagePath == null || PrefUtils.splashImagePath.equals(""))
                new GetSplashImageTask(SplashScreenActivity.this).execute();
        }
    }
}
