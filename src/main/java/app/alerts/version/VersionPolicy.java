package app.alerts.version;

import android.content.Context;

/**
 * The version queries a module selection asks of: the installed and the published version of a
 * package, 0 when there is none.
 */
public interface VersionPolicy {
    /**
     * Returns 0 when the package is not installed.
     */
    int getLocalVersion(Context context, String packageName);

    /**
     * Same 0 rule as getLocalVersion, for the published version.
     */
    int getRemoteVersion(Context context, String packageName, boolean includePrerease);
}
