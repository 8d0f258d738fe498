package com.appbrain.banner;

import android.content.Context;
import android.content.SharedPreferences;

import com.appbrain.message.ProtoMessage;
import com.appbrain.proto.ping.CountRecord;
import com.appbrain.proto.ping.Event;
import com.appbrain.proto.ping.EventType;
import com.appbrain.proto.ping.PingRequest;
import com.appbrain.proto.ping.PingResponse;
import com.appbrain.c.AppBrainPrefs;
import com.appbrain.c.AppContext;
import com.appbrain.c.Worker;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Queues events and schedules them to be sent regularly. Sending is only started if the data has
 * already been saved.
 */
public final class PingScheduler {
  /**
   * Every read and rewrite of the stored ping runs as a task posted to this worker, so the tasks
   * below never interleave their load-modify-save steps with each other.
   */
  private final Worker worker = new Worker();
  /**
   * Deadline currently armed on the worker. Long.MAX_VALUE means nothing is armed. scheduleNext
   * only re-arms when the stored deadline is earlier than this one.
   */
  private long deadline = Long.MAX_VALUE;
  /**
   * Delay before resending after a failed fetch. It grows by 10% per failure up to one day and is
   * reset to one minute after a successful fetch.
   */
  private long retryDelay = 60000L;

  /**
   * Remaining allowance per event type id. Types absent from the map are unlimited. It lives only
   * in memory, so the allowance starts over with each new instance.
   */
  private Map pendingCounts = new HashMap<>();

  private PingScheduler() {
    // Only one package manager failure event gets recorded.
    pendingCounts.put(EventType.PACKAGE_MANAGER_FAILURE.getId(), 1);
  }

  private final Runnable scheduleRunnable = new Runnable() {
    @Override
    public final void run() {
      scheduleNext();
    }
  };
  private final Runnable deadlineRunnable = new Runnable() {
    @Override
    public final void run() {
      onDeadline();
    }
  };
  private static PingScheduler instance;

  /**
   * Lazily created. Synchronized so concurrent first calls share one instance.
   */
  public static synchronized PingScheduler getInstance() {
    if (instance == null) {
      instance = new PingScheduler();
    }
    return instance;
  }

  /**
   * Schedules sending of the stored ping at its saved deadline.
   */
  public final void scheduleCheck() {
    // Re-arms the timer from the persisted deadline, so a deadline stored by an earlier instance
    // still gets acted on.
    worker.post(scheduleRunnable);
  }

  /**
   * Causes the stored ping to be submitted soon.
   */
  public final void requestPing() {
    worker.post(new Runnable() {
      @Override
      public void run() {
        // Starts from the stored ping, so the flag is merged with any queued events and counts
        // instead of replacing them.
        PingRequest.Builder builder = newPingBuilder();
        builder.setUpdateRequested(true);
        save((PingRequest) builder.build());
        scheduleAfter(PingScheduler.this, 10000L);
      }
    });
  }

  /**
   * Creates an event of the given type stamped with the current time.
   */
  public static Event.Builder newEvent(EventType type) {
    Event.Builder builder = Event.newBuilder();
    builder.setType(type.getId());
    builder.setTime(System.currentTimeMillis());
    return builder;
  }

  /**
   * Records the given event and adds it to the current stored ping to be sent soon.
   */
  public final void trackAndSchedule(final Event event, final long delay) {
    worker.post(new Runnable() {
      @Override
      public void run() {
        // Events without a type skip the limit entirely.
        if (event.hasType()) {
          // Limit how many events of this type get recorded.
          Integer pendingCount = (Integer) getPendingCounts(PingScheduler.this).get(event.getType());
          if (pendingCount != null) {
            // Allowance used up: the event is dropped, not queued.
            if (pendingCount.intValue() <= 0) {
              return;
            }
            getPendingCounts(PingScheduler.this).put(
                event.getType(), Integer.valueOf(pendingCount.intValue() - 1));
          }
        }
        // Load, append and save must stay together on the worker, or concurrent appends could
        // overwrite each other.
        PingRequest.Builder builder = newPingBuilder();
        builder.addEvent(event);
        save((PingRequest) builder.build());
        scheduleAfter(PingScheduler.this, delay);
      }
    });
  }

  /**
   * Records a count for a given message and ensures all the counts are sent soon.
   */
  public final void recordCount(final String message, final int count) {
    worker.post(new Runnable() {
      @Override
      public void run() {
        CountRecord.Builder recordBuilder = CountRecord.newBuilder();
        recordBuilder.setName(message);
        recordBuilder.setCount(count);
        PingRequest.Builder pingBuilder = newPingBuilder();
        pingBuilder.addCount(recordBuilder);
        save((PingRequest) pingBuilder.build());
        scheduleAfter(PingScheduler.this, 10000L);
      }
    });
  }

