/*
 * Shows the ads handed in through the intent extra "adslist" as full-screen pages, four ads per
 * page, with a page indicator and skip and next buttons. onCreate keeps the list in a static field
 * and derives pageCount. The inner adapter returns pageCount as its count, so pageCount must be
 * set before the adapter is attached. Each page is a new PageFragment given its page number
 * counted from 1. A page-change listener keeps pageCounter, the indicator and the buttons in step;
 * next moves the pager forward one page and skip closes the activity.
 */
package com.app.faithappsrilanka;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.app.faithappsrilanka.wcviewpager.WCViewPagerIndicator;

import java.util.ArrayList;

public class AdsDisplayActivity extends AppCompatActivity {

    /**
     * Static, so one list is shared by every instance of the activity and is replaced by each
     * onCreate.
     */
    static ArrayList<PlaceItem> adslist;

    int pageCount;
    int pageCounter = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView; requesting one after the
        // content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_ads_display);

        // A missing extra leaves this null, and the size() call below then throws.
        adslist = (ArrayList<PlaceItem>) getIntent().getSerializableExtra("adslist");

        // Four ads per page, rounded up
        pageCount = adslist.size() / 4;
        // For example, 9 ads give 9 / 4 = 2 with remainder 1, so 3 pages; 8 ads give exactly 2; an
        // empty list gives 0.
        if (adslist.size() % 4 != 0)
            pageCount++;

        final WCViewPagerIndicator wcViewPagerIndicator =
                (WCViewPagerIndicator) findViewById(R.id.wcviewpager);

        final ViewPagerAdapter viewPagerAdapter =
                new ViewPagerAdapter(getSupportFragmentManager());

        wcViewPagerIndicator.setAdapter(viewPagerAdapter);
        wcViewPagerIndicator.setSelectedIndicator(pageCounter);

        // The listener below fires only when the page changes, so the buttons for the first page
        // are set here.
        if (viewPagerAdapter.getCount() == 1) {
            ((Button) findViewById(R.id.intro_btn_skip)).setVisibility(View.VISIBLE);
            ((Button) findViewById(R.id.intro_btn_next)).setVisibility(View.GONE);
        } else {
            ((Button) findViewById(R.id.intro_btn_skip)).setVisibility(View.GONE);
            ((Button) findViewById(R.id.intro_btn_next)).setVisibility(View.VISIBLE);
        }

        wcViewPagerIndicator.getViewPager().addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                pageCounter = position;
                wcViewPagerIndicator.setSelectedIndicator(position);
                if (position == viewPagerAdapter.getCount() - 1 || viewPagerAdapter.getCount() == 1) {
                    ((Button) findViewById(R.id.intro_btn_skip)).setVisibility(View.VISIBLE);
                    ((Button) findViewById(R.id.intro_btn_next)).setVisibility(View.GONE);
                } else {
                    ((Button) findViewById(R.id.intro_btn_skip)).setVisibility(View.GONE);
                    ((Button) findViewById(R.id.intro_btn_next)).setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        ((Button) findViewById(R.id.intro_btn_skip)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((Button) findViewById(R.id.intro_btn_next)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The counter moves first, and setCurrentItem then triggers onPageSelected, which
                // stores the same position back into it.
                pageCounter++;
                wcViewPagerIndicator.getViewPager().setCurrentItem(pageCounter);
            }
        });

    }


    /**
     * Builds one PageFragment per page; the page count comes from pageCount in the outer activity.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            Fragment fragment = new PageFragment();
            Bundle args = new Bundle();
            // Pages are numbered from 1
            args.putInt("com.app.faithappsrilanka.PAGE", position + 1);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            // Read from the outer activity at each call, so it reflects the value computed in
            // onCreate.
            return pageCount;
        }
    }
}
