/*
 * Empty marker interface that declares no methods.
 */
package app.forecast;

public interface Marker {}
