/*
 * Opens an external weather web page for a location when its view is clicked, handing the URL to
 * whatever app handles ACTION_VIEW.
 */
package app.forecast;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.model.StringRecord;

import com.drabeto.weather.view.MainActivity;

public final class WorldWeatherClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final StringRecord location;

    public WorldWeatherClickListener(MainActivity activity, StringRecord location) {
        this.activity = activity;
        this.location = location;
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        MainActivity activity = this.activity;
        intent = new Intent("android.intent.action.VIEW",
                Uri.parse("http://www.worldweatheronline.com/v2/weather.aspx?q=" + this.location.first + "," + this.location.second));
        activity.startActivity(intent);
    }
}
