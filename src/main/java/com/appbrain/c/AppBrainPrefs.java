package com.appbrain.c;

import android.content.SharedPreferences;
import android.os.Looper;

import androidx.annotation.AnyThread;
import androidx.annotation.WorkerThread;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Contains references to all the shared preferences used by AppBrain, so they
 * can all be loaded early.
 */
public final class AppBrainPrefs {

  /**
   * Represents how far along the initialization of prefs and settings is.
   */
  public enum InitState {
    /** Prefs have not yet been loaded. */
    UNINITIALIZED,
    /**
     * Prefs are being loaded by the init method. The prefs object may be null
     * or non-null during this state.
     */
    INITIALIZING,
    /**
     * Prefs have been loaded and are ready to use. The prefs object is
     * non-null during this state.
     */
    INITIALIZED
  }

  private final class LazyPrefs {
    private final CountDownLatch latch = new CountDownLatch(1);
    private final String prefsName;
    private volatile PrefsReader prefs;

    private LazyPrefs(String name) {
      prefsName = name;
    }

    /** Returns the SharedPreferences object, may be null. */
    @AnyThread
    private PrefsReader getPrefs() {
      PrefsReader p = prefs;
      // Only waits while loading is in progress; before init starts or after it ends this returns
      // at once, possibly null before init.
      if (p == null && state == InitState.INITIALIZING) {
        awaitLatch();
        p = prefs;
      }
      return p;
    }

    /** Opens the prefs and releases threads waiting for them. */
    private void loadPrefs() {
      prefs = PrefsReader.open(prefsName, AppContext.getContext());
      latch.countDown();
    }

    private void awaitLatch() {
      try {
        // Waits at most one minute, then turns the timeout into a RuntimeException rather than
        // blocking forever.
        if (!latch.await(1, TimeUnit.MINUTES)) {
          throw new InterruptedException();
        }
      } catch (InterruptedException e) {
        throw new RuntimeException("Timeout waiting for SharedPreferences to initialize.");
      }
    }
  }

  private final class RunnableQueue {
    private final List<Runnable> items = new ArrayList<>();

    /**
     * Extracts all stored runnables.
     *
     * @return all items.
     */
    private synchronized List<Runnable> takeAll() {
      List<Runnable> ret = new ArrayList<>(items);
      items.clear();
      return ret;
    }

    /**
     * Adds given runnable to queue and returns {@code true} when it was
     * added.
     *
     * Once initialization has completed, this will always be {@code false}
     * and caller must run the runnable itself.
     *
     * @param runnable item to add.
     * @return {@code true} if added to queue, {@code false} otherwise.
     */
    private synchronized boolean addItem(Runnable runnable) {
      // Checking state under the queue lock means a runnable is either queued before takeAll
      // drains it or refused and run by the caller.
      if (state == InitState.INITIALIZED) {
        return false;
      } else {
        items.add(runnable);
        return true;
      }
    }
  }

  /**
   * Stores various states of initialization progress.
   */
  private volatile InitState state = InitState.UNINITIALIZED;

  private static final AppBrainPrefs INSTANCE = new AppBrainPrefs();

  /** Sdk shared preferences. */
  private final LazyPrefs syncPrefs;
  /** Internal pref. */
  private final LazyPrefs intPrefs;
  /** External pref. */
  private final LazyPrefs extPrefs;

  /** Runnables run on the UI thread after init. */
  private final RunnableQueue initListeners = new RunnableQueue();
  /** Runnables run on the loading thread after init. */
  private final RunnableQueue readyListeners = new RunnableQueue();
  private final AtomicReference<Object> pendingRef = new AtomicReference<>();

  private AppBrainPrefs() {
    syncPrefs = new LazyPrefs("ab_sdk_pref");
    intPrefs = new LazyPrefs("ab_pref_int");
    extPrefs = new LazyPrefs("ab_pref_ext");
  }

  private void checkInitialized() {
    AbLog.checkState(state != InitState.UNINITIALIZED, "AppBrainPrefs init not called");
  }

