/*
 * Runnable whose behaviour is chosen by the type code given at construction. Codes 0 and 1 both
 * ask AppUtils for a widget update with argument 2. Code 2 resets the current thread to the
 * default priority and then runs the wrapped target. PreferenceChangeListener posts a type-0
 * instance 100 ms after each change.
 */
package app.forecast;

import android.os.Process;
import android.os.SystemClock;

import app.alerts.AppUtils;

public final class DelayedTask implements Runnable {
   public final int type;
   public final Object target;

   public DelayedTask(Object target, int type) {
      this.type = type;
      this.target = target;
   }

   @Override
   public final void run() {
      int type = this.type;
      Object target = this.target;
      switch(type) {
      case 0:
         AppUtils.sendWidgetUpdate(2);
         return;
      case 1:
         AppUtils.sendWidgetUpdate(2);
         return;
      case 2:
         // Code 2 needs target to be a Runnable, otherwise the cast below throws
         // ClassCastException.
         Process.setThreadPriority(0);
         ((Runnable)target).run();
         return;
      case 3:
         SystemClock.uptimeMillis();
         throw null;
      default:
         SystemClock.uptimeMillis();
         throw null;
      }
   }
}
