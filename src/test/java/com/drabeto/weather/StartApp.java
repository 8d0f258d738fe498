package com.drabeto.weather;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app in its host, Robolectric (README: {@code mvn -B test -Dtest=StartApp}). It plays
 * the launcher's and the device's part: the stand-in servers answer, the user has granted location
 * and notifications, the device stands at LocationSupport's position, the launcher opens the app's
 * main activity and the app runs until it is quiet. Then it prints the texts on the screen and
 * writes the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi", shadows = {LocationSupport.Services.class, LocationSupport.Availability.class})
public class StartApp {

    @Test
    public void start() throws Exception {
        // The servers must answer before the activity is built, because setup runs create, start
        // and resume at once and the app may fetch during them.
        TestSupport.startServer();
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the activity exists, so the app's checks during setup already find these
        // permissions.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.POST_NOTIFICATIONS);
        // The launch intent names the manifest's launcher activity, so the test starts whichever
        // class that is without naming it.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        // Without this, the texts and the picture would show the screen before the app's
        // background work has ended.
        ScreenSupport.settle(activity);

        View screen = activity.getWindow().getDecorView();
        System.out.println("Screen: " + ScreenSupport.texts(screen));
        // The bitmap has the size of the decor view, e.g. 1233 px wide for 411dp at xxhdpi's
        // density of 3.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        screen.draw(canvas);
        // Dialogs are windows of their own, drawn centred over the screen.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The shown-dialog list also keeps dialogs that have since been dismissed, so those
            // are skipped.
            if (!dialog.isShowing()) continue;
            View window = dialog.getWindow().getDecorView();
            System.out.println("Dialog: " + ScreenSupport.texts(window));
            // Restoring after each dialog keeps one dialog's offset from moving the next.
            canvas.save();
            // The offset is half of the size difference: a 1000 px wide dialog on a 1233 px screen
            // starts at x = 116.5.
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality argument has no effect.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: target/screen.png");
    }
}
