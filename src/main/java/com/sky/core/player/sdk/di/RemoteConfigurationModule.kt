/*
 * Declares a Kodein module that wires up remote configuration: an in-memory cache, a lifecycle
 * observer fed with a bundled default configuration stream, and the remote configuration service
 * with its own tagged Gson. Singleton bindings are built once, on their first lookup, and provider
 * bindings are built on every lookup.
 */
package com.sky.core.player.sdk.di

import android.content.Context
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.sky.core.player.sdk.R
import com.sky.core.player.sdk.data.Configuration
import com.sky.core.player.sdk.data.RemoteConfigSettings
import com.sky.core.player.sdk.remoteconfiguration.ConfigurationCache
import com.sky.core.player.sdk.remoteconfiguration.InMemoryConfigurationCache
import com.sky.core.player.sdk.remoteconfiguration.RemoteConfigurationLifecycleEventObserver
import com.sky.core.player.sdk.remoteconfiguration.RemoteConfigurationService
import com.sky.core.player.sdk.remoteconfiguration.RemoteConfigurationServiceImpl
import java.io.InputStream
import okhttp3.OkHttpClient
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider
import org.kodein.di.singleton

object RemoteConfigurationModule {
    fun module() = DI.Module("RemoteConfiguration") {
        // The application's lifecycle (the bound Context is the application context, no
        // LifecycleOwner).
        bind<LifecycleOwner>() with provider {
            ProcessLifecycleOwner.get()
        }
        // Untagged Gson with default settings; the service below takes the tagged deserializer
        // Gson instead.
        bind<Gson>() with singleton {
            GsonBuilder()
                .create()
        }
        bind<ConfigurationCache>() with singleton {
            InMemoryConfigurationCache(
                service = instance(),
                defaultConfiguration = instance("DEFAULT_CONFIGURATION"),
                coroutineScope = instance("ASYNC_COROUTINE_SCOPE"),
                gson = instance("REMOTE_CONFIG_DESERIALIZER"),
            )
        }
        // Provider, so each lookup opens a new stream on the raw resource; the singleton observer
        // takes one stream, once, when it is first built.
        bind<InputStream>("DEFAULT_CONFIGURATION") with provider {
            val context: Context = instance("APPLICATION_CONTEXT")
            context.resources.openRawResource(R.raw.default_configuration)
        }
        bind<LifecycleEventObserver>("REMOTE_CONFIG_LIFECYCLE_OBSERVER") with singleton {
            RemoteConfigurationLifecycleEventObserver(
                configurationCache = instance(),
                inputStream = instance("DEFAULT_CONFIGURATION"),
                lifecycleOwner = instance(),
            )
        }
        bind<RemoteConfigurationService>() with singleton {
            val okHttpClient: OkHttpClient = instance("CACHING_OKHTTP_CLIENT")
            val gson: Gson = instance("REMOTE_CONFIG_DESERIALIZER")
            RemoteConfigurationServiceImpl(okHttpClient, gson, instance<Configuration>().remoteConfigSettings ?: RemoteConfigSettings(""))
        }
        // Registers custom adapters for string sets, string maps and maps of string sets, so JSON
        // read into these exact types goes through SetDeserializer and MapDeserializer rather than
        // Gson's defaults.
        bind<Gson>("REMOTE_CONFIG_DESERIALIZER") with singleton {
            GsonBuilder()
                .registerTypeAdapter(
                    object : TypeToken<Set<String>>() {}.type,
                    SetDeserializer<String>(),
                )
                .registerTypeAdapter(
                    object : TypeToken<Map<String, String>>() {}.type,
                    MapDeserializer<String, String>(),
                )
                .registerTypeAdapter(
                    object : TypeToken<Map<String, Set<String>>>() {}.type,
                    MapDeserializer<String, Set<String>>(),
                )
                .create()
        }
    }
}
