/*
 * Caches the first-round mediation response per ad type and ad index, both in memory and in the
 * "ab_mediation_cfg" preferences. The constructor reloads the fresh stored entries. fetch answers
 * a fresh hit synchronously and otherwise requests a new response on a background task, sending
 * along the token of any stale entry. The new entry gets an expiry capped by the TTL, and then the
 * whole cache is rewritten to preferences.
 */
package com.appbrain.mediated;

import android.content.SharedPreferences;
import android.util.Base64;

import androidx.annotation.UiThread;

import com.appbrain.AdId;
import com.appbrain.banner.AppBrainState;
import com.appbrain.banner.ServerConnection;
import com.appbrain.net.RequestException;
import com.appbrain.protocol.MediationProtos.MediationRequest;
import com.appbrain.protocol.MediationProtos.MediationResponse;
import com.appbrain.rpc.AdProtos.AdRequest;
import com.appbrain.c.AppBrainPrefs;
import com.appbrain.c.AppContext;
import com.appbrain.c.BackgroundTask;
import com.appbrain.c.Consumer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Caches the first round RPC for mediation.
 */
@UiThread
public class MediationCache {
    private static final String TAG = "g";
    /**
     * Created lazily without synchronization; the class is annotated for UI-thread use.
     */
    private static MediationCache instance;
    private static final long defaultTtl = TimeUnit.DAYS.toMillis(1);
    private static final long shortTtl = TimeUnit.SECONDS.toMillis(30);
    private final ServerConnection settings;
    private final SharedPreferences prefs;
    private final Map cache;

    public static MediationCache getInstance() {
        if (instance == null) {
            instance = new MediationCache();
        }
        return instance;
    }

    public static final class CachedResult {
        private final MediationResponse result;
        private final long expiry;

        private CachedResult(MediationResponse result, long expiry) {
            this.result = result;
            this.expiry = expiry;
        }
    }

    private MediationCache() {
        settings = ServerConnection.getInstance();
        // Mode 0 is Context.MODE_PRIVATE.
        prefs = AppContext.getContext().getSharedPreferences("ab_mediation_cfg", 0);
        cache = loadCache();
    }

    /**
     * Writes the fresh entries of the cache to the preferences.
     */
    private void saveCache() {
        SharedPreferences.Editor edit = prefs.edit();
        // Clearing first and rewriting only fresh entries drops expired ones from storage.
        edit.clear();
        for (Object entryObject : cache.entrySet()) {
            Map.Entry entry = (Map.Entry) entryObject;
            CachedResult cachedAd = (CachedResult) entry.getValue();
            if (isFresh(cachedAd.expiry)) {
                // Stored as expiry, an underscore, then the Base64 response; an expiry of 123456
                // gives "123456_" followed by the encoded bytes.
                edit.putString((String) entry.getKey(),
                        cachedAd.expiry + "_" + Base64.encodeToString(
                                cachedAd.result.toByteArray(), 0));
            }
        }
        AppBrainPrefs.applyEdits(edit);
    }

    // Touches every item of the result.
    private static void warmUp(MediationResponse result) {
        if (result != null) {
            for (int i = 0; i < result.getItemCount(); i++) {
                result.getItem(i);
                result.getItemData(i);
            }
        }
    }

    /**
     * Fetches a cached mediation round 1 result, or fetches a fresh one. Must be called from the UI
     * thread.
     */
    public final void fetch(AdId adId, final AdRequest.AdType adType, final Consumer callback) {
        final AdRequest request = AdapterFactory.createAdRequest(adId, adType);
        // With no request to send, the callback receives null synchronously and nothing is cached.
        if (request == null) {
            callback.accept(null);
            return;
        }

        // For example, an interstitial with ad index 3 uses the key "INTERSTITIAL/3".
        final String key = adType.name() + "/" + adId.getIndex();
        final CachedResult cached = (CachedResult) cache.get(key);
        if (cached != null && isFresh(cached.expiry)) {
            warmUp(cached.result);
            callback.accept(cached.result);
            return;
        }

        // Not found in the cache, so request it in a background thread.
        new BackgroundTask() {
            @Override
            public final Object doInBackground() {
                return fetchResult();
            }

            private MediationResponse fetchResult() {
                try {
                    MediationRequest.Builder requestBuilder =
                            MediationRequest.newBuilder().setAdRequest(request);
                    // A stale entry still supplies its mediation token to the new request.
                    if (cached != null) {
                        requestBuilder.setMediationToken(cached.result.getMediationToken());
                    }
                    MediationRequest fetchRequest = (MediationRequest) requestBuilder.build();
                    return settings.requestMediation(fetchRequest);
                } catch (IOException | RequestException e) {
                    // A failed request gives a null result.
                }
                // Any IO or request failure yields null, which onPostExecute passes on uncached.
                return null;
            }

            @Override
            public final void onPostExecute(Object resultObject) {
                MediationResponse result = (MediationResponse) resultObject;
                warmUp(result);
                if (result != null) {
                    // Calculate how long to store the result
                    long expirationTimeMillis =
                            System.currentTimeMillis() + (long) Math.min(getTtl(),
                                    result.getTtlSeconds() * 1000L);
                    cache.put(key, new CachedResult(result, expirationTimeMillis));
                    saveCache();
                }
                callback.accept(result);
            }
        }.execute(new Void[0]);
    }

    private static boolean isFresh(long expiry) {
        // Fresh if it expires in the future, but not later than one lifetime from now
        long expiresIn = expiry - System.currentTimeMillis();
        // The upper bound rejects entries due more than one TTL ahead; for example, after
        // switching to test mode, an entry due in an hour is treated as stale.
        return expiresIn > 0 && expiresIn < getTtl();
    }

    private static long getTtl() {
        if (AppBrainState.getInstance().isTestMode()) {
            return shortTtl;
        }
        return defaultTtl;
    }

    private Map loadCache() {
        Map result = new HashMap();
        Map all = prefs.getAll();
        for (Object entryObject : all.entrySet()) {
            Map.Entry entry = (Map.Entry) entryObject;
            try {
                // Splits at the first underscore only; a value with no underscore leaves parts[1]
                // missing, and the catch below skips it.
                String[] parts = ((String) entry.getValue()).split("_", 2);
                long expiry = Long.parseLong(parts[0]);
                if (isFresh(expiry)) {
                    MediationResponse response =
                            MediationResponse.parseFrom(Base64.decode(parts[1], 0));
                    result.put((String) entry.getKey(), new CachedResult(response, expiry));
                }
            } catch (Exception e) {
                // Entries that cannot be read are skipped.
                entry.getKey();
            }
        }
        return result;
    }
}
