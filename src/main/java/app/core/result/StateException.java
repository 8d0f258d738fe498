/*
 * Unchecked exception type with no fields and no extra constructors.
 */
package app.core.result;

public final class StateException extends RuntimeException {
}
