/*
 * Keeps swipe-to-refresh from firing while the attached view is being touched: refresh is disabled
 * on each touch event and enabled again when the finger lifts.
 */
package app.forecast;

import android.view.MotionEvent;
import android.view.View;

import com.drabeto.weather.view.MainActivity;

public final class MainTouchListener implements View.OnTouchListener {
    public final MainActivity activity;

    public MainTouchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        MainActivity a = activity;
        a.swipeRefresh.setEnabled(false);
        // Action 1 is MotionEvent.ACTION_UP.
        if (event.getAction() == 1) {
            a.swipeRefresh.setEnabled(true);
        }
        // Returning false leaves the event to the view's own handling, such as scrolling.
        return false;
    }
}
