package app.main.calendar.listener;

import android.view.View;

import java.util.Calendar;

/** Told which day of a month view (CalendarCardView) was touched and chosen. */
public interface OnDaySelectListener {
    /** The cell of day was clicked. */
    void onDayClick(View itemView, Calendar day);

    /** day was chosen. */
    void onDaySelected(Calendar day);
}
