package androidx.webkit.internal;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.security.NetworkSecurityPolicy;

/**
 * Static wrappers that each make one platform call for a caller. They read the cleartext traffic
 * policy, list audio devices with a fixed flag, and fetch NotificationManager as a plain Object
 * that callers must cast. They also request permissions under code 12345, which comes back to the
 * activity's permission result callback.
 */
public abstract class PlatformHelper {
    public static void checkCleartextPolicy(NetworkSecurityPolicy networkSecurityPolicy) {
        networkSecurityPolicy.isCleartextTrafficPermitted();
    }

    public static AudioDeviceInfo[] getOutputDevices(AudioManager audioManager) {
        return audioManager.getDevices(2);
    }

    public static Object getNotificationManager(Context context) {
        return context.getSystemService(NotificationManager.class);
    }

    public static void noOp() {
    }

    public static void requestPermissions(Activity activity, String[] strArr) {
        activity.requestPermissions(strArr, 12345);
    }
}
