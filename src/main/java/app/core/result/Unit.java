/*
 * Single shared value whose toString prints kotlin.Unit.
 */
package app.core.result;

public final class Unit {
    public static final Unit INSTANCE = new Unit();

    public final String toString() {
        return "kotlin.Unit";
    }
}
