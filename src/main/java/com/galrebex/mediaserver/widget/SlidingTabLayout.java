/*
 * Builds one equally weighted TextView tab per adapter page, inside a single horizontal
 * LinearLayout that this scroll view wraps. setViewPager links the two both ways: tab clicks set
 * the pager's page, and a page-change listener on the pager calls selectTab. selectTab sets the
 * selected state, which picks each tab's text colour, and scrolls the chosen tab to the centre.
 */
package com.galrebex.mediaserver.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrebex.mediaserver.R;

/**
 * A row of tabs, one per page of a ViewPager, titled with the adapter's page titles. Tapping a tab
 * shows its page; the tab of the current page is highlighted and scrolled into view.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private final LinearLayout tabStrip;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill-viewport stretches the strip to the view's width when the tabs are narrower, so the
        // weighted tabs share that space.
        setFillViewport(true);
        tabStrip = new LinearLayout(context);
        addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(final ViewPager viewPager) {
        // Drops the old tabs, so a later call rebuilds the row for the new adapter.
        tabStrip.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // 12 dp of padding, converted to pixels.
        int padding = Math.round(12 * getResources().getDisplayMetrics().density);
        // Selected tabs take the accent colour, and the empty state set matches every other state
        // and gives grey. The selected entry must come first because the first matching set wins.
        ColorStateList textColors = new ColorStateList(new int[][] {{android.R.attr.state_selected}, {}},
                new int[] {ContextCompat.getColor(getContext(), R.color.accent), Color.GRAY});
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding, padding, padding);
            tab.setTextColor(textColors);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // Zero width with weight 1 splits the strip evenly among the tabs.
            tabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // Marks the tab of the page shown now, because onPageSelected fires only on later changes.
        selectTab(viewPager.getCurrentItem());
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++)
            tabStrip.getChildAt(i).setSelected(i == position);
        // getChildAt returns null for a position past the last tab, for example with an empty
        // adapter.
        View tab = tabStrip.getChildAt(position);
        // The tab is centred by scrolling to its left edge minus half the free width. Example: a
        // view 400 wide and a tab at left 500 that is 100 wide scroll to 350.
        if (tab != null)
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
    }
}
