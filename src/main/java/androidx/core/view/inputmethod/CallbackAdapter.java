/*
 * Sends drawer menu selections from one of two host screens to other screens. The host is chosen
 * once at construction by kind. Each selection first queues a delayed task on the host's handler
 * and then matches the item id. For most destinations it shows a progress message, builds an
 * Intent carrying a "fromHome" extra and posts the launch to the same handler. Items it does not
 * recognise return false, so the drawer treats them as not handled.
 */
package androidx.core.view.inputmethod;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MenuItem;

import androidx.lifecycle.f_2;

import com.drabeto.weather.R;
import com.drabeto.weather.view.AboutActivity;
import com.drabeto.weather.view.AppPreferences;
import com.drabeto.weather.view.CityListActivity;
import com.drabeto.weather.view.MainActivity;
import com.google.android.material.navigation.NavigationView;

import app.forecast.AboutNavigator;
import app.forecast.ActivityStarter;

/**
 * The drawer listener of the city list (kind 2, the default) and of the about screen (kind 1);
 * target is cast to the screen its kind names.
 */
public final class CallbackAdapter implements NavigationView.OnNavigationItemSelectedListener {
    // Selects which screen the navigation callback acts on
    public final int kind;
    /**
     * Host screen; it must be an AboutActivity when kind is 1 and a CityListActivity for every
     * other value, or the cast in onNavigationItemSelected throws ClassCastException.
     */
    public final KeyEvent.Callback target;

    /**
     * Stores the host and kind without checking them, so a mismatched pair only fails once an item
     * is selected.
     */
    public CallbackAdapter(KeyEvent.Callback callback, int i) {
        this.kind = i;
        this.target = callback;
    }

    @Override // com.google.android.material.navigation.NavigationView.OnNavigationItemSelectedListener
    public final boolean onNavigationItemSelected(MenuItem menuItem) {
        int i = this.kind;
        KeyEvent.Callback callback = this.target;
        // Every kind other than 1 falls into the default branch, not only 2.
        switch (i) {
            default:
                CityListActivity cityListActivity = (CityListActivity) callback;
                // Queued with a 200 ms delay before the item id is read, so it is posted for every
                // selection, including ones that end up returning false.
                cityListActivity.handler2.postDelayed(new f_2(cityListActivity, 4), 200L);
                int itemId = menuItem.getItemId();
                if (itemId == R.id.menu_weather) {
                    // The weather item shows no progress message and is not posted to the handler;
                    // openMainActivity is called at once.
                    cityListActivity.openMainActivity();
                    return true;
                }
                if (itemId == R.id.menu_about) {
                    cityListActivity.showProgressMessage(3);
                    Intent intent = new Intent(cityListActivity, AboutActivity.class);
                    // An existing instance of the target screen is brought forward instead of
                    // stacking a second copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("fromHome", true);
                    // The launch is posted instead of started directly, so it runs after this
                    // callback returns; the last argument differs by destination (1 here, 2 for
                    // settings).
                    cityListActivity.handler2.post(new ActivityStarter(cityListActivity, intent, 1));
                    return true;
                }
                // Any item other than weather, about or settings is reported as not handled.
                if (itemId != R.id.menu_settings) {
                    return false;
                }
                cityListActivity.showProgressMessage(3);
                Intent intent2 = new Intent(cityListActivity, AppPreferences.class);
                intent2.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent2.putExtra("fromHome", true);
                cityListActivity.handler2.post(new ActivityStarter(cityListActivity, intent2, 2));
                return true;
            case 1:
                AboutActivity aboutActivity = (AboutActivity) callback;
                aboutActivity.handler.postDelayed(new f_2(aboutActivity, 2), 200L);
                int itemId2 = menuItem.getItemId();
                if (itemId2 == R.id.menu_cities) {
                    aboutActivity.showProgressMessage(3);
                    Intent intent3 = new Intent(aboutActivity, CityListActivity.class);
                    intent3.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent3.putExtra("fromHome", true);
                    aboutActivity.handler.post(new AboutNavigator(aboutActivity, intent3, 2));
                    return true;
                }
                if (itemId2 == R.id.menu_weather) {
                    Intent intent4 = new Intent(aboutActivity, MainActivity.class);
                    // Unlike the other destinations, this intent gets a combined flag value and no
                    // "fromHome" extra, and no progress message is shown before it.
                    intent4.addFlags(335577088);
                    aboutActivity.handler.post(new AboutNavigator(aboutActivity, intent4, 1));
                    return true;
                }
                if (itemId2 != R.id.menu_settings) {
                    return false;
                }
                aboutActivity.showProgressMessage(3);
                Intent intent5 = new Intent(aboutActivity, AppPreferences.class);
                intent5.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent5.putExtra("fromHome", true);
                aboutActivity.handler.post(new AboutNavigator(aboutActivity, intent5, 0));
                return true;
        }
    }
}
