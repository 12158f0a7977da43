/*
 * Gives licensing code the C2D_MESSAGE permission name, identical to the other two Manifest
 * classes.
 */
package com.google.android.vending.licensing;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.welberex.treasuresofmontezuma3.permission.C2D_MESSAGE";
  }
}
