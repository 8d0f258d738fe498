package com.drabeto.weather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Stands in for the Play services app, which Robolectric lacks: with
 * {@code @Config(shadows = {LocationSupport.Services.class, LocationSupport.Availability.class})}
 * the app's own LocationFetcher gets a fused location client and a settings client that report the
 * device at {@link #latitude}/{@link #longitude}. Permissions stay the app's business: grant them,
 * or answer the app's request with {@link #allow(Activity)}.
 */
public final class LocationSupport {
    /**
     * Mutable so a test can move the device before launching; position() reads both on every call,
     * so a change also reaches later fixes.
     */
    public static double latitude = 51.5072;
    public static double longitude = -0.1276;

    private LocationSupport() {
    }

    /** Play services count as installed. */
    @Implements(GoogleApiAvailability.class)
    public static class Availability {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            // 0 is ConnectionResult.SUCCESS, so the app goes on to ask for the location clients.
            return 0;
        }
    }

    /** The clients of the fused location provider and of the location settings. */
    @Implements(LocationServices.class)
    public static class Services {
        @Implementation
        protected static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
            return client(FusedLocationProviderClient.class);
        }

        @Implementation
        protected static SettingsClient getSettingsClient(Context context) {
            return client(SettingsClient.class);
        }
    }

    /** Answers the activity's last permission request as a user tapping "Allow". */
    public static void allow(Activity activity) {
        // Null if the activity asked for nothing, and the next line then throws.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The grant comes before the callback, so a permission check made inside it already
        // passes.
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        // A new int array is all zeros, which is PERMISSION_GRANTED for each permission.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
    }

    public static Location position() {
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Stamped with the current time on every call, so each fix is new.
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /**
     * Every call succeeds at once: the last location and the updates (on the caller's looper) are
     * the position; the settings check and the other calls give an empty result.
     */
    private static <T> T client(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // The proxy has no object behind it: equals and hashCode go by identity and toString
            // gives the type name. Without this they would get a Task.
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getName();
            }
            if (method.getName().equals("getLastLocation")) {
                return Tasks.forResult(position());
            }
            // Only the overload whose second argument is a LocationCallback; its third is then the
            // looper. One result is posted per request, and nothing is repeated.
            if (method.getName().equals("requestLocationUpdates") && args[1] instanceof LocationCallback) {
                LocationCallback callback = (LocationCallback) args[1];
                new Handler((Looper) args[2]).post(() -> callback.onLocationResult(LocationResult.create(new ArrayList<>(Collections.singletonList(position())))));
            }
            // Every other call, the settings check included, gets an already completed task with a
            // null result.
            return Tasks.forResult(null);
        }));
    }
}
