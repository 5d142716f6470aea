/*
 * Marks a type as a DI-aware injector for addons.
 */
package com.sky.core.player.addon.common.internal.di;

import org.kodein.di.DIAware;
import org.kodein.di.DIContext;
import org.kodein.di.DITrigger;

public interface AddonInjector extends DIAware {

    abstract class DefaultImpls {
        /**
         * Both helpers forward to DIAware's own defaults, so implementers get Kodein's usual
         * context and trigger unchanged.
         */
        public static DIContext<?> getDiContext(AddonInjector injector) {
            return DIAware.DefaultImpls.getDiContext(injector);
        }

        public static DITrigger getDiTrigger(AddonInjector injector) {
            return DIAware.DefaultImpls.getDiTrigger(injector);
        }
    }

}
