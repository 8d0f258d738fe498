/*
 * Reads the screen size with Display.getSize instead of the getWidth and getHeight calls the base
 * DeviceInfo uses.
 */
package com.appbrain.c;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

/**
 * Specialized implementation for API level 13.
 */
@TargetApi(13)
public class ScreenSizeApi13 extends DeviceInfoApi13 {

  @Override
  public final Point getScreenSize(Context context) {
    Display display;
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    if (wm == null) {
      display = null;
    } else {
      display = wm.getDefaultDisplay();
    }
    // Stays at (0, 0) when no window manager or default display is available.
    Point ret = new Point();
    if (display != null) {
      display.getSize(ret);
    }
    return ret;
  }
}
