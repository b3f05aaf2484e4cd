/*
 * Shows the user's posted places on a three-page pager split into active, pending and expired
 * lists, with three tab views that switch pages. On each resume, if the device is online, it
 * starts GetMyPlacesTask. setResponseFromService turns a JSON array of places into rowListItem,
 * reorders it, and installs a fresh pager adapter. Page changes, from swipes or tab clicks, call
 * activeAds, pendingAds or expireAds, which filter rowListItem by expiry string and status and
 * give that page's recycler view a new list adapter. The recycler view and empty-text fields are
 * shared by all pages and are repointed both when a page is created and by usePage.
 */
package com.app.faithappsrilanka;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.app.faithappsrilanka.apicall.ChangeAdsStatusTask;
import com.app.faithappsrilanka.apicall.GetMyPlacesTask;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import org.json.JSONArray;

public class ManagePostedAdsFragment extends Fragment {

    /**
     * Together with txtNoAdsFound, this is shared by all three pages: instantiateItem and usePage
     * both reassign it, so it refers to whichever page was set last.
     */
    RecyclerView mangePostedAdsRecyclerView;
    ViewPager viewpager;
    LinearLayout linActive,linExpire,linPending;
    TextView txtNoAdsFound;
    MangePostedAdsAdapter rcAdapter;
    /**
     * Places from the last response, in grouped priority order, which the three filters read; it
     * starts empty, so any filter run before a response shows an empty list.
     */
    List<PlaceItem> rowListItem = new ArrayList<PlaceItem>();
    /**
     * Distinct package priorities in group order, filled by setResponseFromService and not cleared
     * in this class, so values from earlier responses stay in it and keep their positions.
     */
    List<Integer> prioArrayList = new ArrayList<>();
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view= LayoutInflater.from(getActivity()).inflate(R.layout.manage_ads_fragment, null);
        ((FaithAppMainActivity) getActivity()).setToolbarTitle("Post Place");


