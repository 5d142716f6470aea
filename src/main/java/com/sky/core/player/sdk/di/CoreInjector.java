/*
 * DI-aware interface through which a configuration and a video platform integration provider are
 * supplied, with a Companion singleton exposing a fixed default timeout of 1000 ms.
 */
package com.sky.core.player.sdk.di;

import com.sky.core.player.sdk.data.Configuration;
import com.sky.core.player.sdk.ovpService.VideoPlatformIntegrationProvider;

import org.kodein.di.DIAware;

public interface CoreInjector extends DIAware {
    Configuration getConfiguration();
    void setConfiguration(Configuration configuration);
    VideoPlatformIntegrationProvider getVideoPlatformIntegrationProvider();
    void setVideoPlatformIntegrationProvider(VideoPlatformIntegrationProvider videoPlatformIntegrationProvider);
    final class Companion {
        static final Companion INSTANCE = new Companion();
        private static final long DEFAULT_TIMEOUT_MS = 1000L;

        public final long getDEFAULT_TIMEOUT_MS() {
            return DEFAULT_TIMEOUT_MS;
        }

        private Companion() {
            super();
        }
    }
    /**
     * As an interface field this is implicitly public static final, so CoreInjector.Companion in
     * an expression names this single instance.
     */
    Companion Companion = CoreInjector.Companion.INSTANCE;
}
