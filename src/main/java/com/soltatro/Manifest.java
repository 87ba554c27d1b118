package com.soltatro;

/**
 * Constants for the app's own permission names.
 */
public final class Manifest {
    public static final class permission {
        /**
         * Permission name for C2D messages sent to this package.
         */
        public static final String C2D_MESSAGE = "com.soltatro.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.soltatro.permission.MAPS_RECEIVE";
    }
}
