/*
 * Lists the current user's favourite places fetched from a remote service and opens a place's
 * detail screen on tap. It also keeps a fused-location client that stores the latest device
 * location in PrefUtils.mLastLocation. onCreateView builds the GoogleApiClient, binds the recycler
 * and starts getFavoriteList; onStart then connects the client, and onConnected requests
 * high-accuracy updates and records the last known fix. getFavoriteList posts the user id, parses
 * the response into rowListItem and shows it through an adapter wrapped in alpha and scale
 * animations. The tap listener reads rowListItem by position.
 */
package com.app.faithappsrilanka;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.faithappsrilanka.spinnerprogres.TransparentProgressDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,LocationListener
{
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    protected static final int REQUEST_CHECK_SETTINGS = 0x1;

    RecyclerView favoritesItemRecycler;
    /**
     * Replaced with a new list on every response and null until the first callback runs; the tap
     * handler indexes into it with the adapter position.
     */
    List<PlaceItem> rowListItem;
    AdsRecyclerViewAdapter rcAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=LayoutInflater.from(getActivity()).inflate(R.layout.favoritefragment,null);

        // The client must exist before onStart calls connect on it.
        buildGoogleApiClient();
        ((FaithAppMainActivity)getActivity()).setToolbarTitle("Favourites");
        initializeView(view);
        getFavoriteList();

        favoritesItemRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), favoritesItemRecycler, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getActivity(),PlaceDetailActivity.class);
                intent.putExtra("place",rowListItem.get(position));
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in,R.anim.back_slide_out);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
        return view;
    }
    @Override
    public void onStart() {

        super.onStart();
        mGoogleApiClient.connect();
    }

    // Disconnecting ends the location updates this client started; onStart connects again and
    // onConnected starts them anew.
    @Override
    public void onStop() {
        super.onStop();
        if(mGoogleApiClient!=null && mGoogleApiClient.isConnected())
            mGoogleApiClient.disconnect();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mGoogleApiClient!=null && mGoogleApiClient.isConnected())
            mGoogleApiClient.disconnect();
    }

    /**
     * Registers this fragment for both connection callbacks and adds the location API; the client
     * is not connected until onStart.
     */
    synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }
    /**
     * Reports whether the device is online and, when it is not, shows an error snackbar anchored
     * on the favourites list.
     */
    private boolean checkConnection()
    {
        boolean isConnected=ConnectivityReceiver.isConnected();
        if(!isConnected)
            PrefUtils.showSnackbarForErrorOrSuccess(favoritesItemRecycler,"Sorry! Not connected to internet",isConnected);
        return isConnected;
    }

    private void initializeView(View view)
    {
        favoritesItemRecycler= (RecyclerView) view.findViewById(R.id.favoritesItemRecycler);
        favoritesItemRecycler.setHasFixedSize(true);
        favoritesItemRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

        // A new request object is built on each connection, asking for high-accuracy fixes every
        // 100 milliseconds.
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(100);
        // If neither fine nor coarse location permission is granted, this returns before any
        // request, so PrefUtils.mLastLocation keeps whatever value it had.
        if (ActivityCompat.checkSelfPermission(getActivity(),
                android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getActivity(),
                        android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        }
        // Updates go to the host activity as the listener, not to this fragment, so this request
        // does not call the onLocationChanged below; getLastLocation may return null when no fix
        // is cached.
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, (FaithAppMainActivity) getActivity());
        PrefUtils.mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onLocationChanged(Location location) {

        // Overwrites the shared static location in PrefUtils with each delivered fix.
        PrefUtils.mLastLocation=location;
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // A failed connection is answered by building a replacement client, which the next onStart
        // connects.
        buildGoogleApiClient();
    }

    void getFavoriteList()
    {
        final TransparentProgressDialog progressDialog=new TransparentProgressDialog(getActivity(),false);
        progressDialog.show();
        // The current user is read from preferences, and its id is sent as the user_id form field.
        UserProf userProf=PrefUtils.getCurrentUser(getActivity());

        Ion.with(getActivity())
                .load("http://www.app-service.example/app/service/user_favorite_place.php")
                .setBodyParameter("user_id",String.valueOf(userProf.getUser_id()))
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result)
                    {
                        // The dialog is closed before parsing, so it goes away even if parsing
                        // throws.
                        if(progressDialog!=null && progressDialog.isShowing())
                            progressDialog.dismiss();
                        try
                        {
                            // Creating the list first means a parse failure still leaves an empty,
                            // non-null list, so finally attaches an empty adapter rather than
                            // skipping.
                            rowListItem=new ArrayList<>();
                            JSONObject object=new JSONObject(result);
                            System.out.println("REsponse on post"+result);
                            // Rows are added only when status is true and data is a non-empty
                            // array; each element is re-serialized and parsed by PlaceItem.
                            if(object.optBoolean("status"))
                            {
                                JSONArray array=object.optJSONArray("data");
                                if(array!=null&&array.length()>0)
                                {
                                    for(int i=0;i<array.length();i++)
                                    {
                                        rowListItem.add(new PlaceItem(array.optJSONObject(i).toString()));
                                    }
                                }
                            }
                        }catch (JSONException ex)
                        {
                            ex.printStackTrace();
                        }
                        catch (Exception exx)
                        {
                            exx.printStackTrace();
                        }
                        finally {
                            if(rowListItem!=null)
                            {
                                rcAdapter = new AdsRecyclerViewAdapter(getActivity(),rowListItem);
                                // The real adapter is wrapped twice, alpha inside scale, so rows
                                // fade and scale in as they appear.
                                AlphaInAnimationAdapter alphaInAnimationAdapter=new AlphaInAnimationAdapter(rcAdapter);
                                ScaleInAnimationAdapter scaleInAnimationAdapter = new ScaleInAnimationAdapter(alphaInAnimationAdapter);
                                favoritesItemRecycler.setAdapter(scaleInAnimationAdapter);
                            }

                        }
                    }
                });
    }
}
