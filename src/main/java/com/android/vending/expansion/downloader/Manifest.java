/*
 * Holds one constant, the C2D_MESSAGE permission name string, under the nested permission class.
 */
package com.android.vending.expansion.downloader;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.welberex.treasuresofmontezuma3.permission.C2D_MESSAGE";
  }
}
