/*
 * Builds a horizontal tab strip. It reads up to six tab titles and two colours from XML
 * attributes, creates one TextView per title, and slides an indicator view under whichever tab is
 * tapped. Every tap goes through onClick, which animates the indicator from its last offset and
 * then reports the tab's index and text to the listener. selectTab reuses that same path. The
 * first onDraw selects tab 0 once, after layout has given the tabs real positions.
 */
package com.xm.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import sdk.ui.tabbar.res.ids;
import sdk.ui.tabbar.res.layouts;
import sdk.ui.tabbar.res.styleables;

public class XTabBar extends LinearLayout implements View.OnClickListener {
	public interface TabClickListener {
		public void onTabClick(XTabBar bar, int index, String tabTitle);
	}

	public View indicatorView;
	public TabClickListener tabClickListener = null;
	/**
	 * Fixed capacity of six, one slot per Text1..Text6 attribute.
	 */
	public String[] tabTitles = new String[6];
	/**
	 * Slots after the last built tab stay null; indexOfTab and selectTab treat the first null as
	 * the end of the tabs.
	 */
	public TextView[] tabViews = new TextView[6];
	/**
	 * Indicator offset in pixels left by the previous animation; it is where the next animation
	 * starts.
	 */
	public float lastTranslationX = 0.0f; // 作动画用
	public int tabBackgroundColor;
	public int tabTextColor;
	/**
	 * Cleared after the first draw, so the automatic selection of tab 0 happens only once.
	 */
	public boolean firstDraw = true;

	public XTabBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(layouts.funsdk_xtabbar, this);
		TypedArray a = context.obtainStyledAttributes(attrs,
				styleables.XTabBar);
		this.tabTitles[0] = a.getString(styleables.XTabBar_Text1);
		this.tabTitles[1] = a.getString(styleables.XTabBar_Text2);
		this.tabTitles[2] = a.getString(styleables.XTabBar_Text3);
		this.tabTitles[3] = a.getString(styleables.XTabBar_Text4);
		this.tabTitles[4] = a.getString(styleables.XTabBar_Text5);
		this.tabTitles[5] = a.getString(styleables.XTabBar_Text6);
		this.tabTextColor = a.getColor(styleables.XTabBar_android_textColor,
				0x00ffffff);
		this.tabBackgroundColor = a.getColor(
				styleables.XTabBar_tb_backgroud, 0x00000fff);
		LinearLayout ll = findViewById(ids.ll);
		// The inner layout is coloured only when the colour is nonzero, but the bar itself always
		// receives it.
		if (this.tabBackgroundColor != 0) {
			ll.setBackgroundColor(this.tabBackgroundColor);
		}
		this.setBackgroundColor(tabBackgroundColor);
		a.recycle();

		indicatorView = findViewById(ids.viewCircle);
		setTabTitles(this.tabTitles);
	}

	/**
	 * Compares the built tabs in order with equals and stops at the first empty slot. A view that
	 * is not found yields 0, so it is reported as the first tab.
	 */
	public int indexOfTab(View tab) {
		for (int i = 0; i < tabViews.length; ++i) {
			if (tabViews[i] == null) {
				break;
			}
			if (tabViews[i].equals(tab)) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * An out-of-range or unbuilt index is ignored. Any other index behaves exactly like a tap: the
	 * indicator animates and the listener fires.
	 */
	public void selectTab(int tabIndex) {
		if (tabIndex < 0 || tabIndex >= tabViews.length
				|| tabViews[tabIndex] == null) {
			return;
		}
		onClick(tabViews[tabIndex]);
	}

	public void setTabTitles(String[] tabTitles) {
		LinearLayout ll = findViewById(ids.titleLayout);
		ll.removeAllViews();
		// Building stops at the first null or empty title, so later titles are dropped;
		// {"A","B",null,"D"} yields two tabs.
		for (int i = 0; i < tabTitles.length; ++i) {
			if (tabTitles[i] == null || tabTitles[i].length() == 0) {
				break;
			}
			LinearLayout.LayoutParams params = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Equal weights split any spare width evenly between the tabs.
			params.weight = 1.0f;

			TextView tv = new TextView(getContext());
			tv.setBackgroundColor(tabBackgroundColor);
			tv.setText(tabTitles[i]);
			tv.setTextSize(16);
			tv.setTextColor(tabTextColor);
			tv.setGravity(Gravity.CENTER);
			tv.setLayoutParams(params);
			ll.addView(tv);
			this.tabViews[i] = tv;
			tv.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// Distance from the indicator's laid-out centre to the tab's centre. With tab left 200 and
		// width 100 the centre is 250; with indicator left 40 and width 20 the centre is 50; so
		// newValue is 200. A TranslateAnimation does not move the indicator's layout position, so
		// the offset is always measured from its original place.
		int newValue = (v.getLeft() + v.getWidth()/2) - (indicatorView.getLeft() + indicatorView.getWidth()/2);
		TranslateAnimation ta = new TranslateAnimation(lastTranslationX,
				newValue, 0, 0);
		lastTranslationX = newValue;// 重置值，为下次作动画用
		ta.setDuration(200);
		ta.setFillAfter(true);
		indicatorView.startAnimation(ta);
		if (tabClickListener != null) {
			// The cast holds because only the TextViews built in setTabTitles register this
			// listener.
			TextView tv = (TextView) v;
			String title = tv.getText().toString();
			int tabIndex = indexOfTab(tv);
			tabClickListener.onTabClick(this, tabIndex, title);
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Deferred to drawing because tab positions are only known after layout.
		if (firstDraw) {
			selectTab(0);
			firstDraw = false;
		}
	}

	public void setOnTabBarClickListener(TabClickListener listener) {
		this.tabClickListener = listener;
	}
}
