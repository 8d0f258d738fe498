/*
 * Holds the name of the app's own maps-receive permission as one constant string, grouped under a
 * nested permission class.
 */
package com.drabeto.weather;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.drabeto.weather.permission.MAPS_RECEIVE";
    }
}
