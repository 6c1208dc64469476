package com.solmetra.couqianmai;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
