/*
 * Interface for an object that hands out its value through getValue.
 */
package app.core.result;

public interface Lazy {
    Object getValue();
}
