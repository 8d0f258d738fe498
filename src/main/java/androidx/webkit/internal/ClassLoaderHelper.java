package androidx.webkit.internal;

import android.app.Activity;

import dalvik.system.DelegateLastClassLoader;

/**
 * Static wrappers that each make one platform call: building a DelegateLastClassLoader from a path
 * and a parent loader, letting an activity show over the lock screen, and an empty method.
 */
public abstract class ClassLoaderHelper {
    public static DelegateLastClassLoader createDelegateLastClassLoader(String str, ClassLoader classLoader) {
        return new DelegateLastClassLoader(str, classLoader);
    }

    public static void noOp() {
    }

    public static void setShowWhenLocked(Activity activity) {
        activity.setShowWhenLocked(true);
    }
}
