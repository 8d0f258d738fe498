/*
 * Handles a tap on a row of the city list. If the activity holds any cities, it shows a progress
 * message and posts the launch of MainActivity with the tapped row's index to the activity's
 * handler. Otherwise it turns on the "get_my_location" preference and opens MainActivity directly.
 */
package app.forecast;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import androidx.preference.PreferenceManager;

import com.drabeto.weather.controller.AppRef;
import com.drabeto.weather.view.CityListActivity;
import com.drabeto.weather.view.MainActivity;

public final class CityItemClickListener implements AdapterView.OnItemClickListener {
    public final CityListActivity activity;

    public CityItemClickListener(CityListActivity cityListActivity) {
        this.activity = cityListActivity;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        CityListActivity cityListActivity = this.activity;
        if (cityListActivity.cities.size() > 0) {
            cityListActivity.showProgressMessage(3);
            Intent intent = new Intent(cityListActivity, MainActivity.class);
            intent.putExtra("fromHome", true);
            // The adapter position is shifted down by one, so a tap at position 3 sends
            // locationIndex 2.
            intent.putExtra("locationIndex", i - 1);
            cityListActivity.handler2.post(new androidx.profileinstaller.ActionRunnable(cityListActivity, intent));
            return;
        }
        // apply() writes to disk asynchronously, but it updates the in-memory preferences at once,
        // so the flag is already set when openMainActivity runs.
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(AppRef.appContext).edit();
        edit.putBoolean("get_my_location", true);
        edit.apply();
        cityListActivity.openMainActivity();
    }
}
