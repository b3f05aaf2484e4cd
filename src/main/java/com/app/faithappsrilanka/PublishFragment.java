/* My places: the user's own places (GetMyPlacesTask); a place opens its detail, the main screen's button publishes a new one. */
package com.app.faithappsrilanka;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.faithappsrilanka.apicall.GetMyPlacesTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Unlike the promotions list, rows are shown in server order with no sorting, and an empty result
 * shows the no-place text.
 */
public class PublishFragment extends Fragment {
    RecyclerView myPlacesRecycler;
    TextView txtNoPlaceFound;
    List<PlaceItem> rowListItem = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.publish_fragment, container, false);
        ((FaithAppMainActivity) getActivity()).setToolbarTitle(getString(R.string.nav_publish_place));
        txtNoPlaceFound = view.findViewById(R.id.txtNoPlaceFound);
        myPlacesRecycler = view.findViewById(R.id.myPlacesRecycler);
        myPlacesRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        myPlacesRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), myPlacesRecycler, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getActivity(), PlaceDetailActivity.class);
                intent.putExtra("place", rowListItem.get(position));
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in, R.anim.back_slide_out);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
        return view;
    }

    /**
     * Loading here rather than in onCreateView refetches every time the screen comes back into
     * view. A place added or changed elsewhere therefore shows on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (ConnectivityReceiver.isConnected()) {
            // A fresh task is made on each resume, since an AsyncTask instance can run only once.
            new GetMyPlacesTask(getActivity()).execute();
        } else {
            PrefUtils.showSnackbarForErrorOrSuccess(myPlacesRecycler, "Sorry! Not connected to internet", false);
        }
    }

    /**
     * Public entry point for the server's array. Null counts as no places. A fresh adapter over
     * the new list keeps tap positions in step with rowListItem.
     */
    public void setResponseFromService(JSONArray response) {
        rowListItem = new ArrayList<>();
        if (response != null) {
            for (int i = 0; i < response.length(); i++) {
                rowListItem.add(new PlaceItem(response.optJSONObject(i).toString()));
            }
        }
        myPlacesRecycler.setAdapter(new AdsRecyclerViewAdapter(getActivity(), rowListItem));
        // Visibility follows the list size, so a later non-empty result hides the message again.
        txtNoPlaceFound.setVisibility(rowListItem.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
