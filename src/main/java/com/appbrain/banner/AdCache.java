/*
 * Caches fetched ad lists per ad type, variant and placement, and merges concurrent requests for
 * the same key into one fetch. load first looks for an unexpired CacheEntry. On a miss it queues
 * the consumer under the key, and only the first waiter starts a background fetch through
 * doFetchAd. When the fetch finishes, the result is wrapped in an AdBundle, stored with an expiry
 * in some cases, and notifyPending hands it to every queued consumer. AdBundle is an inner class
 * that reads and writes the shared appPackage field, so successive selectIndex calls avoid
 * repeating the last chosen package.
 */
package com.appbrain.banner;

import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.appbrain.proto.AdProtos;
import com.appbrain.c.BackgroundTask;
import com.appbrain.c.Consumer;
import com.appbrain.util.PackageFilter;
import com.appbrain.util.RandomUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Keeps fetched ad lists for a limited time and shares pending requests
 * for the same key.
 */
@UiThread
public class AdCache {
    private static final String tag = "af";
    private static AdCache instance;
    /**
     * Maps each CacheKey to the consumers waiting on its fetch. A key is present from the first
     * cache miss until notifyPending removes it, which is how load tells that a fetch is already
     * running.
     */
    private final Map pendingRequests = new HashMap();
    /**
     * Maps CacheKey to CacheEntry. Stale entries stay in the map and are ignored on read, because
     * load compares each entry's expiry with the current time.
     */
    private final Map cache = new HashMap();
    /**
     * Package of the ad most recently chosen by AdBundle.selectIndex; the next selection skips
     * that package.
     */
    private String appPackage;

    /**
     * The instance is created lazily on the first call and shared afterwards, so all callers use
     * one cache and one pending map.
     */
    public static AdCache getInstance() {
        if (instance == null) {
            instance = new AdCache();
        }
        return instance;
    }

    /**
     * Only the key fields that are set go into the request: a null type or variant and a null or
     * empty placement are left out. Any exception from the fetch becomes a null result, which load
     * then caches as a short-lived failure.
     */
    @WorkerThread
    private static AdProtos.AdList doFetchAd(final CacheKey cacheKey) {
        AdProtos.AdListRequest.Builder builder = AdProtos.AdListRequest.newBuilder();
        if (CacheKey.getAdType(cacheKey) != null) {
            builder.setAdType(CacheKey.getAdType(cacheKey));
        }
        if (CacheKey.getVariant(cacheKey) != null) {
            builder.setVariant(CacheKey.getVariant(cacheKey));
        }
        if (!TextUtils.isEmpty(CacheKey.getPlacement(cacheKey))) {
            builder.setPlacement(CacheKey.getPlacement(cacheKey));
        }
        try {
            return AdFetcher.getInstance().fetch((AdProtos.AdListRequest) builder.build());
        } catch (Exception e) {
            return null;
        }
    }

    public static AdProtos.AdList fetchAd(final CacheKey cacheKey) {
        return doFetchAd(cacheKey);
    }

    public static String getTag() {
        return tag;
    }

    public static String getAppPackage(AdCache that) {
        return that.appPackage;
    }

    public static Map getCache(AdCache that) {
        return that.cache;
    }

    public static String setAppPackage(AdCache that, String appPackage) {
        return that.appPackage = appPackage;
    }

    /**
     * The waiter list is removed before the consumers run, so a consumer that calls load again for
     * the same key starts a new fetch. Adding to a list that is no longer read would lose that
     * consumer. This needs a list for the key, which load registers before the fetch starts.
     */
    public static void notifyPending(AdCache cache, CacheKey cacheKey, AdBundle result) {
        List<Consumer> consumers = (List<Consumer>) cache.pendingRequests.remove(cacheKey);
        for (Consumer consumer : consumers) {
            consumer.accept(result);
        }
    }

