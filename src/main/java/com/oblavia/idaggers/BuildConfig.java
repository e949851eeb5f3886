package com.oblavia.idaggers;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
