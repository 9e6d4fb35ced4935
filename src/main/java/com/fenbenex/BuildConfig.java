package com.fenbenex;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