  /**
   * Records the event; it is sent within a minute if first is set, otherwise within a day.
   */
  public final void reportImpression(Event.Builder builder,
      boolean first) {
    // 60000 ms is one minute and 86400000 ms is one day.
    long delay = first ? 60000L : 86400000L;
    trackAndSchedule((Event) builder.build(), delay);
  }

  private void scheduleNext() {
    // If the stored deadline is not earlier than the armed one, the armed timer already fires in
    // time.
    long deadline = getDeadline();
    if (deadline >= this.deadline) {
      return;
    }
    this.deadline = deadline;
    // Wait at least one second.
    long delay = Math.max(1000L, deadline - System.currentTimeMillis());
    worker.postDelayed(deadlineRunnable, delay);
  }

  private void onDeadline() {
    // Cleared before sending, so any scheduleAfter during or after the fetch can store a fresh
    // deadline.
    storeDeadline(Long.MAX_VALUE);
    deadline = Long.MAX_VALUE;
    // The file is removed before sending; null means there was nothing stored or it could not be
    // parsed.
    PingRequest ping = loadAndDeletePing();
    if (ping == null) {
      return;
    }
    // Get the new experiment configuration and event response.
    PingResponse response = null;
    try {
      response = ConfigFetcher.getInstance().fetchUpdate(ping);
    } catch (Exception e) {
      // Handled like a missing response.
    }
    if (response == null) {
      // For now just put it back.
      savePing(ping);
      // Uses the current delay; only the next failure sees the increased one.
      scheduleAfter(retryDelay);
      // Continuously ramp up the retry delay until it's 1 day.
      retryDelay = Math.min((long) (retryDelay * 1.1), 86400000L);
      return;
    }

    // Reset the retry delay and apply the received config.
    retryDelay = 60000L;
    try {
      // Config errors are only printed, so the update-request callback below still runs.
      ConfigHolder.Holder.get().updateConfig(response.getConfig());
    } catch (Throwable t) {
      t.printStackTrace();
    }

    if (ping.isUpdateRequested()) {
      ConfigHolder.Holder.get();
      ConfigHolder.onUpdateRequested();
    }
  }

  private void scheduleAfter(long delay) {
    // Only ever moves the deadline earlier; a longer delay never postpones a send that is already
    // pending.
    long newDeadline = System.currentTimeMillis() + delay;
    if (newDeadline < getDeadline()) {
      storeDeadline(newDeadline);
      scheduleNext();
    }
  }

  /**
   * Stores the deadline in the preferences.
   */
  private static void storeDeadline(long deadline) {
    ConfigHolder.Holder.get();
    SharedPreferences.Editor editor = AppBrainPrefs.getInstance().getSyncPrefs().edit();
    editor.putLong("update_ping_deadline", deadline);
    AppBrainPrefs.applyEdits(editor);
  }

  private static long getDeadline() {
    ConfigHolder.Holder.get();
    return AppBrainPrefs.getInstance().getSyncPrefs()
        .getLong("update_ping_deadline", Long.MAX_VALUE);
  }

  /**
   * Replaces the whole file. Any failure is swallowed and the ping is dropped.
   */
  private static void savePing(PingRequest ping) {
    try {
      OutputStream out = AppContext.getContext()
          .openFileOutput("com.appbrain.ping", Context.MODE_PRIVATE);
      try {
        ping.writeTo(out);
      } finally {
        out.close();
      }
    } catch (Exception e) {
      // The ping is lost.
    }
  }

  /**
   * A missing, unreadable or unparseable file yields null, which callers treat as no stored ping.
   */
  private static PingRequest loadPing() {
    try {
      InputStream is = AppContext.getContext().openFileInput("com.appbrain.ping");
      try {
        return PingRequest.parseFrom(is);
      } finally {
        is.close();
      }
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * The file is deleted even when parsing failed, so a corrupt file cannot block later pings.
   */
  private static PingRequest loadAndDeletePing() {
    PingRequest ret = loadPing();
    try {
      AppContext.getContext().deleteFile("com.appbrain.ping");
    } catch (Exception e) {
      // Ignore.
    }
    return ret;
  }

  /**
   * Returns a builder for the stored ping, or a new one if none is stored.
   */
  public static PingRequest.Builder newPingBuilder() {
    ProtoMessage stored = loadPing();
    if (stored == null) {
      return PingRequest.newBuilder();
    }
    return (PingRequest.Builder) stored.toBuilder();
  }

  /**
   * Accessors used by the anonymous tasks above.
   */
  public static Map getPendingCounts(PingScheduler scheduler) {
    return scheduler.pendingCounts;
  }

  public static void scheduleAfter(PingScheduler scheduler, long delay) {
    scheduler.scheduleAfter(delay);
  }

  public static void save(PingRequest ping) {
    savePing(ping);
  }
}
