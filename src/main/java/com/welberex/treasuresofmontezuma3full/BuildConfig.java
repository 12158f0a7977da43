package com.welberex.treasuresofmontezuma3full;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
