/*
 * Resolves app dependencies by type. The reified inject() captures T's KClass and wraps
 * resolveDependency in a Kotlin lazy, so no lookup happens until the property is first read.
 * resolveDependency compares the requested class against a fixed list and returns the matching
 * value held by AppModule, so AppModule must be populated before any injected property is touched.
 * The cast to T also happens on that first read. If the lookup throws, lazy does not cache the
 * failure, and the lookup runs again on the next read.
 */
package com.cylara.injection

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources

import com.fasterxml.jackson.databind.ObjectMapper
import com.cylara.adsupport.AdIdHelper
import com.cylara.analytics.AnalyticsEventTracker
import com.cylara.application.NBCApplication
import com.cylara.chromecast.CastManager
import com.cylara.instrumentation.CrashManager
import com.cylara.model.api.ApiManager
import com.cylara.model.store.ModelStore
import com.cylara.network.ConnectivityHelper
import com.cylara.push.PushTagManager
import com.cylara.search.AppIndexer
import com.cylara.utils.NBCNotificationProvider
import com.cylara.utils.UserIdUtils
import com.cylara.views.MobileCaptionStyler
import com.cylara.views.PipManager
import com.cylara.views.TextSizer

import de.greenrobot.event.EventBus

import tv.freewheel.ad.interfaces.IAdManager

import kotlin.reflect.KClass

/** Lazily resolves a dependency of type [T] from [AppModule]. */
inline fun <reified T : Any> inject(): Lazy<T> = lazy { resolveDependency(T::class) as T }

/**
 * Matching uses class equality, not subtyping, so a supertype or subclass of a listed type is
 * never found. For example, Context::class always returns AppModule.context and
 * NBCApplication::class always returns AppModule.application. Each type appears once, so the order
 * of the checks does not change the result.
 */
fun resolveDependency(type: KClass<*>): Any {
    if (type == NBCApplication::class) {
        return AppModule.application
    }
    if (type == Context::class) {
        return AppModule.context
    }
    if (type == SharedPreferences::class) {
        return AppModule.sharedPreferences
    }
    if (type == Resources::class) {
        return AppModule.resources
    }
    if (type == EventBus::class) {
        return AppModule.eventBus
    }
    if (type == ObjectMapper::class) {
        return AppModule.objectMapper
    }
    if (type == AnalyticsEventTracker::class) {
        return AppModule.eventTracker
    }
    if (type == IAdManager::class) {
        return AppModule.adManager
    }
    if (type == AdIdHelper::class) {
        return AppModule.adIdHelper
    }
    if (type == ConnectivityHelper::class) {
        return AppModule.connectivityHelper
    }
    if (type == CrashManager::class) {
        return AppModule.crashManager
    }
    if (type == PushTagManager::class) {
        return AppModule.pushTagManager
    }
    if (type == AppIndexer::class) {
        return AppModule.appIndexer
    }
    if (type == ModelStore::class) {
        return AppModule.modelStore
    }
    if (type == ApiManager::class) {
        return AppModule.apiManager
    }
    if (type == CastManager::class) {
        return AppModule.castManager
    }
    if (type == NBCNotificationProvider::class) {
        // This entry is null-checked. A null provider throws here instead of handing null to the
        // caller's non-null cast.
        return AppModule.notificationProvider ?: throw IllegalArgumentException("AppModule.notificationProvider is null")
    }
    if (type == TextSizer::class) {
        return AppModule.textSizer
    }
    if (type == MobileCaptionStyler::class) {
        return AppModule.captionStyler
    }
    if (type == UserIdUtils::class) {
        return AppModule.userIdUtils
    }
    if (type == PipManager::class) {
        return AppModule.pipManager
    }
    // Reached for any type not listed above, including interfaces or subclasses of listed types.
    // Registering a new dependency needs a new branch above.
    throw IllegalStateException("No AppModule dependency registered for ${type.qualifiedName}")
}
