/*
 * Mutable record with a label, unit, level, sequence number, expiry and timestamp; the strings
 * start empty and the numbers start at 0. Only getters are defined, so values are written through
 * the public fields.
 */
package app.model;

public final class ForecastRecord {
    public String label = "";
    public long sequence = 0L;
    public String unit = "";
    public long expiry = 0L;
    public int level = 0;
    public long timestamp = 0L;

    public final int getLevel() {
        return this.level;
    }

    public final long getExpiry() {
        return this.expiry;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final String getUnit() {
        return this.unit;
    }

    public final long getSequence() {
        return this.sequence;
    }

    public final String getLabel() {
        return this.label;
    }
}
