/*
 * Exposes the same C2D_MESSAGE permission string as the downloader package's Manifest, for this
 * package.
 */
package com.android.vending.expansion.zipfile;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.welberex.treasuresofmontezuma3.permission.C2D_MESSAGE";
  }
}
