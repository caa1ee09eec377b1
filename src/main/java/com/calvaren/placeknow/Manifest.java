/*
 * Two permission name strings, C2D_MESSAGE and MAPS_RECEIVE, held as compile-time constants under
 * this app's package.
 */
package com.calvaren.placeknow;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.calvaren.placeknow.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.calvaren.placeknow.permission.MAPS_RECEIVE";
    }
}
