/*
 * Mutable pair of float values, both 0 until set, read through getFirst and getSecond.
 */
package app.model;

public final class FloatPair {
    public float first;
    public float second;

    public final float getSecond() {
        return this.second;
    }

    public final float getFirst() {
        return this.first;
    }
}
