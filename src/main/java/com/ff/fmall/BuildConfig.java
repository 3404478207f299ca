package com.ff.fmall;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
