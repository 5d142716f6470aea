/*
 * Holds an identity context, an event logger and a logger tagged with this class's simple name,
 * all resolved lazily by Koin injection.
 */
package com.cylara.identity.useCase

import com.cylara.identity.IdentityKoinComponent
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf

class SdkStartedUseCase : IdentityKoinComponent {
    private val idmContext: IdmIdentityContext by inject()
    private val eventLogger: IdentityEventLoggerMP by inject()
    private val logger: Logger by inject { parametersOf(SdkStartedUseCase::class.simpleName) }
}
