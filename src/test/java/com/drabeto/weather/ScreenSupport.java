package com.drabeto.weather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import org.robolectric.Robolectric;

import app.alerts.ThreadPools;

/** Lets a started screen run as on a device, and reads what it shows. */
public final class ScreenSupport {

    private ScreenSupport() {
    }

    /** Starts the activity as Android does (intent null: its plain intent) and idles the main looper. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs what the launch posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Runs the main looper, the app's background tasks and the screen's frames (which move the
     * drawer) until all are quiet.
     */
    public static void settle(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        // createBitmap rejects a width or height of 0, which a screen has before layout.
        Bitmap frame = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
        // Returns after five quiet rounds in a row, or after 600 rounds (60 s of looper time)
        // without failing. Any work still running is then left unchecked.
        for (int quiet = 0, i = 0; quiet < 5 && i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Drawing a frame advances view animations, such as the drawer's.
            screen.draw(new Canvas(frame));
            // A queued task counts as busy even while none is running.
            boolean busy = ThreadPools.executor.getActiveCount() > 0 || !ThreadPools.executor.getQueue().isEmpty();
            quiet = busy ? 0 : quiet + 1;
            // Real time: the app's background tasks poll the wall clock, which SystemClock.sleep
            // does not move under Robolectric.
            if (busy) LockSupport.parkNanos(50_000_000L);
        }
    }

    /** The texts of the shown text views under view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Hidden views are skipped, and their children with them, since none of those children can
        // be shown. The order is depth-first.
        if (view instanceof TextView && view.isShown()) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}
