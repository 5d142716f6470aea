/*
 * Registers a factory binding so each resolution of the addon builds a fresh detector from the
 * given configuration plus injected parsers.
 */
package com.sky.core.player.sdk.addon.eventBoundary

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.factory
import org.kodein.di.instance

internal object EventBoundaryModule {

  val module = DI.Module("EventBoundaryModule") {
    // A factory, not a singleton: every lookup with a configuration argument yields a new detector
    // instance.
    bind<EventBoundaryAddon>() with factory { args: EventBoundaryConfiguration ->
      EventBoundaryDetectorImpl(
        args,
        di,
        instance<EventBoundaryTTMLParser>(),
        instance<EventBoundaryParser>()
      )
    }
  }
}
