package com.calvaren.placeknow;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