        initializeView(view);
        // Pager order is active 0, pending 1, expired 2, so the expired tab maps to page 2 even
        // though it is wired second.
        linActive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewpager.setCurrentItem(0);
            }
        });
        linExpire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewpager.setCurrentItem(2);
            }
        });
        linPending.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewpager.setCurrentItem(1);
            }
        });
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 shows the active list; each filter also recolours the tabs, so the
                // tab highlight follows swipes as well as clicks.
                if (position == 1) {
                    pendingAds();
                } else if (position == 2) {
                    expireAds();
                } else {
                    activeAds();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Places are fetched only when online; otherwise checkConnection shows a snackbar and the
        // lists are not touched.
        if (checkConnection()) {
            try {
                // Exceptions from creating or starting the task are only printed.
                new GetMyPlacesTask(getActivity()).execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Points the list views at the given page: the page made last is not always the one shown.
    void usePage(int position) {
        // instantiateItem tags each page with its boxed int position, and findViewWithTag matches
        // tags with equals, so this finds it; if that page is not created yet, the fields stay on
        // the last instantiated page.
        View page = viewpager.findViewWithTag(position);
        if (page != null) {
            mangePostedAdsRecyclerView = (RecyclerView) page.findViewById(R.id.mangePostedAdsRecyclerView);
            txtNoAdsFound = (TextView) page.findViewById(R.id.txtNoAdsFound);
        }
    }

    public void activeAds() {
        usePage(0);
        linActive.setBackgroundResource(R.drawable.button_green_select);
        linExpire.setBackgroundResource(R.drawable.button_black_default);
        linPending.setBackgroundResource(R.drawable.button_black_default);

        List<PlaceItem> activeList_ = new ArrayList<>();
        for (int i = 0; i < rowListItem.size();i ++) {
            // A place is active when now sorts before its expiry string, its expiry differs from
            // its creation time, and its status is present and not "0"; an expiry equal to now to
            // the second compares 0 and lands in neither the active nor the expired list.
            if (isExpiryDate(rowListItem.get(i).getExpiry_dt()) < 0) {
                if (!rowListItem.get(i).getExpiry_dt().equals(rowListItem.get(i).getCreate_at()) && rowListItem.get(i).getStatus() != null && !rowListItem.get(i).getStatus().equals("0"))
                    activeList_.add(rowListItem.get(i));
            }
        }


        // Each filter creates a new adapter wrapped in the alpha and scale animation adapters, and
        // sets it on its own page's recycler view.
        rcAdapter = new MangePostedAdsAdapter(getActivity(), activeList_);
        AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(rcAdapter);
        ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter);
        mangePostedAdsRecyclerView.setAdapter(scaleAdapter);

        // The empty-state text is shown only when the filtered list is empty, and it is reset on
        // every filter run.
        if (activeList_.size() > 0) {
            txtNoAdsFound.setVisibility(View.GONE);
        } else {
            txtNoAdsFound.setVisibility(View.VISIBLE);
            txtNoAdsFound.setText("No any active Place found right now");
        }

    }

    void expireAds() {
        usePage(2);
        linActive.setBackgroundResource(R.drawable.button_black_default);
        linExpire.setBackgroundResource(R.drawable.button_green_select);
        linPending.setBackgroundResource(R.drawable.button_black_default);



        List<PlaceItem> expireList_ = new ArrayList<>();
        for (int i = 0; i < rowListItem.size();i ++) {
            // A place is expired when now sorts after its expiry string, or when isExpiryDate
            // failed and returned 1; the same creation-time and status checks as active keep
            // pending places out.
            if (isExpiryDate(rowListItem.get(i).getExpiry_dt()) >0) {
                if (!rowListItem.get(i).getExpiry_dt().equals(rowListItem.get(i).getCreate_at()) && rowListItem.get(i).getStatus() != null && !rowListItem.get(i).getStatus().equals("0")) {
                    expireList_.add(rowListItem.get(i));
                }
            }
        }

        rcAdapter = new MangePostedAdsAdapter(getActivity(), expireList_);
        AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(rcAdapter);
        ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter);
        mangePostedAdsRecyclerView.setAdapter(scaleAdapter);

        if (expireList_.size() > 0) {
            txtNoAdsFound.setVisibility(View.GONE);
        } else {
            txtNoAdsFound.setVisibility(View.VISIBLE);
            txtNoAdsFound.setText("No any expire Place found right now");
        }

    }

    void pendingAds() {
        usePage(1);
        linActive.setBackgroundResource(R.drawable.button_black_default);
        linExpire.setBackgroundResource(R.drawable.button_black_default);
        linPending.setBackgroundResource(R.drawable.button_green_select);

        // Pending never overlaps active or expired, since those both require an expiry unlike the
        // creation time and a status other than "0"; writing "0".equals lets a null status through
        // without throwing.
        List<PlaceItem> panding = new ArrayList<>();
        for (int i = 0; i < rowListItem.size();i ++) {

            // Pending is the complement case: expiry equal to creation time, or status "0".
            if (rowListItem.get(i).getExpiry_dt().equals(rowListItem.get(i).getCreate_at()) || "0".equals(rowListItem.get(i).getStatus())) {
                panding.add(rowListItem.get(i));
            }
        }


        rcAdapter = new MangePostedAdsAdapter(getActivity(), panding);
        AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(rcAdapter);
        ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter);
        mangePostedAdsRecyclerView.setAdapter(scaleAdapter);

        if (panding.size() > 0) {
            txtNoAdsFound.setVisibility(View.GONE);
        } else {
            txtNoAdsFound.setVisibility(View.VISIBLE);
            txtNoAdsFound.setText("No any pending Place found right now");
        }

    }




    /**
     * Binds one PlaceItem per row; the stored context is not used for navigation, which goes
     * through getActivity().
     */
    class MangePostedAdsAdapter extends RecyclerView.Adapter<RecyclerViewHolders> {
        private List<PlaceItem> itemList;
        private Context context;
        public MangePostedAdsAdapter(Context context, List<PlaceItem> itemList) {
            this.itemList = itemList;
            this.context = context;
        }
        @Override
        public RecyclerViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mange_posted_ads_item,null);
            return new RecyclerViewHolders(layoutView);
        }
        @Override
        public void onBindViewHolder(final RecyclerViewHolders holder, final int position) {
            holder.btnUniqueId.setText(itemList.get(position).getUnique_id());
            String text=   "Ex. Date : <font color='red'>"+itemList.get(position).getExpiry_dt()+"</font>.";
            holder.txtExpiryDate.setText(PrefUtils.fromHtml(text));
            // The package code comes from a lookup by package id, and a missing package shows a
            // placeholder instead.
            PackageItem packageItem = PrefUtils.getPackageItemById(itemList.get(position).getPacakge_id());
            if (packageItem!= null) {
                holder.txtPackageType.setText(packageItem.getCode());
            }else {
                holder.txtPackageType.setText("No Package Selected");
            }
            // Renew visibility follows the pager's current page at bind time, not the list this
            // adapter holds, so rows show the button only when they are bound while page 2 is
            // current.
            if (viewpager.getCurrentItem()==2) {
                holder.btnRenewAds.setVisibility(View.VISIBLE);
            } else {
                holder.btnRenewAds.setVisibility(View.GONE);
            }

            holder.btnUniqueId.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(),PlaceDetailActivity.class);
                    // The position is captured at bind time, which holds because this adapter's
                    // list is never changed after construction.
                    intent.putExtra("place",itemList.get(position));
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in,R.anim.back_slide_out);
                }
            });
            holder.btnRenewAds.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the place id with status "0", the value pendingAds treats as pending;
                    // the lists here change only after setResponseFromService runs again.
                    new ChangeAdsStatusTask(getActivity()).execute(String.valueOf(itemList.get(position).getPlace_id()), "0");
                }
            });

        }
        @Override
        public int getItemCount() {
            return this.itemList.size();
        }
    }

    public class RecyclerViewHolders extends RecyclerView.ViewHolder  {
        public TextView txtExpiryDate,txtPackageType;
        public Button  btnRenewAds,btnUniqueId;
        public RecyclerViewHolders(View itemView) {
            super(itemView);
            txtExpiryDate = (TextView)itemView.findViewById(R.id.txtExpiryDate);
            txtPackageType =(TextView)itemView.findViewById(R.id.txtPackageType);
            btnUniqueId = (Button)itemView.findViewById(R.id.btnUniqueId);
            btnRenewAds = (Button)itemView.findViewById(R.id.btnRenewAds);
        }
    }

    // Compares the current date-time with the given one: negative means the date is still ahead.
    int isExpiryDate(String date) {
        try {
            Calendar cal = Calendar.getInstance();
            // Comparing strings gives time order only when the stored date uses this same
            // zero-padded pattern; for example, an expiry one minute ahead of now compares
            // negative, and one minute behind compares positive.
            String format = "yyyy-MM-dd HH:mm:ss";
            // Formats the current time in the device's default time zone and locale.
            DateFormat dff = new SimpleDateFormat(format);
            String getCurrentDateTime =  dff.format(cal.getTime());
            Log.d("getCurrentDateTime", getCurrentDateTime);

            // A null date makes compareTo throw, which the catch absorbs, so the method returns 1
            // as though the date had passed.
            return getCurrentDateTime.compareTo(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1;
    }




    private boolean checkConnection() {
        // When offline, the snackbar is anchored on the active tab view.
        boolean isConnected = ConnectivityReceiver.isConnected();
        if (!isConnected) {
            PrefUtils.showSnackbarForErrorOrSuccess(linActive,"Sorry! Not connected to internet",isConnected);
        }
        return isConnected;
    }


    private void initializeView(View view) {
        viewpager = (ViewPager)view.findViewById(R.id.viewpager);
        linActive = (LinearLayout)view.findViewById(R.id.linActive);
        linPending = (LinearLayout)view.findViewById(R.id.linPending);
        linExpire = (LinearLayout)view.findViewById(R.id.linExpire);
    }

    public void setResponseFromService(JSONArray response) {
        // rowListItem is replaced rather than cleared, so lists already handed to adapters are not
        // altered; a null or empty response leaves it empty.
        rowListItem = new ArrayList<>();
        try {
            if (response != null) {
                if (response.length() > 0) {
                    for (int i = 0; i < response.length(); i++) {
                        PlaceItem item = new PlaceItem(response.optJSONObject(i).toString());
                        rowListItem.add(item);
                    }
                    Collections.sort(rowListItem, new PriorityPlaceComparator());
                }
                for (int i = 0; i < rowListItem.size(); i++) {
                    // Records each nonzero package's priority once, in the order the sorted list
                    // first reaches it; places with package id 0 are skipped here.
                    if (rowListItem.get(i).getPacakge_id()!= 0 && !prioArrayList.contains(PrefUtils.getPackageItemById(rowListItem.get(i).getPacakge_id()).getPriority())) {
                        prioArrayList.add(PrefUtils.getPackageItemById(rowListItem.get(i).getPacakge_id()).getPriority());
                    }
                }
                // Priority 0 always gets a group, placed last unless an earlier response or a
                // package already added it.
                if (!prioArrayList.contains(0)) {
                    prioArrayList.add(0);
                }
                // Group places by package priority, each group sorted by date
                List<PlaceItem> localList = new ArrayList<>();
                for (int i = 0; i < prioArrayList.size(); i++) {
                    List<PlaceItem> priorityGroup = new ArrayList<>();

                    for (int j = 0; j < rowListItem.size(); j++) {
                        // Every place, including those with package id 0, is looked up again here;
                        // a place whose priority matches no entry is left out of the final list.
                        if (prioArrayList.get(i) == PrefUtils.getPackageItemById(rowListItem.get(j).getPacakge_id()).getPriority()) {
                            priorityGroup.add(rowListItem.get(j));

                        }
                    }
                    Collections.sort(priorityGroup, new DuplicateDateComparator());
                    localList.addAll(priorityGroup);
                }

                // Clearing and refilling keeps the same list object that was created at the top of
                // this method.
                rowListItem.clear();
                rowListItem.addAll(localList);
            }

        } catch (Exception e) {
            // Any exception, for example from a failed package lookup, stops the rebuild, and
            // rowListItem keeps what it held then: a partly parsed list or the fully sorted but
            // ungrouped one.
            e.printStackTrace();
        }finally {
            // A new adapter recreates all pages; stepping the current item to 0, then 2, then 1
            // lets the page listener run the filter for each reported page change, ending on the
            // pending page.
            viewpager.setAdapter(new CustomPagerAdapter(getActivity()));
            viewpager.setCurrentItem(0);
            viewpager.setCurrentItem(2);
            viewpager.setCurrentItem(1);
        }
    }

    /**
     * Three pages of the same layout, each holding a recycler view and an empty-text view; the
     * returned layout serves as its own page key.
     */
    class CustomPagerAdapter extends PagerAdapter {

        private Context mContext;

        public CustomPagerAdapter(Context context) {
            mContext = context;
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.mange_page_item, collection, false);
            // usePage searches for this Integer tag.
            layout.setTag(position);
            collection.addView(layout);
            // This also repoints the shared fields at the newest page, which is why each filter
            // calls usePage before writing to them.
            mangePostedAdsRecyclerView = (RecyclerView)layout.findViewById(R.id.mangePostedAdsRecyclerView);
            mangePostedAdsRecyclerView.setHasFixedSize(true);
            mangePostedAdsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            txtNoAdsFound=(TextView)layout.findViewById(R.id.txtNoAdsFound);

            return layout;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            // The shared fields may still refer to the removed view until usePage or
            // instantiateItem reassigns them.
            collection.removeView((View) view);
        }


        @Override
        public int getCount() {
            // Fixed at three, one page per tab: active, pending, expired.
            return  3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            return "";
        }
    }
}
