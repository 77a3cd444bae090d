/*
 * Builds one TextView tab per adapter title in a horizontal strip, and draws an indicator bar
 * under the pager's current position. The owner must forward the pager's scroll, selection and
 * state callbacks: onPageScrolled moves the bar, onPageSelected recolours the tabs and centres the
 * chosen one, and the idle state puts the bar back under the selected tab. All tabs share the
 * width pagerWidth.
 */
package com.quavidex.btsmartaudio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.util.DisplayUtils;

/**
 * Scrolling tab strip for a ViewPager: one tab per page title, each setPagerWidth wide, with a
 * line under the current page. The activity forwards the pager's page events to it; a tab tap
 * turns the pager.
 */
public class ViewPagerTabs extends HorizontalScrollView {
    private final LinearLayout tabStrip;
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private ViewPager viewPager;
    /**
     * Must be set before setViewPager: tabs take this width when they are made, and the bar
     * position uses it too.
     */
    private int pagerWidth;
    private int selectedIndex;
    /**
     * The page and the fraction of the page the bar currently sits at; onDraw reads them.
     */
    private int scrollPosition;
    private float scrollOffset;

    public ViewPagerTabs(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Makes sure onDraw runs, since the indicator is drawn there and not by a child.
        setWillNotDraw(false);
        tabStrip = new LinearLayout(context);
        addView(tabStrip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        indicatorHeight = DisplayUtils.dp2px(context, 2);
        indicatorPaint.setColor(ContextCompat.getColor(context, R.color.red));
    }

    public void setPagerWidth(int pagerWidth) {
        this.pagerWidth = pagerWidth;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // Clears old tabs, so calling setViewPager again rebuilds the strip instead of adding to
        // it.
        tabStrip.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewPagerTabs.this.viewPager.setCurrentItem(position);
                }
            });
            tabStrip.addView(tab, new LinearLayout.LayoutParams(pagerWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // Highlights and scrolls to the pager's current page right away, before any page event
        // arrives.
        onPageSelected(viewPager.getCurrentItem());
    }

    public void onPageScrollStateChanged(int state) {
        // Once the pager settles, the line rests under the selected tab.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            scrollPosition = selectedIndex;
            scrollOffset = 0;
            invalidate();
        }
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a swipe, position is the page on the left and the offset runs from 0 to 1 toward
        // the next page.
        scrollPosition = position;
        scrollOffset = positionOffset;
        invalidate();
    }

    public void onPageSelected(int position) {
        selectedIndex = position;
        scrollPosition = position;
        scrollOffset = 0;
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            ((TextView) tabStrip.getChildAt(i)).setTextColor(i == position
                    ? ContextCompat.getColor(getContext(), R.color.red) : Color.DKGRAY);
        }
        // Example: a view 1080 wide, tabs 270 wide and position 3 give 810 - 405 = 405, which
        // centres the tab. smoothScrollTo clamps values below 0 or past the end.
        smoothScrollTo(position * pagerWidth - (getWidth() - pagerWidth) / 2, 0);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tabStrip.getChildCount() > 0) {
            // Example: position 1 at offset 0.5 with 270-pixel tabs puts the bar from 405 to 675
            // in strip coordinates.
            float left = (scrollPosition + scrollOffset) * pagerWidth;
            canvas.drawRect(left, getHeight() - indicatorHeight, left + pagerWidth, getHeight(), indicatorPaint);
        }
    }
}
