/*
 * Scroll listener for a list inside a forecast fragment. It keeps the activity's swipeContainer
 * enabled only while the top of the list's first child is at 0 or below that edge, that is, while
 * top is not negative. Kind 0 casts the owner to WeatherGraphsFragment, and any other value casts
 * it to HourlyForecastFragment. Only onScroll does any work.
 */
package app.forecast;

import android.util.Log;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.drabeto.weather.R;

public final class SwipeScrollListener implements AbsListView.OnScrollListener {
   public final int type;
   public final Fragment fragment;
   public final ListView listView;

   public SwipeScrollListener(Fragment fragment, ListView listView, int type) {
      this.type = type;
      this.fragment = fragment;
      this.listView = listView;
   }

   // Pull-to-refresh is only enabled while the first list row is not scrolled away
   @Override
   public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
      int type = this.type;
      ViewGroup list = this.listView;
      boolean enabled = true;
      Fragment owner = this.fragment;
      int top = 0;
      switch(type) {
      case 0:
         // top stays 0 when the callback's view is null or has no children, so an empty list
         // leaves refresh enabled. The count is read from the callback's view but the child from
         // the stored listView, so both are expected to be the same list.
         if(view != null && view.getChildCount() != 0) {
            top = list.getChildAt(0).getTop();
         }

         try {
            ((WeatherGraphsFragment)owner).activity.findViewById(R.id.swipeContainer).setEnabled(top < 0 ? false : enabled);
         } catch (Exception e) {
            // A failed cast or a missing swipeContainer is logged under the tag SwipeRefreshLayout
            // and otherwise ignored, which leaves the enabled state unchanged.
            Log.e("SwipeRefreshLayout", "", e);
         }
         return;
      default:
         if(view != null && view.getChildCount() != 0) {
            top = list.getChildAt(0).getTop();
         }

         try {
            ((HourlyForecastFragment)owner).activity.findViewById(R.id.swipeContainer).setEnabled(top < 0 ? false : enabled);
         } catch (Exception e) {
            Log.e("SwipeRefreshLayout", "", e);
         }
         return;
      }
   }

   /**
    * Scroll state changes are not acted on; the enabled state depends only on position, handled in
    * onScroll.
    */
   @Override
   public final void onScrollStateChanged(AbsListView view, int scrollState) {
   }
}
