/*
 * Mutable holder for a cached URL with its ETag, stale flag and last-update time, which start as
 * empty strings, false and 0.
 */
package app.model;

public final class CacheRecord {
    public String url = "";
    public boolean stale = false;
    public String etag = "";
    public long lastUpdated = 0L;
}