  public void init() {
    // init may run only once; a second call fails this check.
    AbLog.checkState(state == InitState.UNINITIALIZED, "multi-call to AppBrainPrefs.init()?");
    state = InitState.INITIALIZING;

    // Loads the prefs on a background thread, then runs the init listeners on
    // the UI thread and the ready listeners on the background thread.
    BackgroundTask.execute(
        new Runnable() {
          @WorkerThread
          @Override
          public void run() {
            // The sdk prefs are loaded first because settings, including the handler choice below,
            // are read from them.
            syncPrefs.loadPrefs();
            // Settings are read from the sdk prefs.
            SdkSettings.load(syncPrefs.prefs, AppContext.getContext().getPackageName());

            if (SdkSettings.getInt(SdkSettings.Key.ASYNC_HANDLER) == 1) {
              ContextUtils.mainHandler =
                  DeviceInfo.getInstance().createHandler(Looper.getMainLooper());
            }

            // Load the other Prefs.
            intPrefs.loadPrefs();
            extPrefs.loadPrefs();
            // Set only after all three prefs are loaded, so INITIALIZED guarantees non-null prefs.
            state = InitState.INITIALIZED;

            // Run on UI thread everything that wants to execute on init.
            ContextUtils.postToMainThread(new Runnable() {
              @Override
              public void run() {
                // Listeners added after state became INITIALIZED are refused by addItem, so none
                // is lost between this drain and the state change.
                for (Runnable lr : initListeners.takeAll()) {
                  lr.run();
                }
              }
            });
            // Run the ready listeners on this thread.
            for (Runnable lr : readyListeners.takeAll()) {
              lr.run();
            }
          }
        });
  }

  /**
   * Runs given runnable when the prefs are ready. If they are already
   * initialized, the runnable is run right away, or on a background thread
   * when called from the UI thread.
   *
   * @param runnable job to perform when ready.
   */
  public void runWhenReady(Runnable runnable) {
    checkInitialized();
    if (!readyListeners.addItem(runnable)) {
      // Move to background thread if in UI thread, else run here.
      if (ContextUtils.isMainThread()) {
        BackgroundTask.execute(runnable);
      } else {
        runnable.run();
      }
    }
  }

  /**
   * Runs given command on the UI thread once init has completed, or right
   * away if it already has.
   *
   * The given jobs should be inexpensive and NOT use network.
   *
   * @param runnable job to do.
   */
  public void runOnInit(Runnable runnable) {
    checkInitialized();
    if (!initListeners.addItem(runnable)) {
      // If sdk is already initialized, just execute listener.
      runnable.run();
    }
  }

  /**
   * Runs given command on init fires (state returns {@code INITIALIZED}) or in
   * the UI thread when it has fired.
   *
   * Given {@code runable} will always be called on the UI thread.
   *
   * The given jobs should be inexpensive and NOT use network.
   *
   * @param runnable job to do.
   */
  public void postOnInit(Runnable runnable) {
    checkInitialized();
    // If sdk is not yet loaded put in wait list to run when loaded.
    if (!initListeners.addItem(runnable)) {
      // If sdk is already initialized, run it on the UI thread.
      ContextUtils.runOnMainThread(runnable);
    }
  }

  /**
   * Returns the sdk prefs. It may block while the prefs are being loaded.
   */
  @AnyThread
  public PrefsReader getSyncPrefs() {
    return syncPrefs.getPrefs();
  }

  /**
   * Returns the internal prefs. Although possible, this should be avoided from
   * the main thread as it can block. It doesn't block after initialization
   * though.
   */
  @AnyThread
  public PrefsReader getIntPrefs() {
    return intPrefs.getPrefs();
  }

  /**
   * Returns the external prefs. Although possible, this should be avoided from
   * the main thread as it can block. It doesn't block after initialization
   * though.
   */
  @AnyThread
  public PrefsReader getExtPrefs() {
    return extPrefs.getPrefs();
  }

  public static AppBrainPrefs getInstance() {
    return INSTANCE;
  }

  public void awaitInit() {
    checkInitialized();
    // Wait for the last prefs to be loaded.
    while (state != InitState.INITIALIZED) {
      // Extended prefs load last, so their latch opening means loading is done; the loop covers
      // the gap before the state is set.
      extPrefs.awaitLatch();
    }
  }

  /**
   * Writes a given preferences editor. If called on the UI Thread, apply will
   * be called, otherwise commit.
   */
  public static void applyEdits(SharedPreferences.Editor editor) {
    // apply avoids blocking the UI thread, while commit writes synchronously off it.
    if (ContextUtils.isMainThread()) {
      editor.apply();
    } else {
      editor.commit();
    }
  }
}
