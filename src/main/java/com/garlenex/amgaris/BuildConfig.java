package com.garlenex.amgaris;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
