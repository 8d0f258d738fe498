/*
 * Click handler that flips a WeatherGraphsFragment between its day list and its graph scroll view.
 * The chosen mode is stored through AppSettings.setForecastListMode, the newly shown view is
 * filled from the shared items list and StringRecord, and the button icon is switched to offer the
 * other mode. Finally, every fragment in the activity's support fragment manager is detached and
 * reattached in a single transaction, so each one rebuilds its view.
 */
package app.forecast;

import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.alerts.AppSettings;
import app.model.StringRecord;

import com.drabeto.weather.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ViewToggleListener implements View.OnClickListener {
   public final WeatherGraphsFragment state;
   public final ListView listView;
   public final List items;
   public final StringRecord data;
   public final ScrollView graphView;
   public final FloatingActionButton fab;

   public ViewToggleListener(WeatherGraphsFragment state, ScrollView graphView, ListView listView, ArrayList items, StringRecord data, FloatingActionButton fab) {
      this.state = state;
      this.graphView = graphView;
      this.listView = listView;
      this.items = items;
      this.data = data;
      this.fab = fab;
   }

   // Switches between the list and the graph view of the forecast
   @Override
   public final void onClick(View view) {
      boolean compact = WeatherGraphsFragment.compactMode;
      WeatherGraphsFragment fragment = this.state;
      int iconRes;
      // Only one of the two views is shown at a time.
      if(this.graphView.getVisibility() == View.VISIBLE) {
         this.graphView.setVisibility(View.GONE);
         this.listView.setVisibility(View.VISIBLE);
         AppSettings.getInstance();
         // The stored mode is "list" here and "graph" in the other branch; each view is filled
         // only when it becomes visible.
         AppSettings.setForecastListMode("list");
         fragment.setupDayList(this.listView, this.items, this.data);
         // The icon offers the mode the next click switches to: a chart icon while the list is
         // shown, and a list icon while the graphs are shown.
         iconRes = R.drawable.ic_menu_line_chart;
      } else {
         this.graphView.setVisibility(View.VISIBLE);
         this.listView.setVisibility(View.GONE);
         AppSettings.getInstance();
         AppSettings.setForecastListMode("graph");
         // All five graphs are redrawn into the fragment's rootView from the same items list each
         // time the graph view is shown.
         fragment.drawTempGraph(fragment.rootView, this.items);
         fragment.drawWindGraph(fragment.rootView, this.items);
         fragment.drawHumidityGraph(fragment.rootView, this.items);
         fragment.drawPressureGraph(fragment.rootView, this.items);
         fragment.drawPrecipGraph(fragment.rootView, this.items);
         iconRes = R.drawable.ic_menu_list;
      }

      this.fab.setImageResource(iconRes);
      // A detach followed by an attach in the same transaction makes each fragment recreate its
      // view once the commit is carried out. commit() schedules this on the main thread rather
      // than running it at once.
      FragmentTransaction transaction = fragment.activity.getSupportFragmentManager().beginTransaction();
      Iterator iterator = fragment.activity.getSupportFragmentManager().getFragments().iterator();

      while(iterator.hasNext()) {
         Fragment child = (Fragment)iterator.next();
         transaction.detach(child);
         transaction.attach(child);
      }

      transaction.commit();
   }
}
