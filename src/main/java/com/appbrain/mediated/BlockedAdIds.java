package com.appbrain.mediated;

import com.appbrain.AdId;
import com.appbrain.banner.Initializer;

import java.util.HashSet;
import java.util.Set;

/**
 * Implements support for finding blocked ad ids for mediation.
 */
public final class BlockedAdIds {
    private static final BlockedAdIds instance = new BlockedAdIds();
    private long configVersion;
    private final Set blockedIds = new HashSet();

    /**
     * Returns a singleton instance of the BlockedAdIds cache.
     */
    public static BlockedAdIds getInstance() {
        return instance;
    }

    /**
     * Returns true if the ad id is listed in the "medadids" setting. Can be run from any thread.
     */
    public final synchronized boolean isBlocked(AdId id) {
        // A null id is never blocked.
        if (id == null) {
            return false;
        }
        long latestConfigVersion = Initializer.getInstance().getConfigVersion();
        // The blocked set is rebuilt only when the config version changes, so most calls just do a
        // set lookup.
        if (configVersion != latestConfigVersion) {
            configVersion = latestConfigVersion;
            blockedIds.clear();
            String blockedIdsString = Initializer.getInstance().getString("medadids", null);
            if (blockedIdsString != null) {
                // The setting is a space-separated list; entries that AdId.parse cannot read are
                // ignored, and an empty token adds nothing.
                for (String blockedIdString : blockedIdsString.split(" ")) {
                    AdId blockedId = AdId.parse(blockedIdString);
                    if (blockedId != null) {
                        blockedIds.add(blockedId);
                    }
                }
            }
        }
        return blockedIds.contains(id);
    }
}
