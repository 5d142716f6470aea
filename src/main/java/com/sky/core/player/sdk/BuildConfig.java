package com.sky.core.player.sdk;

public abstract class BuildConfig {
    public static final Boolean timelineEnabled = Boolean.FALSE;
}
