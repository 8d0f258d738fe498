/*
 * Static helpers that create three Android notification channels (a default one, a high-importance
 * alert one and a permission one), set their descriptions and behaviour, and create
 * Notification.Builder instances bound to them. Each builder factory hard-codes the same channel
 * id as its matching create…Channel method, so if an id changes, both places must change together.
 * The tweak methods only have an effect if they are called before the channel is registered with
 * NotificationManager, because Android ignores most later changes an app makes to an existing
 * channel.
 */
package app.alerts;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.IntentFilter;

import com.drabeto.weather.controller.AppRef;

public abstract class NotificationHelper3
{
	public static void init(){}
	public static NotificationChannel createDefaultChannel(){return new NotificationChannel("devex_weather_free","Interactive Saudi Arabia Weather Notification", NotificationManager.IMPORTANCE_DEFAULT);}
	public static void setDefaultDescription(NotificationChannel mChannel){mChannel.setDescription("Interactive Saudi Arabia weather notification channel.");}
	/**
	 * Passes RECEIVER_EXPORTED, so broadcasts sent by other apps that match the filter can reach
	 * the receiver. Android 14 requires an explicit exported flag here when the app targets it.
	 */
	public static void registerReceiver(AppRef app, ActionReceiver appRef, IntentFilter mIntentFilter){app.registerReceiver(appRef, mIntentFilter, Context.RECEIVER_EXPORTED);}
	public static Notification.Builder createMainBuilder(Context context){return new Notification.Builder(context, "devex_weather_free");}
	/**
	 * IMPORTANCE_HIGH lets alert notifications appear as heads-up popups, unlike the other two
	 * channels, which use default importance.
	 */
	public static NotificationChannel createAlertChannel(){return new NotificationChannel("devex_weather_free_alert","Interactive Saudi Arabia Weather Notification Alert", NotificationManager.IMPORTANCE_HIGH);}
	public static void enableAlertBadge(NotificationChannel mChannelAlert){mChannelAlert.setShowBadge(true);}
	public static Notification.Builder createAlertBuilder(Context context){return new Notification.Builder(context, "devex_weather_free_alert");}
	public static NotificationChannel createPermissionChannel(){return new NotificationChannel("devex_weather_free_permission","Interactive Saudi Arabia Weather Permission Notification", NotificationManager.IMPORTANCE_DEFAULT);}
	public static void setAlertDescription(NotificationChannel mChannelAlert){mChannelAlert.setDescription("Interactive Saudi Arabia Weather notification alert channel.");}
	public static void enableVibration(NotificationChannel mChannelAlert){mChannelAlert.enableVibration(true);}
	/**
	 * A null sound URI with null audio attributes makes the channel silent.
	 */
	public static void disableSound(NotificationChannel mChannelAlert){mChannelAlert.setSound(null, null);}
	public static void disableVibration(NotificationChannel mChannelAlert){mChannelAlert.enableVibration(false);}
	public static void disableLights(NotificationChannel mChannelAlert){mChannelAlert.enableLights(false);}
	public static void disableBadge(NotificationChannel mChannelAlert){mChannelAlert.setShowBadge(false);}
	public static void setPermissionDescription(NotificationChannel mChannelPermission){mChannelPermission.setDescription("Interactive Saudi Arabia weather permission notification channel.");}
	/**
	 * Uses the permission channel id, so createPermissionChannel must have been registered for
	 * this builder's notifications to show on Android 8 and later.
	 */
	public static Notification.Builder createPermissionBuilder(AppRef context) {return new Notification.Builder(context, "devex_weather_free_permission");}
}
