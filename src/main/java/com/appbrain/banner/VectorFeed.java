/*
 * Caches statistics about installed packages as a timed preference named "pref_vector", passing
 * 3600000 ms to the base class. fetch takes the stored value on the UI thread, then lists
 * installed packages in the background and gives them to buildVector. buildVector feeds each
 * package and its installer name into a PackageStats, then runs one preference and package scan,
 * and hands the resulting FeedVector to the consumer. readValue and writeValue map a FeedVector to
 * separate preference keys, with -1 counts or a shorter flags array standing for missing keys.
 */
package com.appbrain.banner;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.annotation.AnyThread;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.appbrain.c.AppContext;
import com.appbrain.c.BackgroundTask;
import com.appbrain.c.Consumer;
import com.appbrain.c.Log2;
import com.appbrain.util.PackageUtils;
import com.appbrain.c.PrefCaches;
import com.appbrain.util.PrefStore;
import com.appbrain.util.StringHash;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Preference holding statistics about the installed packages.
 */
public final class VectorFeed extends PrefCaches.TimedPref {
  private static final VectorFeed INSTANCE = new VectorFeed();

  /**
   * Accumulator filled by buildVector: addPackage is called per package, then scanPrefs once.
   * count, newerCount and recentCount only cover packages whose installer is in KNOWN_STORES.
   * visibleFlags[0] counts name-hash matches for every package, and visibleFlags[1] holds the
   * scanPrefs bit word.
   */
  public static final class PackageStats {
    private int count;
    private int recentCount;
    private int newerCount;
    private final List packages = new ArrayList<>();
    private int[] visibleFlags = new int[2];

    /**
     * Starts at the offset passed in and later only moves to earlier qualifying install times.
     */
    private long firstInstallCutoff;

    private final long monthAgo;
    private final long weekAgo;

    private static final Set KNOWN_STORES =
        new HashSet<>(Arrays.asList("com.android.vending",
            "com.google.android.feedback"
        ));

    public PackageStats(long firstInstallOffset) {
      firstInstallCutoff = firstInstallOffset;
      // Both windows are fixed when the object is created: 30 and 7 days before now, in
      // milliseconds.
      monthAgo = System.currentTimeMillis() - 1000L * 60 * 60 * 24 * 30;
      weekAgo = System.currentTimeMillis() - 1000L * 60 * 60 * 24 * 7;
    }

    /**
     * Builds a bit word: 1 if the named preference file has any entry, and 2 and 4 for the two
     * package checks. A non-empty file with only the second package present gives 1 | 4 = 5.
     */
    public final void scanPrefs() {
      SharedPreferences defaultPrefs =
          AppContext.getContext().getSharedPreferences(
              EncodedStrings.decode(EncodedStrings.PREFS_NAME),
              Context.MODE_PRIVATE);
      // Flag whether these preferences hold any values.
      int flags = defaultPrefs.getAll().size() > 0 ? 1 : 0;
      boolean hasFirstPackage = AdUtils.hasPackage(EncodedStrings.decode(EncodedStrings.PACKAGE_ONE));
      if (hasFirstPackage) {
        flags |= 2;
      }
      boolean hasSecondPackage = AdUtils.hasPackage(EncodedStrings.decode(EncodedStrings.PACKAGE_TWO));
      if (hasSecondPackage) {
        flags |= 4;
      }
      visibleFlags[1] = flags;
    }

    /**
     * Each store-installed package adds 1 to count. One installed within 30 days also adds to
     * newerCount, and within 7 days to recentCount, so recentCount <= newerCount <= count.
     */
    public final void addPackage(PackageInfo p, String installingPackage) {
      if (KNOWN_STORES.contains(installingPackage)) {
        count++;
        long installDate = p.firstInstallTime;
        packages.add(p);
        if (installDate > monthAgo) {
          newerCount++;
          if (installDate > weekAgo) {
            recentCount++;
          }
        }
        // Only install times after 2008-01-01 are considered.
        if (installDate > 1199145600000L  // 2008-01-01.
            && (installDate < firstInstallCutoff || firstInstallCutoff <= 1199145600000L)) {
          // Only non-system apps lower the cutoff, and a missing applicationInfo counts as system.
          // A cutoff at or below the fixed lower bound, such as 0 from an empty preference, takes
          // the first qualifying time; after that only earlier times replace it.
          boolean isSystemApp = p.applicationInfo == null
              || (p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
          if (!isSystemApp) {
            firstInstallCutoff = installDate;
          }
        }
      }

      // Count packages whose name hash is in the known set.
      int checksum = (int) StringHash.hash(p.packageName);
      if (PackageHashes.KNOWN.contains(checksum)) {
        visibleFlags[0]++;
      }
    }

    public static long getFirstInstallCutoff(VectorFeed.PackageStats instance) {
      return instance.firstInstallCutoff;
    }

    public static int getCount(VectorFeed.PackageStats instance) {
      return instance.count;
    }

    public static int getRecentCount(VectorFeed.PackageStats instance) {
      return instance.recentCount;
    }

    public static int getNewerCount(VectorFeed.PackageStats instance) {
      return instance.newerCount;
    }

    public static int[] getVisibleFlags(VectorFeed.PackageStats instance) {
      return instance.visibleFlags;
    }
  }

