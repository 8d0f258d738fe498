/*
 * Passes permission results delivered through a ResultReceiver on to the application object's
 * onRequestPermissionsResult, using the result code as the request code. The AppRef passed in must
 * implement OnRequestPermissionsResultCallback, or the cast in onReceiveResult fails.
 */
package app.alerts;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import androidx.core.app.ActivityCompat;

import com.drabeto.weather.controller.AppRef;

public final class PermissionResultReceiver extends ResultReceiver {

    public final Context context;

    public PermissionResultReceiver(AppRef appRef, Handler handler) {
        super(handler);
        this.context = appRef;
    }

    @Override
    public final void onReceiveResult(int requestCode, Bundle bundle) {
        String[] stringArray = bundle.getStringArray("permissions");
        int[] intArray = bundle.getIntArray("grantResults");
        // A bundle missing either array is ignored and no callback is made.
        if (stringArray != null && intArray != null) {
            ((ActivityCompat.OnRequestPermissionsResultCallback) this.context).onRequestPermissionsResult(requestCode, stringArray, intArray);
        }
    }
}
