/*
 * Holds the app-wide dependencies as one singleton, each built on first access through a
 * synchronized lazy delegate and then cached for the life of the process. `application` must be
 * assigned before reading any member that uses it or `context`. Members build on one another:
 * `jsonFetcher` combines the ETag-managed HTTP client, `etagManager` (over `etagStore`), the
 * shared `objectMapper` and `eventTracker`, and `apiManager` combines `jsonFetcher` with
 * `modelStore`. `sharedPreferences` is the exception: it is fetched anew on each read.
 */
package com.cylara.injection

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.Version
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.SerializationFeature
import com.fasterxml.jackson.databind.module.SimpleModule
import com.cylara.adsupport.AdIdHelper
import com.cylara.analytics.AnalyticsEventTracker
import com.cylara.application.NBCApplication
import com.cylara.chromecast.CastManager
import com.cylara.instrumentation.CrashManager
import com.cylara.instrumentation.CrashlyticsCrashManager
import com.cylara.instrumentation.NBCLog
import com.cylara.model.api.ApiManager
import com.cylara.model.api.JsonFetcher
import com.cylara.model.deserializers.WebDateDeserializer
import com.cylara.model.store.ModelStore
import com.cylara.network.ConnectivityHelper
import com.cylara.network.EtagManager
import com.cylara.network.MappedEtagStore
import com.cylara.network.OkHttpInterceptorProvider
import com.cylara.push.PushTagManager
import com.cylara.search.AppIndexer
import com.cylara.utils.NBCNotificationProvider
import com.cylara.utils.UserIdUtils
import com.cylara.views.MobileCaptionStyler
import com.cylara.views.PipManager
import com.cylara.views.TextSizer
import androidx.preference.PreferenceManager
import de.greenrobot.event.CountingBus
import de.greenrobot.event.EventBus
import java.util.Date
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import tv.freewheel.ad.AdManager
import tv.freewheel.ad.interfaces.IAdManager

/**
 * This class is responsible for initializing and providing all dependencies in the application.
 */
object AppModule {
    /**
     * Reading this or any member that depends on it before assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var application: NBCApplication

    /**
     * Lets callers check whether `application` is set before touching members that would throw
     * without it.
     */
    fun isInitialized(): Boolean = ::application.isInitialized

    val eventBus: EventBus by lazy {
        // No-subscriber logging and the no-subscriber event are both off, so posting an event that
        // nobody listens for does nothing visible.
        CountingBus.builder()
                .logNoSubscriberMessages(false)
                .sendNoSubscriberEvent(false)
                .build()
    }

    /**
     * One mapper is shared by `modelStore`, `apiManager` and `jsonFetcher`, so these settings
     * apply to all feed parsing.
     */
    val objectMapper: ObjectMapper by lazy {
        val mapper = ObjectMapper()
        // Every `Date` field is read through WebDateDeserializer instead of Jackson's default date
        // handling.
        mapper.registerModule(SimpleModule("MyModule",
                Version(1, 0, 0, null, null, null))
                .addDeserializer(Date::class.java, WebDateDeserializer()))

        mapper.configure(JsonParser.Feature.ALLOW_COMMENTS, true)
        // Reading is lenient: an unrecognised enum value becomes null and an unknown property is
        // ignored, so a payload with an extra field still parses.
        mapper.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true)
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        // When writing, null fields and empty arrays are omitted from the output.
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL)
        mapper.configure(SerializationFeature.WRITE_EMPTY_JSON_ARRAYS, false)

        mapper
    }

    // Read through the application each time (the platform caches the preferences object), so a
    // new application object, as each Robolectric test makes, is not served the first one's.
    val sharedPreferences: SharedPreferences
        get() = createSharedPreferences()

    val context: Context
        get() = application.applicationContext

    /**
     * Because the value is lazy, the debuggable flag is read from the package info once and then
     * cached.
     */
    val isDebugMode: Boolean by lazy {
        try {
            val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            (info.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        } catch (e: PackageManager.NameNotFoundException) {
            NBCLog.w("DEBUG", "", e)
            false
        }
    }

    val eventTracker: AnalyticsEventTracker by lazy {
        AnalyticsEventTracker()
    }

    val etagStore: MappedEtagStore by lazy {
        MappedEtagStore()
    }

    val etagManager: EtagManager by lazy {
        // The manager is given the same cached `etagStore` instance that other code gets from this
        // module.
        EtagManager(etagStore)
    }

    val standardHttpClient: OkHttpClient by lazy {
        createStandardHttpClient()
    }

    /**
     * Holds the preferences instance read on first access; a later application object does not
     * replace it.
     */
    val userIdUtils: UserIdUtils by lazy {
        createUserIdUtils()
    }

    val adIdHelper: AdIdHelper by lazy {
        AdIdHelper(application)
    }

    val resources: Resources by lazy {
        application.resources
    }

    val adManager: IAdManager by lazy {
        AdManager.getInstance(application)
    }

    val connectivityHelper: ConnectivityHelper by lazy {
        ConnectivityHelper()
    }

    val crashManager: CrashManager by lazy {
        CrashlyticsCrashManager()
    }

    val pushTagManager: PushTagManager by lazy {
        PushTagManager()
    }

    val appIndexer: AppIndexer by lazy {
        AppIndexer(application)
    }

    val modelStore: ModelStore by lazy {
        ModelStore(objectMapper, application)
    }

    /**
     * First access also builds `jsonFetcher` and `modelStore` if they don't exist yet.
     */
    val apiManager: ApiManager by lazy {
        ApiManager(jsonFetcher, modelStore, application, objectMapper)
    }

    val castManager: CastManager by lazy {
        CastManager()
    }

    val notificationProvider: NBCNotificationProvider by lazy {
        NBCNotificationProvider()
    }

    val textSizer: TextSizer by lazy {
        createTextSizer()
    }

    val captionStyler: MobileCaptionStyler by lazy {
        MobileCaptionStyler()
    }

    /**
     * Uses 10-second connect and read timeouts and retries on connection failure. The provider's
     * ETag-managed interceptors are added in the order the provider lists them.
     */
    internal val managedEtagsHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(10000L, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(true)
                .apply {
                    val interceptorProvider = OkHttpInterceptorProvider()
                    interceptorProvider.etagManagedClientInterceptors.forEach {
                        addInterceptor(it)
                    }
                }
                .build()
    }

    /**
     * Only this fetcher uses the ETag-managed client, so feed requests go through `etagManager`
     * and other downloads do not.
     */
    internal val jsonFetcher: JsonFetcher by lazy {
        JsonFetcher(managedEtagsHttpClient, etagManager, objectMapper, eventTracker)
    }

    val pipManager: PipManager by lazy { PipManager() }

    // The settings screens write the default preferences file, so the app reads that one.
    private fun createSharedPreferences(): SharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(context)

    // Plain client for non-feed downloads (captions...): no ETag handling, same timeouts.
    private fun createStandardHttpClient(): OkHttpClient =
            OkHttpClient.Builder()
                    .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                    .readTimeout(10000L, TimeUnit.MILLISECONDS)
                    .apply { OkHttpInterceptorProvider().standardClientInterceptors.forEach { addInterceptor(it) } }
                    .build()

    private fun createUserIdUtils(): UserIdUtils = UserIdUtils(sharedPreferences)

    /**
     * Gets preferences and resources once, when `textSizer` is first built, and keeps those
     * instances from then on.
     */
    private fun createTextSizer(): TextSizer = TextSizer(sharedPreferences, resources)
}
