package com.priverix.ecampus;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
