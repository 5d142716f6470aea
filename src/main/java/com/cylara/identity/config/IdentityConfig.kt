/*
 * Holds the serializable identity settings: brand, product, service URLs, links and
 * authentication, plus optional mParticle and LaunchDarkly configs and a crash reporter read
 * through a custom serializer.
 */
package com.cylara.identity.config

import com.cylara.identity.log.CrashReporter
import com.cylara.identity.log.CrashReporterSerializer
import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be left out of the input, so only the six fields without defaults must
 * be given; a missing crashReporter becomes CrashReporter.NONE.
 */
@Serializable
data class IdentityConfig(
    val brand: String,
    val product: String,
    val forgeRockUrl: String,
    val zeroBounceUrl: String,
    val links: LinksConfig,
    val authentication: AuthenticationConfig,
    val mparticle: MParticleConfig? = null,
    val launchDarkly: LaunchDarklyConfig? = null,
    @Serializable(CrashReporterSerializer::class)
    val crashReporter: CrashReporter = CrashReporter.NONE
)
