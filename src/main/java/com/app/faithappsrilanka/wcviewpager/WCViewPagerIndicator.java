/*
 * A ViewPager with a row of round indicator dots (CircularTextView) over its bottom edge, one dot
 * per page; setSelectedIndicator highlights the dot of the shown page.
 */
package com.app.faithappsrilanka.wcviewpager;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class WCViewPagerIndicator extends FrameLayout {

    // A fixed id (outside the generated and resource ranges) so fragment pages find their
    // container again when the activity is restored.
    private static final int PAGER_ID = 0x00FFFF01;
    private static final int DOT_COLOR = Color.argb(120, 255, 255, 255);
    private static final int SELECTED_DOT_COLOR = Color.WHITE;

    private final ViewPager viewPager;
    private final LinearLayout dots;

    public WCViewPagerIndicator(Context context) {
        this(context, null);
    }

    public WCViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.setId(PAGER_ID);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        dots = new LinearLayout(context);
        dots.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.bottomMargin = dp(8);
        addView(dots, params);
    }

    public void setAdapter(PagerAdapter adapter) {
        viewPager.setAdapter(adapter);
        dots.removeAllViews();
        // CircularTextView draws its circle 10 px inside its smaller side.
        int size = dp(8) + 20;
        for (int i = 0; i < adapter.getCount(); i++) {
            CircularTextView dot = new CircularTextView(getContext());
            dot.setCircleColor(DOT_COLOR);
            dots.addView(dot, new LinearLayout.LayoutParams(size, size));
        }
        setSelectedIndicator(viewPager.getCurrentItem());
    }

    public void setSelectedIndicator(int position) {
        for (int i = 0; i < dots.getChildCount(); i++) {
            ((CircularTextView) dots.getChildAt(i)).setCircleColor(i == position ? SELECTED_DOT_COLOR : DOT_COLOR);
        }
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
