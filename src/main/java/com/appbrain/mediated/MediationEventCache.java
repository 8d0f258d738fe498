package com.appbrain.mediated;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.appbrain.AdId;
import com.appbrain.banner.ServerClient;
import com.appbrain.proto.MediationProto;
import com.appbrain.request.RequestProto;
import com.appbrain.serialization.InvalidMessageException;
import com.appbrain.serialization.RequestData;
import com.appbrain.server.ServerException;
import com.appbrain.c.AppContext;
import com.appbrain.c.BackgroundTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cache for events. Manages the lifecycle of events to send and sending them.
 */
@AnyThread
public class MediationEventCache {
  private static final String TAG = "i";
  // We don't want to keep too many cached events.
  private static final int MAX_NUM_EVENTS = 256;
  // We don't want to send too many events in a request so send max 32 at
  // a time.
  private static final int MAX_NUM_EVENTS_TO_SEND = 32;

  private final List<CachedEvent> events = new ArrayList<>();
  private final SharedPreferences prefs =
      AppContext.getContext()
          .getSharedPreferences("ab_mediation_evs", Context.MODE_PRIVATE);
  private final ServerClient client = ServerClient.getInstance();
  private boolean sending;
  // Set when a flush is requested while sending; the flush is repeated once
  // the sending is done.
  private boolean resendRequested;

  private static MediationEventCache instance;

  private MediationEventCache() {
  }

  public static synchronized MediationEventCache getInstance() {
    if (instance == null) {
      instance = new MediationEventCache();
      instance.loadEvents();
    }
    return instance;
  }

  /**
   * Record that an event is timed out because it took too long to retrieve an
   * ad.
   */
  public synchronized void markTimedOut(String key, RequestData mediationRequest) {
    CachedEvent cachedEvent = findEvent(key);
    if (cachedEvent == null) {
      return;
    }
    cachedEvent.applyResult(mediationRequest,
        MediationProto.ResultType.TIMEOUT);
    saveEvent(cachedEvent);
  }

  /**
   * Records that we have loaded an ad from the request but not shown it yet.
   */
  public synchronized void markLoaded(String key, RequestData mediationRequest) {
    CachedEvent cachedEvent = findEvent(key);
    if (cachedEvent == null) {
      return;
    }
    // State is set before saving so that the LOADED state is in place, though saveEvent still
    // skips persisting it because only SEND_SOON and SEND_NOW are written.
    cachedEvent.state = EventState.LOADED;
    cachedEvent.applyResult(mediationRequest,
        MediationProto.ResultType.LOADED);
    saveEvent(cachedEvent);
  }

  /**
   * Record that an event is finished due to an error during loading an ad.
   */
  public synchronized void markFinished(String key,
      RequestData mediationRequest, AdapterError adapterError) {
    CachedEvent cachedEvent = findEvent(key);
    if (cachedEvent == null) {
      return;
    }
    cachedEvent.applyResult(mediationRequest, adapterError.getAdapterError());
    saveEvent(cachedEvent);
  }

  /**
   * Creates a new event for an adapter.
   *
   * @return the key for the event.
   */
  public synchronized String createEvent(AdId adId, RequestProto.AdRequest.AdType seed) {
    RequestProto.AdRequest request = AdapterFactory.createAdRequest(adId, seed);
    if (request == null) {
      return null;
    }
    // The list never exceeds MAX_NUM_EVENTS because every add goes through this check; the oldest
    // in-memory event is dropped first, along with its persisted copy.
    if (events.size() == MAX_NUM_EVENTS) {
      // Too many cached events, remove one so that it doesn't grow indefinitely.
      CachedEvent cachedEvent = events.remove(0);
      prefs.edit().remove(cachedEvent.key).apply();
    }
    CachedEvent cachedEvent = CachedEvent.create(request);
    events.add(cachedEvent);
    saveEvent(cachedEvent);
    return cachedEvent.key;
  }

  /**
   * Marks an event as finished.
   */
  public synchronized void markCompleted(String key, RequestData mediationRequest,
      AdapterError adapterError) {
    CachedEvent cachedEvent = findEvent(key);
    if (cachedEvent == null) {
      return;
    }
    cachedEvent.applyResult(mediationRequest, adapterError.getAdapterError());
    // SEND_NOW must be set before saveEvent, which then persists the event and triggers an
    // immediate flush.
    cachedEvent.state = EventState.SEND_NOW;
    saveEvent(cachedEvent);
  }

