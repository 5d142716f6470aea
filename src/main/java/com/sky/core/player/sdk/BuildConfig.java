package com.sky.core.player.sdk;

public abstract class BuildConfig {
    public static final Boolean timelineEnabled = Boolean.FALSE;
    // The library's build settings the core container binds: a release build, and no preferred ad
    // media type or ad strategy set at build time (the configuration's own apply).
    public static final boolean DEBUG = false;
    public static final String AD_STRATEGY = "";
    public static final String PREFERRED_MEDIA_TYPE = "";
}
