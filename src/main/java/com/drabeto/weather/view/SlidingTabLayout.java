/*
 * A horizontally scrolling row of text tabs, one per page of a ViewPager, held in a
 * PageIndicatorView strip. The style setters only store values, and setViewPager reads them while
 * it builds the tabs, so they must be called before it to take effect. setViewPager also hooks a
 * TabPageChangeListener and one shared TabClickListener to this layout. scrollToTab scrolls so
 * that a tab's centre lines up with the centre of the view. pageChangeListener is only stored
 * here.
 */
package com.drabeto.weather.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drabeto.weather.controller.AppRef;

import app.alerts.AppUtils;

import app.forecast.ColorPalette;
import app.forecast.PageIndicatorView;
import app.forecast.TabClickListener;
import app.forecast.TabPageChangeListener;

public class SlidingTabLayout extends HorizontalScrollView {
	public int selectedTabTextColor;
	public int tabTextColor;
	public final PageIndicatorView tabStrip;
	public int tabTextSize;
	public int tabPaddingVertical;
	public int tabPaddingHorizontal;
	public ViewPager viewPager;
	/**
	 * The last position passed to scrollTo, used to skip repeating the same scroll.
	 */
	public int lastScrollX;
	public boolean distributeEvenly;
	public ViewPager.OnPageChangeListener pageChangeListener;
	/**
	 * Optional accessibility text per tab index, applied when the tabs are built; an index without
	 * an entry gets none.
	 */
	public final SparseArray<String> contentDescriptions;

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		this.tabTextColor = Color.parseColor("#cccccc");
		this.selectedTabTextColor = Color.parseColor("#ffffff");
		this.tabTextSize = 12;
		this.tabPaddingVertical = 12;
		this.tabPaddingHorizontal = 12;
		this.contentDescriptions = new SparseArray<>();
		this.setHorizontalScrollBarEnabled(false);
		this.setFillViewport(true);
		this.tabStrip = new PageIndicatorView(context);
		// The strip fills the width (-1, MATCH_PARENT) and wraps its height (-2, WRAP_CONTENT);
		// gravity 1 centres its tabs horizontally.
		this.addView(this.tabStrip, -1, -2);
		this.tabStrip.setGravity(1);
	}

	/**
	 * Does nothing for an index outside the strip or for a tab not yet measured.
	 */
	public final void scrollToTab(int tabIndex, int positionOffset) {
		int tabStripChildCount = this.tabStrip.getChildCount();
		if (tabStripChildCount != 0 && tabIndex >= 0 && tabIndex < tabStripChildCount) {
			View selectedChild = this.tabStrip.getChildAt(tabIndex);
			if (selectedChild != null && selectedChild.getMeasuredWidth() != 0) {

				// Aims the tab's centre at the view's centre: left 300, width 100 and offset 0 in
				// a 400-wide view give 300 - 200 + 50 = 150.
				int extraOffset = selectedChild.getLeft() + positionOffset
						- this.getWidth() / 2;
				extraOffset += selectedChild.getWidth() / 2;
				if (extraOffset != this.lastScrollX) {
					this.scrollTo(extraOffset, 0);
					this.lastScrollX = extraOffset;
				}
			}
		}

	}

	public void setCustomTabColorizer(ColorPalette tabColorizer) {
		this.tabStrip.palette = tabColorizer;
		this.tabStrip.invalidate();
	}

	public void setDistributeEvenly(boolean distributeEvenly) {
		this.distributeEvenly = distributeEvenly;
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.pageChangeListener = listener;
	}

	public void setSelectedIndicatorColors(int... colors) {
		// Clears the custom palette and writes the colors into the strip's default palette.
		this.tabStrip.palette = null;
		this.tabStrip.defaultPalette.colors = colors;
		this.tabStrip.invalidate();
	}

	public void setSelectedTabTextColor(int selectedTabTextColor) {
		this.selectedTabTextColor = selectedTabTextColor;
	}

	public void setTabPaddingHotizontal(int tabPaddingHorizontal) {
		// Takes pixels and stores density-independent units, truncating; setViewPager multiplies
		// back, so 36 px at density 3 stores 12 and yields 36 px again, and 37 px also yields 36.
		this.tabPaddingHorizontal = (int) (tabPaddingHorizontal / AppRef.appContext
				.getResources().getDisplayMetrics().density);
	}

	public void setTabPaddingVertical(int tabPaddingVertical) {
		this.tabPaddingVertical = (int) (tabPaddingVertical / AppRef.appContext
				.getResources().getDisplayMetrics().density);
	}

	public void setTabTextColor(int tabTextColor) {
		this.tabTextColor = tabTextColor;
	}

	public void setTabTextSize(int tabTextSize) {
		// Divides by AppUtils.getScaledDensity(); the result is later applied in sp units.
		this.tabTextSize = (int) (tabTextSize / AppUtils.getScaledDensity());
	}

	public void setViewPager(ViewPager viewPager) {
		// Clearing first makes a second call rebuild the tabs instead of adding to them; a null
		// pager leaves the strip empty.
		this.tabStrip.removeAllViews();
		this.viewPager = viewPager;
		if (viewPager != null) {
			viewPager.setOnPageChangeListener(new TabPageChangeListener(this));
			PagerAdapter adapter = this.viewPager.getAdapter();
			TabClickListener tabClickListener = new TabClickListener(this);
			for (int i = 0; i < adapter.getCount(); i++) {
				TextView tabView = new TextView(this.getContext());
				tabView.setGravity(Gravity.CENTER);
				tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, tabTextSize);
				tabView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
				TypedValue outValue = new TypedValue();
				getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
				tabView.setBackgroundResource(outValue.resourceId);
				// The stored paddings are turned back into pixels with the current density.
				int paddingVertical = (int) (tabPaddingVertical * getResources().getDisplayMetrics().density);
				int paddingHorizontal = (int) (tabPaddingHorizontal * getResources().getDisplayMetrics().density);
				tabView.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
				tabView.setTextColor(tabTextColor);
				TextView tv = null;
				if (TextView.class.isInstance(tabView)) {
					tv = tabView;
				} else {
					tv = null;
				}
				// Zero width with weight 1 makes the tabs share the strip's width equally.
				if (this.distributeEvenly) {
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView
							.getLayoutParams();
					lp.width = 0;
					lp.weight = 1.0F;
				}

				tv.setText(adapter.getPageTitle(i).toString().toUpperCase());
				tabView.setOnClickListener(tabClickListener);
				String desc = this.contentDescriptions.get(i, null);
				if (desc != null) {
					tabView.setContentDescription(desc);
				}
				this.tabStrip.addView(tabView);
				// Only the pager's current page starts selected, with the selected color and a
				// bold face; the others keep tabTextColor.
				if (i == this.viewPager.getCurrentItem()) {
					tabView.setSelected(true);
					tv.setTextColor(this.selectedTabTextColor);
					tv.setTypeface(null, Typeface.BOLD);
				}
			}
		}
	}

	@Override
	public final void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (this.viewPager != null) {
			// Scrolls to the current tab on attach; if layout has not measured it yet, scrollToTab
			// skips the scroll.
			this.scrollToTab(this.viewPager.getCurrentItem(), 0);
		}

	}
}
