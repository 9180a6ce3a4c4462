/*
 * Builds a vertically stacked, horizontally centred calendar page by inflating a layout into
 * itself, styling each weekday header label, and forwarding all calendar settings to an inner card
 * view. The constructor reads the styled attributes first. The resulting TypedArray, or null when
 * there are no attributes, is handed to the card, which must be found in the inflated layout
 * before any setter is called.
 */
package com.sydevia.calendarpageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobile.lite.R;

import app.main.calendar.listener.OnDaySelectListener;
import app.base.BaseActivity;
import app.widget.attrs.Styles;

import java.util.Calendar;
import java.util.HashMap;

public class CalendarPageView extends LinearLayout {

    public CalendarCardView cardView;
    public Context context;

    public CalendarPageView(Context context) {
        this(context, null);
    }

    public CalendarPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initAttributes(attrs);
    }

    /**
     * 初始化属性
     */
    public final void initAttributes(AttributeSet attrs) {
        TypedArray typedArray = null;
        // Default weekday style, used when the view is built without attributes or when the
        // attribute is not set in XML.
        int weekDaysColor = R.style.textView_sp13_grey_bg_bold;
        if (attrs != null) {
            typedArray = context
                    .obtainStyledAttributes(attrs, Styles.TtCalendar);
            // index 6 of the TtCalendar styleable: weekday text appearance
            weekDaysColor = typedArray.getResourceId(
                    6, R.style.textView_sp13_grey_bg_bold);
        }
        // Inflating with this view as root attaches the layout's children here, so the
        // findViewById calls below can find the weekday row and the card.
        CalendarPageView.inflate(context, R.layout.widget_calendar_pageview,
                this);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setOrientation(LinearLayout.VERTICAL);
        LinearLayout llWeekDays = findViewById(R.id.widget_calendar_card_weekdays);
        BaseActivity.translateViewTexts(llWeekDays);
        for (int i = 0; i < llWeekDays.getChildCount(); i++) {
            View v = llWeekDays.getChildAt(i);
            // Only TextView children are restyled; any other child in the weekday row keeps its
            // own look.
            if (v instanceof TextView)
                ((TextView) v).setTextAppearance(context, weekDaysColor);
        }

        cardView = findViewById(R.id.widget_calendar_pageview_card);
        // Gets null when the view was created from code with no AttributeSet.
        cardView.setTypedArray(typedArray);

    }

    /**
     * 设置初始当前月
     */
    public void setCurrentMonth(Calendar c) {
        // Each setter below only delegates to the card, so it works only after initAttributes has
        // assigned cardView.
        cardView.setCurrentMonth(c);
    }

    /**
     * 设置有录像的文件日期
     */
    public void setFileCalendars(HashMap<Object, Boolean> map) {
        cardView.setFileCalendars(map);
    }

    /**
     * 设置初始日
     */
    public void setInitCalendar(Calendar c) {
        cardView.setInitCalendar(c);
    }


    /**
     * 设置日期点击监听器
     */
    public void setOnDaySelectListener(OnDaySelectListener listener) {
        cardView.setOnDaySelectListener(listener);
    }

}
