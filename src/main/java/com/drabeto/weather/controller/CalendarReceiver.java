/*
 * Answers any broadcast it receives, ignoring the intent's contents, by asking AppUtils for widget
 * update 2.
 */
package com.drabeto.weather.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.alerts.AppUtils;

public class CalendarReceiver extends BroadcastReceiver {

    public CalendarReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent arg1) {

        AppUtils.sendWidgetUpdate(2);

    }

}
