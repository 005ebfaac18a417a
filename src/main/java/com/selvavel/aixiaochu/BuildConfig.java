package com.selvavel.aixiaochu;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
