/*
 * Registers broadcast receivers for three kinds of screen through static helpers. Each helper
 * passes the flags value 2 to the three-argument registerReceiver overload, so every caller
 * registers with the same flags. The class is abstract and holds only static methods.
 */
package app.forecast;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import androidx.fragment.app.FragmentActivity;

import com.drabeto.weather.view.CityListActivity;
import com.drabeto.weather.view.MainActivity;

public abstract class ReceiverRegistrar {

    public static void registerCityListReceiver(CityListActivity activity,
                                                BroadcastReceiver receiver,
                                                IntentFilter filter) {
        activity.registerReceiver(receiver, filter, 2);
    }

    public static void registerFragmentReceiver(FragmentActivity activity,
                                                BroadcastReceiver receiver,
                                                IntentFilter filter) {
        activity.registerReceiver(receiver, filter, 2);
    }

    public static void registerMainReceiver(MainActivity activity,
                                            BroadcastReceiver receiver,
                                            IntentFilter filter) {
        activity.registerReceiver(receiver, filter, 2);
    }
}