  /**
   * Snapshot built by buildVector or readValue. countA is the store-installed total, countB the
   * 7-day count and countC the 30-day count. getFlags returns the stored array itself.
   */
  public static final class FeedVector {
    private final long firstInstallOffset;

    private final int countA;
    private final int countB;
    private final int countC;
    private final int[] flags;

    private FeedVector(long firstInstallOffset, int countA, int countB, int countC,
        int[] flags) {
      this.firstInstallOffset = firstInstallOffset;
      this.countA = countA;
      this.countB = countB;
      this.countC = countC;
      this.flags = flags;
    }

    public final long getFirstInstallOffset() {
      return firstInstallOffset;
    }

    public final int getCountA() {
      return countA;
    }

    public final int getCountB() {
      return countB;
    }

    public final int getCountC() {
      return countC;
    }

    public final int[] getFlags() {
      return flags;
    }

    public static long getFirstInstallOffset(VectorFeed.FeedVector instance) {
      return instance.firstInstallOffset;
    }

    public static int getCountA(VectorFeed.FeedVector instance) {
      return instance.countA;
    }

    public static int getCountB(VectorFeed.FeedVector instance) {
      return instance.countB;
    }

    public static int getCountC(VectorFeed.FeedVector instance) {
      return instance.countC;
    }

    public static int[] getFlags(VectorFeed.FeedVector instance) {
      return instance.flags;
    }
  }

  /**
   * Builds a vector with the current state of installed applications.
   *
   * @param oldVector the old vector; its first install time is the starting point, and it is
   *                  returned unchanged if reading the packages fails repeatedly.
   * @param packages  package state to compute the vector from
   */
  @WorkerThread
  public static FeedVector buildVector(FeedVector oldVector, List packages) {
    // Starts from the old offset, so the earliest install time found carries over between
    // rebuilds.
    PackageStats stats = new PackageStats(oldVector.getFirstInstallOffset());
    PackageManager pm = PackageUtils.getPackageManager();
    // Two failing packages are skipped. The third failure reports the error and returns oldVector,
    // discarding the partial stats.
    int retriesLeft = 3;
    for (PackageInfo p : (List<PackageInfo>) packages) {
      try {
        stats.addPackage(p, pm.getInstallerPackageName(p.packageName));
      } catch (Throwable t) {
        if (--retriesLeft == 0) {
          Log2.reportError("vectorfeed", t);
          // Give up and keep the old vector.
          return oldVector;
        }
      }
    }
    // Reached only when the loop finishes without giving up.
    stats.scanPrefs();

    // Passes count, recentCount and newerCount in that order, matching the keys pref_ac, pref_ac7
    // and pref_ac30 in writeValue.
    return new FeedVector(
        PackageStats.getFirstInstallCutoff(stats),
        PackageStats.getCount(stats),
        PackageStats.getRecentCount(stats),
        PackageStats.getNewerCount(stats),
        PackageStats.getVisibleFlags(stats));
  }

  /**
   * Returns the shared instance.
   */
  public static VectorFeed ensureLoaded() {
    return INSTANCE;
  }

  private VectorFeed() {
    super("pref_vector", 60L * 60 * 1000);
  }

  @Override
  @AnyThread
  public final Object readValue(PrefStore prefs) {
    // Missing keys give an offset of 0 and counts of -1.
    long firstInstallOffset = prefs.getLong("pref_ola", 0L);
    int countA = prefs.getInt("pref_ac", -1);
    int countB = prefs.getInt("pref_ac7", -1);
    int countC = prefs.getInt("pref_ac30", -1);
    int flags0 = prefs.getInt("pref_f", -1);
    int[] flags;
    // pref_f2 is read only when pref_f is non-negative, so flags has length 0, 1 or 2, mirroring
    // what writeValue stores.
    if (flags0 >= 0) {
      int flags1 = prefs.getInt("pref_f2", -1);
      if (flags1 >= 0) {
        flags = new int[]{flags0, flags1};
      } else {
        flags = new int[]{flags0};
      }
    } else {
      flags = new int[]{};
    }
    return new FeedVector(
        firstInstallOffset, countA, countB, countC, flags);
  }

  @Override
  @AnyThread
  public final void writeValue(SharedPreferences.Editor editor, Object value) {
    FeedVector vector = (FeedVector) value;
    editor.putLong("pref_ola",
        FeedVector.getFirstInstallOffset(vector));
    editor.putInt("pref_ac",
        FeedVector.getCountA(vector));
    editor.putInt("pref_ac7",
        FeedVector.getCountB(vector));
    editor.putInt("pref_ac30",
        FeedVector.getCountC(vector));
    // Flag keys are written only for the entries present; keys already stored are not removed
    // here.
    if (FeedVector.getFlags(vector).length > 0) {
      editor.putInt("pref_f",
          FeedVector.getFlags(vector)[0]);
    }
    if (FeedVector.getFlags(vector).length > 1) {
      editor.putInt("pref_f2",
          FeedVector.getFlags(vector)[1]);
    }
  }

  @Override
  @UiThread
  public final void fetch(final Consumer consumer) {
    // Taken on the UI thread before going to the background, so buildVector starts from the
    // previously stored offset. consumer.accept is then called from inside the async runnable.
    final FeedVector vector = (FeedVector) getValue();
    BackgroundTask.runAsync(new Runnable() {
      @Override
      public void run() {
        final List packages = PackageUtils.getInstalledPackages();
        consumer.accept(buildVector(vector, packages));
      }
    });
  }
}
