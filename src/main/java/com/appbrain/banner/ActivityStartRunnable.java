/*
 * Dispatches an ACTIVITY_STARTED event for the stored activity through the EventDispatcher
 * singleton, using a filter that matches only entries marked as foreground.
 */
package com.appbrain.banner;

import android.app.Activity;

import com.appbrain.i.Messages.ActivityEventMessage;

final class ActivityStartRunnable implements Runnable {
  final ActivityStartTracker tracker;
  final Activity activity;

  public ActivityStartRunnable(ActivityStartTracker tracker, Activity activity) {
    this.tracker = tracker;
    this.activity = activity;
  }

  @Override
  public void run() {
    EventDispatcher dispatcher = EventDispatcher.getInstance();
    dispatcher.dispatch(activity,
        ActivityEventMessage.ActivityEventType.ACTIVITY_STARTED,
        new ActivityStartTracker.ActivityFilter(activity, true));
  }
}
