/*
 * News list of one kind (argument "status": "", pope, cardinal, animation or prayer; "title" goes to
 * the toolbar): GetNewsDataTask loads news.php and hands the items to setResponseFromService. A row
 * with a link opens it.
 */
package com.app.faithappsrilanka;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.faithappsrilanka.apicall.GetNewsDataTask;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the downloaded news objects in newsList and shows them through the inner adapter, which
 * reads each field straight from the JSON objects rather than from a model class.
 */
public class NewsFragment extends Fragment {
    RecyclerView newsItemRecycler;
    ArrayList<JSONObject> newsList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root layout params from the XML are not resolved
        // against the container.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.news_fragment, null);
        ((FaithAppMainActivity) getActivity()).setToolbarTitle(getArguments().getString("title"));
        newsItemRecycler = (RecyclerView) view.findViewById(R.id.newsItemRecycler);
        newsItemRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Without a connection no task starts, so setResponseFromService is not reached and the
        // list stays without an adapter.
        if (ConnectivityReceiver.isConnected()) {
            new GetNewsDataTask(getActivity(), getArguments().getString("status")).execute();
        } else {
            PrefUtils.showSnackbarForErrorOrSuccess(newsItemRecycler, "Sorry! Not connected to internet", false);
        }
        return view;
    }

    /**
     * Replaces rather than appends: the list is cleared and a fresh adapter is set on each answer,
     * so an empty array shows an empty list.
     */
    public void setResponseFromService(JSONArray jsonArray) {
        newsList.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            newsList.add(jsonArray.optJSONObject(i));
        }
        newsItemRecycler.setAdapter(new NewsAdapter());
    }

    /**
     * Binds rows by position straight from newsList, so it always reflects the list as last filled
     * by setResponseFromService.
     */
    class NewsAdapter extends RecyclerView.Adapter<NewsViewHolder> {
        @Override
        public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new NewsViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.news_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(NewsViewHolder holder, int position) {
            final JSONObject news = newsList.get(position);
            holder.txtNewsTitle.setText(news.optString("title"));
            holder.txtNewsDescription.setText(PrefUtils.fromHtml(news.optString("description")));
            holder.txtNewsDate.setText(news.optString("date"));
            // Only a non-empty image URL is handed to Picasso.
            if (!news.optString("image").equals("")) {
                Picasso.with(getActivity()).load(news.optString("image")).into(holder.imgNews);
            }
            // The listener captures this row's JSON object. A row without a link ignores the tap,
            // and any other row opens its link with ACTION_VIEW.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!news.optString("link").equals("")) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(news.optString("link"))));
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return newsList.size();
        }
    }

    /**
     * Looks up the four row views once per holder so binding does not search the layout again.
     */
    class NewsViewHolder extends RecyclerView.ViewHolder {
        ImageView imgNews;
        TextView txtNewsTitle, txtNewsDescription, txtNewsDate;

        NewsViewHolder(View itemView) {
            super(itemView);
            imgNews = (ImageView) itemView.findViewById(R.id.imgNews);
            txtNewsTitle = (TextView) itemView.findViewById(R.id.txtNewsTitle);
            txtNewsDescription = (TextView) itemView.findViewById(R.id.txtNewsDescription);
            txtNewsDate = (TextView) itemView.findViewById(R.id.txtNewsDate);
        }
    }
}
