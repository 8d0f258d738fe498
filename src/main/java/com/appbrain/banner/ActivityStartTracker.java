package com.appbrain.banner;

import android.app.Activity;

import androidx.annotation.UiThread;

import com.appbrain.c.AppBrainPrefs;
import com.appbrain.i.Messages.ActivityEventMessage;

/**
 * Tracks an activity and notifies the target of activity started.
 */
@UiThread
final class ActivityStartTracker {
  private boolean wasForeground;

  /** Marks the activity as resumed and notifies the target if needed. */
  public void trackActivity(final Activity activity) {
    boolean newState = AdUtils.isForegroundActivity(activity);
    // Dispatches only when both this call and the previous one saw the activity as not in the
    // foreground.
    if (!newState && !wasForeground) {
      // Deferred until the preferences are ready.
      AppBrainPrefs.getInstance().runWhenReady(new Runnable() {
        @Override
        public void run() {
          EventDispatcher dispatcher = EventDispatcher.getInstance();
          dispatcher.dispatch(activity,
              ActivityEventMessage.ActivityEventType.ACTIVITY_STARTED,
              new ActivityFilter(activity, false));
        }
      });
    }
    wasForeground = newState;
  }

  public static final class ActivityFilter implements EventDispatcher.EventFilter {
    /** Class name, not canonical. */
    private final String activityName;
    private final boolean requiresForeground;

    ActivityFilter(Activity activity, boolean requiresForeground) {
      this.activityName = activity.getClass().getName();
      this.requiresForeground = requiresForeground;
    }

    @Override
    public boolean matches(ActivityEventMessage activity) {
      // The event's foreground flag must equal requiresForeground. The event's name is then the
      // pattern and this class name is the input, so ".*Main.*" matches "a.b.MainActivity".
      if (requiresForeground != activity.getActivity().isForeground()) {
        return false;
      }
      // The configured activity name is matched as a regular expression.
      return activityName.matches(activity.getActivity().getName());
    }
  }
}
