package app.main.view;

import android.view.View;

/** Makes the page views of an endless pager (CalendarPagerAdapter): offset from the middle page. */
public interface ViewDelegate {
    /** The view of the page offset pages from the middle one (null: none). */
    View createPageView(int offset);
}
