/*
 * DI-aware type that adds a release method, and its DefaultImpls holder forwards the context and
 * trigger lookups to DIAware.DefaultImpls with the same receiver.
 */
package com.sky.core.player.sdk.di;

import org.kodein.di.DIAware;
import org.kodein.di.DIContext;
import org.kodein.di.DITrigger;

public interface ReleasableDiAware extends DIAware {
    void release();
    abstract class DefaultImpls {

        public static DIContext<?> getDiContext(ReleasableDiAware releasableDiAware) {
            return DIAware.DefaultImpls.getDiContext(releasableDiAware);
        }

        public static DITrigger getDiTrigger(ReleasableDiAware releasableDiAware) {
            return DIAware.DefaultImpls.getDiTrigger(releasableDiAware);
        }
    }
}
