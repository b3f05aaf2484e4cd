/*
 * Shows the places in the static placeItems list in one of two ways, chosen by two tab buttons:
 * grouped by package priority with feature ads mixed in, or sorted by popularity with places only.
 * onCreate sorts the places, records their distinct package priorities in prioArrayList and starts
 * the ads task. displayAdsData takes the ads JSON and builds placeItemsNewSortingArrayList from
 * those priorities and the parsed ads. It then reads isLoadPicture from the intent and opens the
 * A-Z tab. The adapter picks each row layout from the item's type and from isLoadPicture, and row
 * taps are looked up in the list the shown tab's adapter holds.
 */
package com.app.faithappsrilanka;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.faithappsrilanka.apicall.GetFeatureAdsTask;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResultActivity extends AppCompatActivity {

    /**
     * Must be assigned before this activity starts: onCreate sorts it in place and every later
     * list is built from it, so a null value fails at the sort.
     */
    public static ArrayList<PlaceItem> placeItems;
    RecyclerView placeList;
    LinearLayout linMostPopular, linAtoZ;
    /**
     * Chooses the place row layout. False gives place_bycat_list_item, bound through
     * AdsItemViewHolder; true gives place_list_item, bound in the adapter. Stays false until
     * displayAdsData copies the intent extra.
     */
    boolean isLoadPicture;

    /**
     * Row holder for place_list_item, the layout used when isLoadPicture is true.
     */
    public class RecyclerViewHoldersWithoutPicture extends RecyclerView.ViewHolder {
        public TextView txtPlaceName, txtPlaceTown, txtPlaceDistance;
        public ImageView imgPrommo;

        public RecyclerViewHoldersWithoutPicture(View itemView) {
            super(itemView);
            txtPlaceName = (TextView) itemView.findViewById(R.id.txtPlaceName);
            txtPlaceDistance = (TextView) itemView.findViewById(R.id.txtPlaceDistance);
            txtPlaceTown = (TextView) itemView.findViewById(R.id.txtPlaceTown);
            imgPrommo = (ImageView) itemView.findViewById(R.id.imgPrommo);
        }
    }


    /**
     * Binds a mixed list of FeatureAdsItem and PlaceItem through one raw List. The class of each
     * element decides both the view type and how its row is bound.
     */
    class SearchPlacesRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List itemList;

        public SearchPlacesRecyclerAdapter(List<PlaceItem> itemList) {
            this.itemList = itemList;
        }

        /**
         * Ads always get the webview_ads layout. Place rows get one of two layouts chosen by
         * isLoadPicture at creation time, and onBindViewHolder casts the holder by the same flag,
         * so the two must agree.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View layoutView;
            if (i == 1) {
                layoutView = LayoutInflater.from(SearchResultActivity.this).inflate(R.layout.webview_ads, null);
                return new SearchResultActivity.RecyclerViewHoldersAds(layoutView);
            } else if (!isLoadPicture) {
                layoutView = LayoutInflater.from(SearchResultActivity.this).inflate(R.layout.place_bycat_list_item, null);
                return new AdsItemViewHolder(layoutView);
            } else {
                layoutView = LayoutInflater.from(SearchResultActivity.this).inflate(R.layout.place_list_item, null);
                return new SearchResultActivity.RecyclerViewHoldersWithoutPicture(layoutView);
            }
        }

        // 1 = feature ad, 2 = place
        @Override
        public int getItemViewType(int position) {
            if (itemList.get(position) instanceof FeatureAdsItem) {
                return 1;
            } else {
                return 2;
            }
        }

        /**
         * Ads load their image_path with Picasso. Places with isLoadPicture false are handed to
         * AdsItemViewHolder; otherwise the row's name, town, distance and promo icon are filled in
         * here.
         */
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            if (itemList.get(position) instanceof FeatureAdsItem) {
                final FeatureAdsItem adsItem = (FeatureAdsItem) itemList.get(position);
                SearchResultActivity.RecyclerViewHoldersAds rcv = (SearchResultActivity.RecyclerViewHoldersAds) holder;
                Picasso.with(SearchResultActivity.this).load(adsItem.getImage_path()).into(rcv.image1);
            } else {
                final PlaceItem placeItem = (PlaceItem) itemList.get(position);
                if (!isLoadPicture) {
                    AdsItemViewHolder adsItemViewHolder = (AdsItemViewHolder) holder;
                    adsItemViewHolder.bindViewHolder(placeItem);
                } else {
                    SearchResultActivity.RecyclerViewHoldersWithoutPicture rcv = (SearchResultActivity.RecyclerViewHoldersWithoutPicture) holder;
                    rcv.txtPlaceName.setText(placeItem.getPlace_name());
                    if (placeItem.getCity_name() != null)
                        rcv.txtPlaceTown.setText(placeItem.getCity_name());

                    // PrefUtils.calculateDistance writes the distance text straight into the given
                    // view.
                    PrefUtils.calculateDistance(SearchResultActivity.this, rcv.txtPlaceDistance, placeItem);
                    // Only the string "1" shows the promo icon; null, empty or any other value
                    // sets it to GONE, so a recycled row does not keep an earlier place's icon.
                    if (placeItem.getIs_promo() != null && !placeItem.getIs_promo().equals("") && placeItem.getIs_promo().equals("1")) {
                        rcv.imgPrommo.setVisibility(View.VISIBLE);
                        // With no promo icon URL configured, the view is still made visible but
                        // nothing is loaded into it.
                        if (PrefUtils.PROMO_ICON_IMAGE != null && !PrefUtils.PROMO_ICON_IMAGE.equals("")) {
                            Picasso.with(SearchResultActivity.this).load(PrefUtils.PROMO_ICON_IMAGE).into(rcv.imgPrommo);
                        }
                    } else {
                        rcv.imgPrommo.setVisibility(View.GONE);
                    }


                }
            }
        }

        @Override
        public int getItemCount() {
            return this.itemList.size();
        }
    }

    /**
     * Combined A-Z list: a leading ad, then places grouped by package priority with ads mixed in,
     * then a trailing ad. Only displayAdsData fills it, and the A-Z tab shows it.
     */
    ArrayList placeItemsNewSortingArrayList = new ArrayList();
    /**
     * Distinct package priorities in the order they first appear in the sorted placeItems,
     * followed by 0 (once). displayAdsData groups the places by this list.
     */
    List<Integer> prioArrayList = new ArrayList<Integer>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_result_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.anim_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(Color.WHITE);
        // Tints the back arrow white to match the white title.
        final Drawable upArrow = getResources().getDrawable(R.drawable.back_icon);
        upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        toolbar.setTitle("Search Result");

        placeList = (RecyclerView) findViewById(R.id.placeList);
        placeList.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        placeList.setLayoutManager(mLayoutManager);
        linMostPopular = (LinearLayout) findViewById(R.id.linMostPopular);
        linAtoZ = (LinearLayout) findViewById(R.id.linAtoZ);

        // Sorting before the loop fixes the order in which priorities enter prioArrayList, and so
        // the order of the groups in the A-Z list.
        Collections.sort(placeItems, new PriorityPlaceComparator());

        // collect the distinct package priorities of the places, then 0 for places without a package
        for (int i = 0; i < placeItems.size(); i++) {
            // Package id 0 is skipped here and covered by the 0 added after the loop. The contains
            // check keeps each priority once: places with priorities 3, 3, 1 give [3, 1], then [3,
            // 1, 0].
            if (placeItems.get(i).getPacakge_id()!=0 && !prioArrayList.contains(PrefUtils.getPackageItemById(placeItems.get(i).getPacakge_id()).getPriority())) {
                prioArrayList.add(PrefUtils.getPackageItemById(placeItems.get(i).getPacakge_id()).getPriority());
            }
        }

        if (!prioArrayList.contains(0)) {
            prioArrayList.add(0);
        }

        // The list stays empty until displayAdsData builds the combined list and calls atozTab.
        new GetFeatureAdsTask(SearchResultActivity.this).execute();


        linMostPopular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mostPopularTab();
            }
        });

        linAtoZ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                atozTab();
            }
        });

        // The tapped position is looked up in the list the shown tab's adapter holds. A place opens
        // PlaceDetailActivity with the "place" extra. Any other item is taken as an ad and its URL
        // is opened with ACTION_VIEW, or an "Invalid Url" toast shows when the URL is null or
        // empty.
        placeList.addOnItemTouchListener(new RecyclerItemClickListener(this, placeList, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (rcAdapter.itemList.get(position) instanceof PlaceItem) {
                    Intent intent = new Intent(SearchResultActivity.this, PlaceDetailActivity.class);
                    intent.putExtra("place", (PlaceItem) rcAdapter.itemList.get(position));
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in, R.anim.back_slide_out);
                } else {
                    FeatureAdsItem adsItem = (FeatureAdsItem) rcAdapter.itemList.get(position);
                    if (adsItem != null && adsItem.getUrl() != null && !adsItem.getUrl().equals("")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adsItem.getUrl()));
                        startActivity(intent);
                    } else {
                        Toast.makeText(SearchResultActivity.this, "Invalid Url", Toast.LENGTH_LONG).show();
                    }

                }

            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
    }

    /**
     * Each element of the "data" array becomes a FeatureAdsItem built from its string form. Any
     * exception is only printed. The finally block still builds the list from whatever ads were
     * parsed before the failure, so a null object or a bad element still ends with a list on
     * screen.
     */
    public void displayAdsData(JSONObject jsonObject) {

        final ArrayList<FeatureAdsItem> adsItemArrayList = new ArrayList<FeatureAdsItem>();
        try {
            if (jsonObject != null) {
                JSONArray dataArray = jsonObject.optJSONArray("data");


                if (dataArray != null && dataArray.length() > 0) {

                    for (int i = 0; i < dataArray.length(); i++) {
                        adsItemArrayList.add(new FeatureAdsItem(dataArray.get(i).toString()));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {


            // With ads, the first ad heads the list, and nextAdIndex starts at 1 so the next ad
            // used is the second one.
            if (adsItemArrayList.size() > 0) {
                placeItemsNewSortingArrayList.add(adsItemArrayList.get(0));
                int nextAdIndex = 1;
                int incr = 0;
                // Each pass collects the places whose package priority equals the current
                // priority, sorts them with DuplicateDateComparator and appends them.
                for (int i = 0; i < prioArrayList.size(); i++) {
                    ArrayList samePriorityPlaces = new ArrayList();
                    for (int j = 0; j < placeItems.size(); j++) {
                        if (prioArrayList.get(i) == PrefUtils.getPackageItemById(placeItems.get(j).getPacakge_id()).getPriority()) {
                            samePriorityPlaces.add(placeItems.get(j));
                        }
                    }
                    Collections.sort(samePriorityPlaces, new DuplicateDateComparator());


                    // insert an ad at every sixth position, cycling through the ads
                    for (int k = 0; k < samePriorityPlaces.size(); k++) {
                        incr++;
                        if (incr == 6) {

                            // Ads are reused in a cycle: with two ads, the inserted ones run ad1,
                            // ad0, ad1 and so on.
                            if (nextAdIndex >= adsItemArrayList.size()) {
                                nextAdIndex = 0;
                            }
                            samePriorityPlaces.add(k, adsItemArrayList.get(nextAdIndex));
                            nextAdIndex = nextAdIndex + 1;

                            incr = 0;

                        }
                    }


                    placeItemsNewSortingArrayList.addAll(samePriorityPlaces);
                }

                // One more ad always closes the list, taken from the same cycle. With a single ad
                // the index is 1, wraps to 0, and ad0 appears both first and last.
                if (placeItemsNewSortingArrayList.get(placeItemsNewSortingArrayList.size() - 1) != null && nextAdIndex >= adsItemArrayList.size()) {
                    nextAdIndex = 0;
                }

                placeItemsNewSortingArrayList.add(adsItemArrayList.get(nextAdIndex));

                // The flag is read just before atozTab creates the adapter that depends on it.
                isLoadPicture = getIntent().getBooleanExtra("isLoadPicture", false);
                atozTab();

            } else {


                // Without ads the list holds only places, in the same priority order. Each pass
                // takes the places with a package of the current priority (none: 0), sorted with
                // DuplicateDateComparator.
                for (int i = 0; i < prioArrayList.size(); i++) {
                    ArrayList samePriorityPlaces = new ArrayList();
                    for (int j = 0; j < placeItems.size(); j++) {
                        if (prioArrayList.get(i) == PrefUtils.getPackageItemById(placeItems.get(j).getPacakge_id()).getPriority()) {
                            samePriorityPlaces.add(placeItems.get(j));
                        }
                    }
                    Collections.sort(samePriorityPlaces, new DuplicateDateComparator());
                    placeItemsNewSortingArrayList.addAll(samePriorityPlaces);
                }
                isLoadPicture = getIntent().getBooleanExtra("isLoadPicture", false);
                atozTab();


            }
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.place_menu, menu);
        return true;
    }

    /**
     * Home finishes the activity with the reverse slide. Settings and share are consumed without
     * any action, and other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_settings:
                break;
            case android.R.id.home:
                this.finish();
                overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
                break;
            case R.id.action_share:

                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Shows places only, with no ads, sorted by CustomComparator on a copy so that placeItems and
     * the combined list keep their order. The adapter is wrapped in an alpha and then a scale
     * animation adapter.
     */
    void mostPopularTab() {
        linMostPopular.setBackgroundResource(R.drawable.button_green_select);
        linAtoZ.setBackgroundResource(R.drawable.button_black_default);
        List<PlaceItem> sortedList = new ArrayList<PlaceItem>();
        sortedList.addAll(placeItems);
        Collections.sort(sortedList, new CustomComparator());

        List<PlaceItem> popularList = new ArrayList<PlaceItem>();
        for (int i = 0; i < sortedList.size(); i++) {
            popularList.add(sortedList.get(i));
        }

        rcAdapter = new SearchPlacesRecyclerAdapter(popularList);
        AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(rcAdapter);
        ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter);
        placeList.setAdapter(scaleAdapter);
    }

    /**
     * Shows placeItemsNewSortingArrayList itself rather than a copy, so it must already be built.
     */
    void atozTab() {
        linMostPopular.setBackgroundResource(R.drawable.button_black_default);
        linAtoZ.setBackgroundResource(R.drawable.button_green_select);
        rcAdapter = new SearchPlacesRecyclerAdapter(placeItemsNewSortingArrayList);
        AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(rcAdapter);
        ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter);
        placeList.setAdapter(scaleAdapter);

    }

    /**
     * The adapter most recently created by either tab.
     */
    SearchPlacesRecyclerAdapter rcAdapter;

    /**
     * Orders places by most_populars, highest first: comparing 10 with 3 returns -1, so 10 comes
     * first. Integer.parseInt throws NumberFormatException for null or non-numeric text.
     */
    public class CustomComparator implements Comparator<PlaceItem> {
        @Override
        public int compare(PlaceItem lhs, PlaceItem rhs) {
            int first = Integer.parseInt(lhs.getMost_populars());
            int second = Integer.parseInt(rhs.getMost_populars());
            if (second == first) {
                return 0;
            } else {
                if (second < first) {
                    return -1;
                } else {
                    return 1;
                }
            }

        }
    }

    /**
     * Holder for the webview_ads row; image1 receives the ad image.
     */
    public class RecyclerViewHoldersAds extends RecyclerView.ViewHolder {
        public ImageView image1;

        public RecyclerViewHoldersAds(View itemView) {

            super(itemView);
            image1 = (ImageView) itemView.findViewById(R.id.image1);

        }


    }
}
