package com.cytenex.mazata;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
}
