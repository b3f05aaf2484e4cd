// Stand-in for Google Maps StreetViewPanoramaFragment: a platform android.app.Fragment whose view is a plain FrameLayout; the panorama is handed over on the main looper once the view exists.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class StreetViewPanoramaFragment extends Fragment {
    private final List<OnStreetViewPanoramaReadyCallback> pending = new ArrayList<>();
    private StreetViewPanorama panorama;

    public static StreetViewPanoramaFragment newInstance() {
        return new StreetViewPanoramaFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is an empty FrameLayout, so nothing is shown, whereas the Maps SDK fragment
        // displays a Street View panorama here.
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        deliverLater();
    }

    public void getStreetViewPanoramaAsync(OnStreetViewPanoramaReadyCallback callback) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("getStreetViewPanoramaAsync() must be called on the main thread");
        }
        pending.add(callback);
        if (getView() != null) {
            deliverLater();
        }
    }

    private void deliverLater() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (getView() == null) {
                    return;
                }
                if (panorama == null) {
                    panorama = new StreetViewPanorama();
                }
                while (!pending.isEmpty()) {
                    pending.remove(0).onStreetViewPanoramaReady(panorama);
                }
            }
        });
    }
}