  /**
   * Marks an event to be sent soon and records its load time.
   */
  public synchronized void markSendSoon(String key) {
    CachedEvent cachedEvent = findEvent(key);
    if (cachedEvent == null) {
      return;
    }
    // Load time is the elapsed time since creation, e.g. created at 1000 and now 1750 gives 750
    // ms; the cast to int wraps if the gap exceeds about 24 days.
    cachedEvent.proto.setLoadTimeMillis((int) (System.currentTimeMillis() - cachedEvent.proto
        .getTimestamp()));
    cachedEvent.state = EventState.SEND_SOON;
    saveEvent(cachedEvent);
  }

  /**
   * Records that the ad of an event was shown.
   */
  public synchronized void markShown(String key, RequestData mediationRequest) {
    CachedEvent cachedEvent = findEvent(key);
    if (cachedEvent == null) {
      return;
    }
    cachedEvent.applyResult(mediationRequest, MediationProto.ResultType.SHOWN);
    saveEvent(cachedEvent);
  }

  /** Marks that an event should be sent now. Does not update its proto data. */
  public synchronized void markSendNow(String key) {
    CachedEvent cachedEvent = findEvent(key);
    if (cachedEvent == null) {
      return;
    }
    cachedEvent.state = EventState.SEND_NOW;
    saveEvent(cachedEvent);
  }

  /** Records the time between the end of the ad retrieval and showing. */
  public synchronized void recordDisplayTime(String key) {
    CachedEvent e = findEvent(key);
    if (e == null) {
      return;
    }
    // Retrieval end is creation time plus load time, so this stays meaningful only after
    // markSendSoon has set the load time; otherwise load time is zero and the delay counts from
    // creation.
    long end = e.proto.getTimestamp() + e.proto.getLoadTimeMillis();
    e.proto.setDisplayDelayMillis((int) (System.currentTimeMillis() - end));
    saveEvent(e);
  }

  /**
   * Records the time in seconds since the end of the ad retrieval and marks
   * the event to be sent now.
   */
  public synchronized void recordViewTime(String key) {
    CachedEvent e = findEvent(key);
    if (e == null) {
      return;
    }
    long end = e.proto.getTimestamp() + e.proto.getLoadTimeMillis();
    // Whole seconds are kept by integer division, e.g. 4999 ms gives 4.
    e.proto.setViewTimeSeconds((int) ((System.currentTimeMillis() - end) / 1000));
    e.state = EventState.SEND_NOW;
    saveEvent(e);
  }

  /**
   * Update the data of an event.
   *
   * @param key the key of the event.
   * @param data the new data for the event.
   */
  public synchronized void updateData(String key, String data) {
    CachedEvent cachedEvent = findEvent(key);
    if (cachedEvent == null) {
      return;
    }
    cachedEvent.proto.setData(data);
    saveEvent(cachedEvent);
  }

  /**
   * Saves an event cached unless it's a transient event.
   *
   * @param event the event to be saved
   */
  private void saveEvent(CachedEvent event) {
    // Only SEND_SOON and SEND_NOW events are persisted; earlier states live in memory only and are
    // lost on process restart.
    if (event.state != EventState.SEND_SOON
        && event.state != EventState.SEND_NOW) {
      return;
    }
    String json = event.toJson();
    if (json != null) {
      SharedPreferences.Editor edit = prefs.edit();
      edit.putString(event.key, json);
      edit.apply();
    }
    // Every SEND_NOW save triggers a flush; if a send is already running, the flush is deferred
    // through resendRequested.
    if (event.state == EventState.SEND_NOW) {
      flushEvents();
    }
  }

  /**
   * Finds the event with the given key or null if it's not found.
   */
  private CachedEvent findEvent(String key) {
    // The scan runs newest first because recently created events are the likeliest lookups.
    for (int i = events.size() - 1; i >= 0; i--) {
      if (events.get(i).key.equals(key)) {
        return events.get(i);
      }
    }
    return null;
  }

