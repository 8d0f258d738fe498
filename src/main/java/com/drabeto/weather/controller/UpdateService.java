/*
 * JobScheduler job that, when started, sends the wake-up broadcast to the app package, including
 * when that package is stopped, and then calls DateFormatter.scheduleUpdates. Any exception is
 * caught and ignored, and the job still reports itself finished.
 */
package com.drabeto.weather.controller;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import app.alerts.AppUtils;

import dates.DateFormatter;

@SuppressLint({"SpecifyJobSchedulerIdRange"})
@TargetApi(Build.VERSION_CODES.M)
public class UpdateService extends JobService {

    public Intent broadcastIntent = null;
    public Handler handler = null;
    @Override
    public boolean onStartJob(JobParameters params) {
        try{
            if (handler == null) {
                // The handler is created on first use and kept for later runs of this service
                // instance.
                handler = new Handler();
            }
            if (broadcastIntent == null) {
                broadcastIntent = new Intent(AppUtils.ACTION_WAKEUP);
            }
            String packageName = AppUtils.PACKAGE_NAME;
            broadcastIntent.setPackage("com.drabeto.weather");
            broadcastIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            getApplicationContext().sendBroadcast(broadcastIntent);

            DateFormatter.scheduleUpdates(getApplicationContext());

        } catch(Exception exc) {

        }
        // Returning false marks the job as finished, since its work is done above.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning true asks JobScheduler to reschedule the job if it is stopped before it
        // finishes.
        return true;
    }
}