    /**
     * Loads an ad list and calls the consumer when it is ready.
     * Uses a cached one if it is still fresh.
     */
    public final void load(AdProtos.AdType adType, Integer variant,
                                   String placement, final Consumer consumerRef) {

        // Keys use value equality, so calls with equal type, variant and placement share cache
        // entries and pending fetches.
        final CacheKey key = new CacheKey(adType, variant, placement, (byte) 0);
        CacheEntry p = (CacheEntry) this.cache.get(key);
        // Example: an entry stored with a null result at time T expires at T+120000 ms. A load at
        // T+60000 returns the cached null at once, while a load at T+130000 fetches again.
        boolean stillFresh = p != null && CacheEntry.getExpiry(p) > SystemClock.elapsedRealtime();
        if (stillFresh) {
            // A fresh hit calls the consumer synchronously, before load returns; a miss is
            // answered later from the task's post-execute step.
            if (consumerRef != null) {
                consumerRef.accept(CacheEntry.getResult(p));
            }
            return;
        }
        // This is checked before the list is created below, so only the first caller for a key
        // starts a fetch; later callers only add their consumer.
        boolean alreadyPending = pendingRequests.containsKey(key);
        List l = (List) pendingRequests.get(key);
        if (l == null) {
            l = new ArrayList();
            pendingRequests.put(key, l);
        }
        // A null consumer still registers the key, so a fetch starts even though nothing will be
        // notified.
        if (consumerRef != null) {
            l.add(consumerRef);
        }
        if (!alreadyPending) {
            final long now = SystemClock.elapsedRealtime();
            new BackgroundTask() {
                @Override
                public final Object doInBackground() {
                    return AdCache.fetchAd(key);
                }

                @Override
                public final void onPostExecute(Object bundle) {
                    AdProtos.AdList response = (AdProtos.AdList) bundle;
                    AdCache.getTag();
                    // A null response from a failed fetch gives a null bundle, and the consumers
                    // receive null.
                    final AdBundle adBundle = (response == null) ? null : new AdBundle(response, (byte) 0);
                    // An entry is written only when the bundle is null or reports not ready. A
                    // ready bundle goes to the consumers but is not cached.
                    if (adBundle == null || !adBundle.isReady()) {
                        AdCache.getCache(AdCache.this).put(key, new CacheEntry(adBundle, (byte) 0));
                    }
                    // This runs after the cache write, so a consumer that calls load for the same
                    // key from its callback sees the new entry while it is fresh.
                    AdCache.notifyPending(AdCache.this, key, adBundle);
                }
            }.execute(new Void[0]);
        }
    }

    /**
     * Entity to store an ad bundle along with an expiry time.
     */
    public static final class CacheEntry {
        private final AdBundle result;
        private final long expiry;

        private CacheEntry(AdBundle result) {
            this.result = result;
            // A null result expires after 120000 ms (two minutes) and any other result after
            // 420000 ms (seven minutes). Both are measured on elapsedRealtime, which keeps
            // counting during deep sleep.
            long diff = result == null ? 120000L : 420000L;
            this.expiry = SystemClock.elapsedRealtime() + diff;
        }

        public CacheEntry(AdBundle result, byte b) {
            this(result);
        }

        public static AdBundle getResult(CacheEntry cacheEntry) {
            return cacheEntry.result;
        }

        public static long getExpiry(CacheEntry cacheEntry) {
            return cacheEntry.expiry;
        }
    }

    /**
     * Wraps one fetched AdList. As an inner class it shares appPackage with the AdCache that
     * created it.
     */
    public final class AdBundle {
        private final AdProtos.AdList ad;

        private AdBundle(@NonNull AdProtos.AdList ad) {
            this.ad = ad;
        }

        public AdBundle(AdProtos.AdList ad, byte b) {
            this(ad);
        }

        public final Ad getItem(int index) {
            return new Ad(ad, index);
        }

        public final boolean isReady() {
            return ad.isReady();
        }

        public final String getAdId() {
            return ad.getAdId();
        }

