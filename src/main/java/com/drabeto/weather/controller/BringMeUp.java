/*
 * Schedules and cancels a one-shot broadcast of the WAKEUP_ONCE action through AlarmManager. Both
 * methods build the same action and request code 101, so cancelMe reaches the alarm that bringMeUp
 * set.
 */
package com.drabeto.weather.controller;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class BringMeUp {
	private Intent _intent;
	private PendingIntent _pendingIntent;
	private AlarmManager alarmManager;

	public void bringMeUp() {
		try {
			if (_intent == null)
				_intent = new Intent("com.drabeto.weather.pfx.WAKEUP_ONCE");

			if (alarmManager == null)
				alarmManager = (AlarmManager) AppRef.getContext().getSystemService(
						Context.ALARM_SERVICE);
			// Two seconds ahead in wall-clock time. An RTC alarm does not wake a sleeping device;
			// it fires on the next wake.
			long time = System.currentTimeMillis() + 2000;
			// FLAG_CANCEL_CURRENT drops any earlier PendingIntent for this action and code before
			// making a new one.
			_pendingIntent = PendingIntent.getBroadcast(AppRef.getContext(), 101,
					_intent, PendingIntent.FLAG_CANCEL_CURRENT);
			alarmManager.set(AlarmManager.RTC, time, _pendingIntent);
			
		} catch (Exception ex) {
		}
	}

	public void cancelMe() {
		try {
			if (_intent == null)
				_intent = new Intent("com.drabeto.weather.pfx.WAKEUP_ONCE");

			if (alarmManager == null)
				alarmManager = (AlarmManager) AppRef.getContext().getSystemService(
						Context.ALARM_SERVICE);
			// Rebuilds a matching PendingIntent, since AlarmManager.cancel removes alarms whose
			// intent matches this one.
			_pendingIntent = PendingIntent.getBroadcast(AppRef.getContext(), 101,
					_intent, PendingIntent.FLAG_UPDATE_CURRENT);
			alarmManager.cancel(_pendingIntent);
		} catch (Exception ex) {
		}
	}
}
