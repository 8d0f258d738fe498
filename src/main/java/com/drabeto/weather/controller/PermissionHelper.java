/*
 * Posts an ongoing notification that, when tapped, opens a dialog-style activity about a runtime
 * permission, and relays the permission outcome back through a ResultReceiver.
 * showPermissionNotification packs a receiver, the permission names and a request code into the
 * launch intent. PermissionRequestActivity reads them back in onStart and picks its title and body
 * text from the first permission name. Its onRequestPermissionsResult then sends the names and
 * grant results to the receiver before finishing. The same request code is used as the
 * PendingIntent request code and the notification id, so a later call with that code replaces the
 * earlier one.
 */
package com.drabeto.weather.controller;

import android.annotation.SuppressLint;
import android.text.Html;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import text.TextFormatter;

import com.drabeto.weather.R;

import app.alerts.PermissionResultReceiver;
import callbacks.ButtonClickListener;

import java.util.Locale;

public final class PermissionHelper {
    public static void showPermissionNotification(AppRef appRef, String[] permissions, int requestCode,
                                                  String title, String body) {
        // The receiver is built on a main-looper Handler, so its result callback is posted to the
        // main thread rather than run on whichever thread sends the result.
        PermissionResultReceiver prr = new PermissionResultReceiver(appRef, new Handler(Looper.getMainLooper()));
        Intent intent = new Intent(appRef, PermissionRequestActivity.class);
        // These extra keys, "resultReceiver", "permissions" and "requestCode", must match the keys
        // that onStart reads back, or the activity gets nulls and a zero code.
        intent.putExtra("resultReceiver", prr);
        intent.putExtra("permissions", permissions);
        intent.putExtra("requestCode", requestCode);

        final TaskStackBuilder stackBuilder = TaskStackBuilder.create(appRef);
        stackBuilder.addNextIntent(intent);

        final PendingIntent resultPendingIntent;
        // FLAG_IMMUTABLE exists only from API 23, so older versions get FLAG_UPDATE_CURRENT alone;
        // with that flag, an existing PendingIntent for the same request code takes these new
        // extras instead of keeping stale ones.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            resultPendingIntent = stackBuilder.getPendingIntent(requestCode,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        }
        else {
            resultPendingIntent = stackBuilder.getPendingIntent(requestCode, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        final NotificationManager notificationManager = (NotificationManager) appRef.getSystemService(Context.NOTIFICATION_SERVICE);
        final NotificationCompat.Builder notificationBuilder;
        Notification.Builder nb;
        Notification n;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels are required from API 26; creating the same channel id on every call does
            // not add a second channel.
            final String channelId = "devex_weather_free_permission";
            final String channelName = "Interactive Saudi Arabia Weather Permission Notification";

            NotificationChannel notificationChannel = new NotificationChannel(
                    channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("Interactive Saudi Arabia weather permission notification channel.");
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }

            nb = new Notification.Builder(appRef, channelId);
            nb.setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setOngoing(true)
                    .setAutoCancel(true) // Cancel notification as soon as user click on it
                    .setWhen(0)
                    .setContentIntent(resultPendingIntent)
                    .setStyle(null);
            // Without a NotificationManager, the method returns without posting anything; on this
            // branch the channel was also not created.
            if (notificationManager == null) {
                return;
            }
            n = nb.build();
        }
        else {
            // Before API 26 there are no channels, so the compat builder is made without a channel
            // id and carries the same settings as the branch above.
            notificationBuilder = new NotificationCompat.Builder(appRef)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setOngoing(true)
                    .setAutoCancel(true) //Cancel notification as soon as user click on it
                    .setWhen(0)
                    .setContentIntent(resultPendingIntent)
                    .setStyle(null);
            if (notificationManager == null) {
                return;
            }
            n = notificationBuilder.build();
        }
        // The request code is the notification id, so posting again with the same code replaces
        // the visible notification instead of adding one.
        notificationManager.notify(requestCode, n);
    }

    /**
     * The activity is launched only from the notification intent above and depends on its three
     * extras being present.
     */
    public static class PermissionRequestActivity extends AppCompatActivity {
        public ResultReceiver resultReceiver;
        public String[] permissions;
        public int requestCode;
        public TextView titleView;
        public TextView bodyView;
        public Button okButton;
        public Button cancelButton;
        public ImageView imageView;
        public CheckBox skipCheckBox;

        @Override
        public final void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.notice_dialog);

            // Views are looked up only when a field is still null, so a view set from outside
            // before creation is kept.
            if (titleView == null) {
                titleView = findViewById(R.id.title);
            }
            if (bodyView == null) {
                bodyView = findViewById(R.id.body);
            }
            if (okButton == null) {
                okButton = findViewById(R.id.btn_action1);
            }
            if (cancelButton == null) {
                cancelButton = findViewById(R.id.btn_action2);
            }
            if (imageView == null) {
                imageView = findViewById(R.id.image_view);
            }
            if (skipCheckBox == null) {
                skipCheckBox = findViewById(R.id.skip);
            }

            // Button and checkbox labels are fixed here once, while the title and body depend on
            // the intent and are set in onStart.
            okButton.setText(TextFormatter.getString(R.string.ok));
            cancelButton.setText(TextFormatter.getString(R.string.strBtnCancel));
            skipCheckBox.setText(TextFormatter.getString(R.string.dont_show_again));

            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.ic_launcher);
        }

        @Override
        @SuppressLint("NewApi")
        public final View onCreateView(View parent, @NonNull String name, @NonNull Context context,
                                       @NonNull AttributeSet attrs) {
            return super.onCreateView(parent, name, context, attrs);
        }

        /**
         * The system's own request code, permission names and grant results are forwarded
         * unchanged. The resultReceiver field must already be set by onStart, and the activity
         * closes after this single result.
         */
        @Override
        public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                                     @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            final Bundle result = new Bundle();
            result.putStringArray("permissions", permissions);
            result.putIntArray("grantResults", grantResults);
            resultReceiver.send(requestCode, result);
            finish();
        }

        /**
         * The extras are read again on every start, so the fields reflect the current intent; this
         * runs after onCreate, which the view lookups need.
         */
        @Override
        public final void onStart() {
            super.onStart();

            final Intent intent = getIntent();
            this.resultReceiver = intent.getParcelableExtra("resultReceiver");
            this.permissions = intent.getStringArrayExtra("permissions");
            this.requestCode = intent.getIntExtra("requestCode", 0);

            // Only the first permission name chooses the text, compared in lower case. For
            // example, "android.permission.ACCESS_FINE_LOCATION" contains "location", so the
            // location text is shown and the skip checkbox appears. An empty array, or a name
            // matching none of the checks, leaves the layout's default texts.
            if (permissions.length > 0) {
                String permission = permissions[0].toLowerCase(Locale.ROOT);
                if (permission.contains("location")) {
                    skipCheckBox.setVisibility(View.VISIBLE);
                    titleView.setText(TextFormatter.getString(R.string.fine_location_permission_title));
                    bodyView.setText(Html.fromHtml(TextFormatter.getString(R.string.fine_location_permission_body)));
                }
                else if (permissions[0].toLowerCase().contains("calendar")) {
                    titleView.setText(TextFormatter.getString(R.string.calendar_permission_title));
                    bodyView.setText(TextFormatter.getString(R.string.calendar_permission_body));
                }
                else if (permissions[0].toLowerCase().contains("storage")) {
                    // Storage text is set only on API 29 and below; on newer versions the default
                    // texts stay.
                    if (Build.VERSION.SDK_INT <= 29) {
                        titleView.setText(TextFormatter.getString(R.string.write_external_storage_permission_title));
                        bodyView.setText(TextFormatter.getString(R.string.write_external_storage_permission_body));
                    }
                }
            }

            okButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);

            // Both buttons share one listener type and pass this activity; they are told apart by
            // index, 0 for OK and 1 for cancel.
            okButton.setOnClickListener(new ButtonClickListener(this, 0));
            cancelButton.setOnClickListener(new ButtonClickListener(this, 1));
        }
    }

}
