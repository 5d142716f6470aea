/*
 * Registers the SDK's small utility types in a Kodein container when this object is invoked with a
 * builder. Most bindings are providers or factories that build a new object on every lookup, and
 * factories take the lookup argument. UrlUtil is the one shared instance, and two bindings are
 * tagged, so only tagged lookups resolve them.
 */
package com.sky.core.player.sdk.di

import android.net.Uri
import com.sky.core.player.sdk.util.AdCueParser
import com.sky.core.player.sdk.util.ManifestManipulatorUtil
import com.sky.core.player.sdk.util.ManifestManipulatorUtilImpl
import com.sky.core.player.sdk.util.SdkChecker
import com.sky.core.player.sdk.util.SdkCheckerImpl
import com.sky.core.player.sdk.util.UrlUtil
import com.sky.core.player.sdk.util.UrlUtilImpl
import org.kodein.di.DI
import org.kodein.di.bindings.Factory
import org.kodein.di.bindings.Provider
import org.kodein.di.bindings.Singleton
import org.kodein.type.generic

internal object CoreInjectorImplUtilsModuleLambda : (DI.Builder) -> Unit {
    override fun invoke(builder: DI.Builder) {
        // A Provider gives each caller its own AdCueParser, so no parser state is shared between
        // lookups.
        builder.Bind(tag = null, type = generic<AdCueParser>(), overrides = null).with(
                Provider(
                    contextType = builder.contextType,
                    createdType = generic<AdCueParser>(),
                    creator = {
                        AdCueParserProvider(this)
                    },
                ),
            )

        // Bound to the SdkChecker interface under the "sdk-checker" tag, so an untagged lookup
        // will not find it; each lookup yields a new SdkCheckerImpl.
        builder.Bind(tag = "sdk-checker", type = generic<SdkChecker>(), overrides = null).with(
                Provider(
                    contextType = builder.contextType,
                    createdType = generic<SdkCheckerImpl>(),
                    creator = {
                        SdkCheckerImpl()
                    },
                ),
            )

        builder.Bind(tag = "PARSED_URI", type = generic<Uri>(), overrides = null).with(
                Factory(
                    contextType = builder.contextType,
                    argType = generic<String>(),
                    createdType = generic<Uri>(),
                    creator = { url: String ->
                        Uri.parse(url)
                    },
                ),
            )

        // Created on first request and then reused; sync = true serializes that first creation, so
        // concurrent first lookups share one UrlUtil.
        builder.Bind(tag = null, type = generic<UrlUtil>(), overrides = null).with(
                Singleton(
                    scope = builder.scope,
                    contextType = builder.contextType,
                    explicitContext = builder.explicitContext,
                    createdType = generic<UrlUtil>(),
                    refMaker = null,
                    sync = true,
                    creator = {
                        UrlUtilImpl()
                    },
                ),
            )

        // Each lookup wraps the caller's Uri.Builder in a new ManifestManipulatorUtilImpl, which
        // then works on that caller-owned builder.
        builder.Bind(tag = null, type = generic<ManifestManipulatorUtil>(), overrides = null).with(
                Factory(
                    contextType = builder.contextType,
                    argType = generic<Uri.Builder>(),
                    createdType = generic<ManifestManipulatorUtilImpl>(),
                    creator = { uriBuilder: Uri.Builder ->
                        ManifestManipulatorUtilImpl(uriBuilder)
                    },
                ),
            )
    }
}
