package com.cylara.featureflags;

public final class BuildConfig {
}