        /**
         * Returns the index of a weighted random ad whose package is neither the last selected one
         * nor filtered out, or -1 when none qualifies. It also records the chosen package for the
         * next call.
         */
        public final int selectIndex() {
            ArrayList viableAdIndices = new ArrayList();
            for (int i = 0; i < ad.getAdCount(); i++) {
                String pkg = ad.getPackageName(i);
                if (!pkg.equals(appPackage) && !PackageFilter.isExcluded(pkg)) {
                    viableAdIndices.add(i);
                }
            }
            if (viableAdIndices.isEmpty()) {
                return -1;
            }
            // Example: viable indices 0 and 2 with weights 3 and 1 give a total of 4. A draw of 2
            // gives 2-3 = -1 at index 0, so index 0 is picked. A draw of 3 leaves 0 after index 0
            // and -1 after index 2, so index 2 is picked.
            int totalWeight = 0;
            for (Iterator weightIterator = viableAdIndices.iterator(); weightIterator.hasNext(); ) {
                Integer adIndex = (Integer) weightIterator.next();
                totalWeight += ad.getWeight(adIndex);
            }
            // Weighted random pick among the viable ads
            int luckyWeight = RandomUtil.nextInt(totalWeight);
            // Weights are subtracted in list order until the remainder goes negative, so each ad
            // owns a slice of the draw range as wide as its weight.
            for (Iterator pickIterator = viableAdIndices.iterator(); pickIterator.hasNext(); ) {
                Integer adIndex = (Integer) pickIterator.next();
                luckyWeight -= ad.getWeight(adIndex);
                if (luckyWeight < 0) {
                    // Remembering the chosen package makes the next selectIndex call on any bundle
                    // of this cache skip it.
                    appPackage = ad.getPackageName(adIndex);
                    return adIndex;
                }
            }
            // Reached only if the draw is not below the total weight.
            return -1;
        }

        @Nullable
        public final Ad selectAd() {
            int selectedAdIndex = selectIndex();
            if (selectedAdIndex >= 0) {
                return getItem(selectedAdIndex);
            }
            return null;
        }

        /**
         * Unlike selectIndex, this keeps the last selected package and drops only filtered
         * packages. It returns an empty list when every package is filtered.
         */
        @NonNull
        public final List getAds() {
            ArrayList ads = new ArrayList();
            for (int i = 0; i < ad.getAdCount(); i++) {
                if (!PackageFilter.isExcluded(ad.getPackageName(i))) {
                    ads.add(new Ad(ad, i));
                }
            }
            return ads;
        }

        public final String getAdName() {
            return ad.getAdName();
        }

        public final int getAdCount() {
            return ad.getAdCount();
        }
    }

    public static final class CacheKey {
        private final AdProtos.AdType adType;
        private final Integer variant;
        private final String placement;

        private CacheKey(AdProtos.AdType adType, Integer variant, String placement) {
            this.adType = adType;
            this.variant = variant;
            this.placement = placement;
        }

        public CacheKey(AdProtos.AdType adType, Integer variant, String placement, byte b) {
            this(adType, variant, placement);
        }

        public static AdProtos.AdType getAdType(CacheKey cacheKey) {
            return cacheKey.adType;
        }

        public static Integer getVariant(CacheKey cacheKey) {
            return cacheKey.variant;
        }

        public static String getPlacement(CacheKey cacheKey) {
            return cacheKey.placement;
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            CacheKey that = (CacheKey) o;
            if (adType != that.adType) {
                return false;
            }
            // Null variants match only each other, and non-null ones compare by value, so two
            // Integer objects holding the same number are equal.
            if (variant != null ? !variant.equals(that.variant) : that.variant != null) {
                return false;
            }
            return placement != null ? placement.equals(that.placement) : that.placement == null;
        }

        @Override
        public final int hashCode() {
            // Combines the three fields with the multiplier 31, using 0 for nulls, so keys that
            // are equal give equal hashes.
            int result = adType != null ? adType.hashCode() : 0;
            return (((result * 31) + (variant != null ? variant.hashCode() : 0)) * 31) + (placement != null ? placement.hashCode() : 0);
        }
    }
}
