/*
 * Touch listener for a scroll view inside one of two forecast fragments. Kind 0 treats the owner
 * as a WeatherGraphsFragment and any other kind as an HourlyForecastFragment. In both cases it
 * finds swipeContainer in the fragment's activity and enables it only when getScrollY() is 0.
 */
package app.forecast;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import com.drabeto.weather.R;

public final class SwipeRefreshTouchListener implements View.OnTouchListener {
   public final int kind;
   public final Fragment fragment;
   public final ScrollView scrollView;

   public SwipeRefreshTouchListener(Fragment fragment, ScrollView scrollView, int kind) {
      this.kind = kind;
      this.fragment = fragment;
      this.scrollView = scrollView;
   }

   // Pull-to-refresh is only enabled while the scroll view is at its top
   @Override
   public final boolean onTouch(View view, MotionEvent event) {
      int kind = this.kind;
      boolean enabled = true;
      View scroll = this.scrollView;
      Fragment owner = this.fragment;
      // The kind must match the owner's class, otherwise the cast throws ClassCastException on the
      // first touch.
      switch(kind) {
      case 0:
         ((WeatherGraphsFragment)owner).activity.findViewById(R.id.swipeContainer).setEnabled(scroll.getScrollY() != 0 ? false : enabled);
         // Returning false leaves the touch unconsumed, so the scroll view still receives it and
         // scrolls.
         return false;
      default:
         ((HourlyForecastFragment)owner).activity.findViewById(R.id.swipeContainer).setEnabled(scroll.getScrollY() != 0 ? false : enabled);
         return false;
      }
   }
}
