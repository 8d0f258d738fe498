/*
 * Queues app events and sends them to the server, keeping the queue in preferences so it outlives
 * the process. Events built by createEvent are added through trackEvent or queue to a synchronized
 * PrefList, which holds at most 32 entries. flushThen waits for the preferences to initialize,
 * then scheduleFlush sends the queue in a background task. In onPostExecute it reschedules the
 * Scheduler and runs the caller's runnable. trackAppEvent hands its data to TimeSource instead of
 * the queue.
 */
package com.appbrain.banner;

import android.os.SystemClock;

import androidx.annotation.AnyThread;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.appbrain.protocol.Messages.EventType;
import com.appbrain.protocol.Messages.SendAppEvent;
import com.appbrain.protocol.Responses.EventResponse;
import com.appbrain.c.AppBrainPrefs;
import com.appbrain.c.BackgroundTask;
import com.appbrain.c.Log2;

import java.util.Collections;
import java.util.List;

public class AppEventSender {
    private static final String TAG = "bo";
    private final TimeSource timeSource = new TimeSource();
    /**
     * Backed by the "SendAppEvents" preference. The synchronized wrapper serializes each call,
     * while flushEvents works on a copy.
     */
    private final List events = Collections.synchronizedList(
            new ProtoPrefs.PrefList("SendAppEvents", SendAppEvent.parser()));

    private AppEventSender() {
    }

    public static TimeSource getTimeSource(AppEventSender sender) {
        return sender.timeSource;
    }

    public static final class SingletonHolder {

        public static AppEventSender getInstance() {
            return instance;
        }

        /**
         * Created when SingletonHolder is first initialized, which the JVM does once, on the first
         * getInstance call.
         */
        private static final AppEventSender instance = new AppEventSender();
    }

    /**
     * Gets an instance of the EventSender, performing initialization of the instance if this has
     * not yet been done.
     */
    @AnyThread
    public static AppEventSender getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * Sends the queued events, removing each event that got a response.
     * @return false if sending an event failed
     */
    @WorkerThread
    private synchronized boolean flushEvents() {
        // Copying first means events added while sending wait for the next flush, and the loop
        // never iterates over a list that is changing.
        SendAppEvent[] queue = (SendAppEvent[]) events.toArray(new SendAppEvent[0]);
        for (SendAppEvent event : queue) {
            EventResponse eventResponse;
            try {
                eventResponse = AdFetcher.getInstance().send(event);
            } catch (Exception e) {
                // Stops at the first exception, leaving this event and the ones after it queued
                // for a retry.
                return false;
            }
            if (eventResponse != null) {
                events.remove(event);
            } else {
                // A null response leaves the event queued, and sending continues with the next
                // event.
                Log2.warning("Empty response saving SendAppEvent");
            }
        }
        return true;
    }

    public static SendAppEvent.Builder createEvent(String adId, EventType type, String trackId, String extra) {
        SendAppEvent.Builder event = SendAppEvent.newBuilder();
        event.setId(adId);
        event.setType(type);
        event.setElapsedTime(SystemClock.elapsedRealtime());
        event.setTimestamp(System.currentTimeMillis());
        event.setPayload(trackId);
        event.setExtra(extra);
        return event;
    }

    public static boolean flushEvents(AppEventSender sender) {
        return sender.flushEvents();
    }

    public static void scheduleFlush(final AppEventSender appEventSender, final long delayMs, final Runnable runnable) {
        new BackgroundTask() {
            @Override
            public final Object doInBackground() {
                return flushEvents(appEventSender);
            }

            @Override
            public final void onPostExecute(Object o) {
                boolean result = (Boolean) o;
                long scheduleMs = delayMs;
                // After a failure, a negative delay or one above 450000 ms (7.5 minutes) is
                // replaced by 450000, so the retry comes no later than that. A successful flush
                // keeps the given delay.
                if (!result && (scheduleMs < 0 || scheduleMs > 450000L)) {
                    // Try again a bit later
                    scheduleMs = 450000L;
                }
                Scheduler.schedule(scheduleMs);
                runnable.run();
            }
        }.execute(new Void[0]);
    }

    public final void queue(SendAppEvent.Builder event) {
        SendAppEvent built = event.build();
        events.add(built);
    }

    @AnyThread
    public final void flushThen(final Runnable runnable) {
        AppBrainPrefs.getInstance().postOnInit(new Runnable() {
            @Override
            public void run() {
                long delayMs = getTimeSource(AppEventSender.this).now();
                scheduleFlush(AppEventSender.this, delayMs, runnable);
            }
        });
    }

    @AnyThread
    public final void trackEvent(String adId, EventType type, String trackId, String extra, boolean isFinal) {
        SendAppEvent.Builder event = createEvent(adId, type, trackId, extra);
        // Only FINAL_CHECK events with isFinal set are marked final.
        if (type == EventType.FINAL_CHECK && isFinal) {
            event.markFinal();
        }
        queue(event);
    }

    @UiThread
    public final void trackAppEvent(String id, String baseUrl, String trackId) {
        timeSource.track(id, baseUrl, trackId);
        Scheduler.schedule(0);
    }

    @UiThread
    public final void trackInvalidUrl(String adId, String url, String trackId) {
        trackEvent(adId, EventType.INVALID_URL, url, trackId, false);
        Scheduler.schedule(0);
    }

    @UiThread
    public final void trackValidUrl(String adId, String url, String trackId) {
        trackEvent(adId, EventType.VALID_URL, url, trackId, false);
        Scheduler.schedule(0);
    }
}
