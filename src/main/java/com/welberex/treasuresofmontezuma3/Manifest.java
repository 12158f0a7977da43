/*
 * Exposes the app's custom permission name as a compile-time string constant.
 */
package com.welberex.treasuresofmontezuma3;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.welberex.treasuresofmontezuma3.permission.C2D_MESSAGE";
    }
}