  /**
   * Load the events from the cache.
   */
  private synchronized void loadEvents() {
    SharedPreferences.Editor edit = prefs.edit();
    // A value that is not a String would throw a ClassCastException here, since every entry is
    // cast without a check.
    for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
      // We assume that all values in the prefs are cached events.
      CachedEvent cachedEvent =
          CachedEvent.fromJson(entry.getKey(), (String) entry.getValue());
      // Unparseable and stale entries are removed from prefs so they don't pile up across
      // restarts.
      if (cachedEvent == null || cachedEvent.isStale()) {
        edit.remove(entry.getKey());
      } else {
        events.add(cachedEvent);
      }
    }
    // Sorting by timestamp puts the oldest first, so trimming the head of the list keeps the
    // newest MAX_NUM_EVENTS.
    Collections.sort(events);
    if (events.size() > MAX_NUM_EVENTS) {
      // Too many cached events, remove some so that it doesn't grow
      // indefinitely.
      List<CachedEvent> eventsToRemove =
          events.subList(0, events.size() - MAX_NUM_EVENTS);
      for (CachedEvent cachedEvent : eventsToRemove) {
        edit.remove(cachedEvent.key);
      }
      // Clearing the subList view removes these entries from events itself.
      eventsToRemove.clear();
    }
    edit.apply();
    flushEvents();
  }

  /**
   * Sends the events in the cache that are due to be sent.
   */
  private void flushEvents() {
    // Only one send runs at a time; a request made meanwhile is remembered and replayed from
    // removeSentEvents.
    if (sending) {
      resendRequested = true;
      return;
    }
    final List pending = new ArrayList<>();
    for (CachedEvent cachedEvent : events) {
      // SEND_SOON events go out once older than their timeout (1 hour for interstitials, 4 hours
      // otherwise).
      if (cachedEvent.state == EventState.SEND_NOW
          || (cachedEvent.state == EventState.SEND_SOON && cachedEvent
              .getAgeMillis() > cachedEvent.getTimeoutMillis())) {
        // An immutable snapshot is built here, so the background thread never reads the builders
        // that synchronized methods keep mutating.
        pending.add(cachedEvent.toPending());
      }
    }
    if (pending.isEmpty()) {
      return;
    }
    // The flag is cleared only in removeSentEvents, which runs from onResult.
    sending = true;
    new BackgroundTask() {
      @Override
      public Object runInBackground() {
        return sendBatches(client, pending);
      }

      @Override
      public void onResult(Object result) {
        @SuppressWarnings("unchecked")
        Set<String> keys = (Set<String>) result;
        removeSentEvents(keys);
      }
    }.execute(new Void[0]);
  }

  /**
   * Send a list of events in batches.
   *
   * @return the keys of the events that were sent.
   */
  private static Set<String> sendBatches(ServerClient client, List pending) {
    Set<String> sent = new HashSet<>();
    while (pending.size() > 0) {
      MediationProto.EventBatch.Builder b = MediationProto.EventBatch.newBuilder();
      List<String> keys = new ArrayList<>();
      // Events go in batches of at most 32, e.g. 70 pending events are sent as 32, 32 and 6.
      int numToSend = Math.min(pending.size(), MAX_NUM_EVENTS_TO_SEND);
      for (int i = 0; i < numToSend; i++) {
        PendingSend r = (PendingSend) pending.remove(0);
        b.addEvent(r.proto);
        keys.add(r.key);
      }
      try {
        client.sendMediationEvents((MediationProto.EventBatch) b.build());
        // Keys are recorded only for batches that succeed; failed batches stay cached and are
        // retried on a later flush.
        sent.addAll(keys);
      } catch (IOException e) {
        // Couldn't connect to server, try again next time
      } catch (ServerException e) {
        // Not sent, try again next time
      }
    }
    return sent;
  }

  /**
   * Remove the events with the given keys from the cache.
   */
  synchronized private void removeSentEvents(Set<String> keys) {
    // The flag is reset first so that the flushEvents below is not turned back into another
    // deferred request.
    sending = false;
    SharedPreferences.Editor edit = prefs.edit();
    for (String key : keys) {
      edit.remove(key);
    }
    edit.apply();
    for (Iterator<CachedEvent> iter = events.iterator(); iter.hasNext();) {
      CachedEvent r = iter.next();
      // Stale LOADING and LOADED events are also dropped here, but these were never written to
      // prefs.
      if (r.isStale() || keys.contains(r.key)) {
        iter.remove();
      }
    }
    if (resendRequested) {
      resendRequested = false;
      flushEvents();
    }
  }

  /**
   * The ordinal is persisted by toJson and read back by fromJson, so reordering or inserting
   * constants would corrupt stored events.
   */
  public enum EventState {
    LOADING, // never sent
    LOADED, // an ad is loaded but not shown
    SEND_SOON, // sent once its timeout has passed
    SEND_NOW, // sent immediately
  }

  public static final class PendingSend {
    final String key;
    final MediationProto.Event proto;

    public PendingSend(MediationProto.Event e, String key) {
      this.proto = e;
      this.key = key;
    }
  }

  public static final class CachedEvent implements Comparable {
    private static Random random = new Random();
    final String key;
    final MediationProto.Event.Builder proto;
    EventState state = EventState.LOADING;

    private CachedEvent(MediationProto.Event.Builder proto, String key) {
      this.proto = proto;
      this.key = key;
    }

    public long getTimeoutMillis() {
      return TimeUnit.HOURS.toMillis(
          proto.getRequest().getAdType() == RequestProto.AdRequest.AdType.INTERSTITIAL ? 1 : 4);
    }

    public long getAgeMillis() {
      long now = System.currentTimeMillis();
      long age = now - proto.getTimestamp();
      // An event with a future timestamp, such as after a clock change, is clamped to now so that
      // its age is never negative.
      if (age < 0) {
        // Truncate the age of events with future time.
        proto.setTimestamp(now);
        return 0;
      }
      return age;
    }

    public boolean isStale() {
      // LOADING events expire after 1 hour and LOADED ones after 2 days; SEND_SOON and SEND_NOW
      // never become stale.
      return (state == EventState.LOADING && getAgeMillis() > TimeUnit.HOURS
          .toMillis(1))
          || (state == EventState.LOADED && getAgeMillis() > TimeUnit.DAYS
          .toMillis(2));
    }

    @Override
    public int compareTo(@NonNull Object another) {
      CachedEvent r = (CachedEvent) another;
      // The difference is compared by sign instead of being cast to int, which could overflow for
      // large gaps.
      long diff = this.proto.getTimestamp() - r.proto.getTimestamp();
      if (diff < 0) {
        return -1;
      }
      if (diff > 0) {
        return 1;
      }
      return 0;
    }

    /**
     * Renders a cached event to json in a string to be persisted.
     */
    public String toJson() {
      try {
        JSONObject o = new JSONObject();
        o.put("proto", Base64.encodeToString(
            ((MediationProto.Event) proto.build()).toByteArray(), Base64.DEFAULT));
        o.put("state", state.ordinal());
        return o.toString();
      } catch (JSONException e) {
        return null;
      }
    }

    public PendingSend toPending() {
      return new PendingSend((MediationProto.Event) proto.build(), key);
    }

    public void applyResult(RequestData mediationRequest, MediationProto.ResultType result) {
      proto.addResult(MediationProto.Result.newBuilder()
          .setRequestData(mediationRequest)
          .setType(result));
    }

    public static CachedEvent create(RequestProto.AdRequest request) {
      long now = System.currentTimeMillis();
      MediationProto.Event.Builder builder =
          MediationProto.Event.newBuilder().setRequest(request).setTimestamp(now);
      // The key is the creation millis plus a random hex suffix, e.g. 1700000000000_3f2a, which
      // keeps keys unique within one millisecond and lets them be used as pref names.
      String key = now + "_" + Integer.toHexString(random.nextInt());
      return new CachedEvent(builder, key);
    }

    public static CachedEvent fromJson(String key, String json) {
      try {
        JSONObject jsonProto = new JSONObject(json);
        MediationProto.Event.Builder proto =
            (MediationProto.Event.Builder) MediationProto.Event.newBuilder()
                .mergeFrom(
                    Base64.decode(jsonProto.getString("proto"),
                        Base64.DEFAULT));
        CachedEvent event = new CachedEvent(proto, key);
        // An ordinal out of range throws ArrayIndexOutOfBoundsException, which neither catch block
        // below handles.
        event.state = EventState.values()[jsonProto.getInt("state")];
        return event;
      } catch (JSONException e) {
        // json could not be parsed
      } catch (InvalidMessageException e) {
        // proto could not be parsed
      }
      return null;
    }
  }
}
