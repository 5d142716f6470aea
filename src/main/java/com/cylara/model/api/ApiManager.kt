/*
 * Fetches news feeds, search results, playlists and app, branding and stream configuration as JSON
 * through the fetcher, and records results in the model store. Most page requests are built on
 * apiUrlTemplateSubject: they fetch nothing until getLoadConfigObs pushes a base URL into it, and
 * then each emitted URL becomes a base plus a section path. getResponse caches each successful
 * feed under its full URL and, on failure, returns that cached entry with the error attached.
 * loadConfig starts the chain, and because getLoadConfigObs replaces the subject, observables
 * built before that call stay bound to the old subject.
 */
package com.cylara.model.api

import android.net.Uri
import com.fasterxml.jackson.databind.ObjectMapper
import com.cylara.application.NBCApplication
import com.cylara.injection.AppModule
import com.cylara.model.store.ModelStore
import com.cylara.model.store.ModelStore.ResponseData
import com.cylara.model.structures.ApiResponse
import com.cylara.model.structures.BrandingConfig
import com.cylara.model.structures.Config
import com.cylara.model.structures.DiscoverResponse
import com.cylara.model.structures.FrontResponse
import com.cylara.model.structures.LiveResponse
import com.cylara.model.structures.LocalNewsResponse
import com.cylara.model.structures.LocalWeatherResponse
import com.cylara.model.structures.PlaylistResponse
import com.cylara.model.structures.SearchResponse
import com.cylara.model.structures.WatchResponse
import com.cylara.utils.ApptentiveHelper
import com.cylara.utils.ConfigLoader
import com.cylara.video.StreamSentryDeviceConfig
import com.calrara.streamsentrycore.config.StreamSentryConfiguration
import rx.Observable
import rx.observables.BlockingObservable
import rx.subjects.BehaviorSubject

class ApiManager(private val jsonFetcher: JsonFetcher,
                 private val newsStore: ModelStore,
                 private val application: NBCApplication,
                 private val objectMapper: ObjectMapper) {
    // In case the config doesn't have this filled in
    private val defaultMobileApiEndpoint = "https://mobileapi.newsapp.example"
    // In case the config doesn't have this filled in
    private val defaultBrandingManagerEndpoint = "https://mobileapi.newsapp.example/resources/brandings.json"
    /**
     * Holds the API base URL. As a BehaviorSubject, late subscribers get the latest URL at once,
     * and every further URL re-runs the flatMap fetches of existing subscribers. It never
     * completes, so observables built on it never complete either.
     */
    private var apiUrlTemplateSubject = BehaviorSubject.create<String>()
    private val defalutWeatherEndpoint = "https://ori-localnewsapi.newsapp.example/prod"
    private val defalutLocalNewsEndpoint = "https://ori-localnewsapi.newsapp.example/prod"

    companion object {
        const val HOME_PAGE_QUERY = "curation/mobile/noticias/cover"
        const val LIVE_PAGE_QUERY = "live"
        const val WATCH_PAGE_QUERY = "curation/mobile/noticias/watch"
        const val DISCOVER_PAGE_QUERY = "curation/mobile/noticias/discover"
    }

    /**
     * Does not wait on the URL subject; the base comes from the current config's local section or
     * the default. For zip "10001" the path ends in "/weather/e/10001", and a null zip becomes the
     * text "null".
     */
    fun loadLocalWeather(zipCode: String?): Observable<ResponseData<LocalWeatherResponse>?> {
        val weatherApiUrlEndpoint = AppModule.modelStore.appConfig.local?.weatherApiUrl ?: defalutWeatherEndpoint
        return getResponse<LocalWeatherResponse>("$weatherApiUrlEndpoint/weather/e/$zipCode",
                LocalWeatherResponse::class.java)
    }

    fun loadLivePage(): Observable<ResponseData<LiveResponse>?> {
        return loadPage<LiveResponse>(LIVE_PAGE_QUERY, LiveResponse::class.java)
                .map { response ->
                    newsStore.liveData = response?.response
                    response
                }
    }

    fun loadHomePage(): Observable<ResponseData<FrontResponse>?> = loadFront(HOME_PAGE_QUERY)

    fun loadWatchPage(): Observable<ResponseData<WatchResponse>?> {
        return loadPage<WatchResponse>(WATCH_PAGE_QUERY, WatchResponse::class.java)
    }

    fun loadDiscoverPage(): Observable<ResponseData<DiscoverResponse>?> {
        return loadPage<DiscoverResponse>(DISCOVER_PAGE_QUERY, DiscoverResponse::class.java)
    }

    private fun <T : ApiResponse> loadPage(sectionFeed: String?, responseType: Class<T>): Observable<ResponseData<T>?> {
        return apiUrlTemplateSubject.flatMap { url -> getResponse<T>("$url/$sectionFeed", responseType) }
    }

    fun loadFront(query: String?): Observable<ResponseData<FrontResponse>?> {
        return apiUrlTemplateSubject.flatMap { url -> getResponse<FrontResponse>("$url/$query", FrontResponse::class.java) }
    }

    fun loadFrontBlocking(query: String?): BlockingObservable<ResponseData<FrontResponse>?> {
        return loadPageBlocking(query, FrontResponse::class.java)
    }

    fun loadDiscoverPageBlocking(): BlockingObservable<ResponseData<DiscoverResponse>?> {
        return loadPageBlocking(DISCOVER_PAGE_QUERY, DiscoverResponse::class.java)
    }

    /**
     * Reads apiUrl straight from the current config instead of waiting on the subject, so it can
     * run before loadConfig. A null or empty apiUrl yields one ResponseData whose result and date
     * are null.
     */
    private fun <T : ApiResponse> loadPageBlocking(sectionFeed: String?, responseType: Class<T>): BlockingObservable<ResponseData<T>?> {
        return if (AppModule.modelStore.appConfig.apiUrl?.isNotEmpty() == true) {
            getResponse<T>("${AppModule.modelStore.appConfig.apiUrl}/$sectionFeed", responseType).toBlocking()
        } else {
            // No API url configured yet: emit an empty result
            Observable.just(ResponseData<T>(null, null, { })).toBlocking()
        }
    }

    /**
     * A null fetch result makes it!! throw, which lands in onErrorReturn like any fetch error. The
     * etag is confirmed only once a result has arrived. The cache key is the full query URL. On
     * error the cached object itself gets the error set, so later readers of the cache see it too;
     * with no cached entry the observable emits null.
     */
    private fun <T : ApiResponse> getResponse(query: String, responseClass: Class<T>):
            Observable<ResponseData<T>?> {
        return jsonFetcher.fetchJsonObject(query, responseClass, false)
                .map {
                    it!!.confirmEtag()
                    val responseData = ResponseData(it.result, it.lastModified, it.discardEtag)
                    newsStore.feeds[query] = ResponseData<ApiResponse>(it.result, it.lastModified, it.discardEtag)
                    responseData
                }
                .onErrorReturn {
                    // Fall back to the cached feed, marked with the error
                    val result = newsStore.feeds[query]
                    (result as? ResponseData<T>)?.apply {
                        error = it
                    }
                }
    }

    fun loadConfig() {
        // Config and branding start together, but branding waits on the URL subject and so runs
        // only after the config fetch emits or fails. Apptentive registers once the config enables it.
        getLoadConfigObs().subscribe { ApptentiveHelper.registerApptentive(AppModule.application) }
        // Both calls subscribe to the subject that getLoadConfigObs created just above, so they
        // must come after it or they would wait on a subject that never gets a URL.
        loadBranding()
        loadStreamSentryConfig()
    }

    /**
     * The stream SDK's configuration (live video), from the URL the app config's liveVideoStream
     * names, into the model store; a failed or empty fetch keeps the stored one if it is valid.
     */
    private fun loadStreamSentryConfig() {
        // Runs after each base URL emission, so it reads the liveVideoStream of the config just
        // stored. With no stream section, buildUrl gets empty strings. Any failure, including a
        // null result, goes to the error handler.
        apiUrlTemplateSubject.flatMap {
            val stream = AppModule.modelStore.appConfig.liveVideoStream
            val tierSuffix = StreamSentryDeviceConfig.tierSuffixForEnvironment(AppModule.modelStore.appConfig.currentTier.name)
            val url = StreamSentryDeviceConfig.buildUrl(stream?.configUrl.orEmpty(), stream?.appKey.orEmpty(), tierSuffix = tierSuffix)
            jsonFetcher.fetchJsonObject(url, StreamSentryConfiguration::class.java, false)
        }.subscribe({ newsStore.ssConfig = StreamSentryDeviceConfig.resolveFetchedConfig(it!!.result, newsStore.ssConfig).config },
                { newsStore.ssConfig = StreamSentryDeviceConfig.resolveOnFailure(newsStore.ssConfig).config })
    }

    private fun loadBranding() {
        // The emitted URL is ignored; it only gates the fetch until the config is in. Storage and
        // caching happen in getLoadBrandingObs, whose onErrorReturn keeps fetch errors from
        // reaching this subscriber.
        apiUrlTemplateSubject.flatMap {
            val brandingManagerUrlEndpoint = AppModule.modelStore.appConfig.brandingManagerUrl ?: defaultBrandingManagerEndpoint
            getLoadBrandingObs(brandingManagerUrlEndpoint)
        }.subscribe({})
    }

    /**
     * The id goes into the query as given, without encoding. Results are not cached, and fetch
     * errors reach the subscriber.
     */
    fun loadItem(itemId: String?): Observable<SearchResponse?> {
        return apiUrlTemplateSubject.flatMap { url ->
            jsonFetcher.fetchJsonObject("$url/search?q=id:$itemId",
                    SearchResponse::class.java, true)
                    .map<SearchResponse?> { it?.result }
        }
    }

    fun loadSearchResult(url: String): Observable<SearchResponse?> {
        val cleanedUrl = Uri.parse(url).buildUpon().clearQuery().build().toString()
        return apiUrlTemplateSubject.flatMap { url ->
            jsonFetcher.fetchJsonObject("$url/search?q=url:\"$cleanedUrl\"", SearchResponse::class.java, true)
                    .map<SearchResponse?> { it?.result }
        }
    }

    /**
     * The default size gives "/playlist/<query>?size=20"; an explicit null size gives "size=null".
     */
    fun loadPlaylist(query: String?, size: Int? = 20): Observable<PlaylistResponse?> {
        return apiUrlTemplateSubject.flatMap { url ->
            jsonFetcher.fetchJsonObject("$url/playlist/$query?size=$size", PlaylistResponse::class.java, true)
                    .map<PlaylistResponse?> { it?.result }
        }
    }

    /**
     * Here query is the whole path under the base URL, with no "playlist" segment added.
     */
    fun loadAssociatedPlaylist(query: String?, size: Int? = 20): Observable<PlaylistResponse?> {
        return apiUrlTemplateSubject.flatMap { url ->
            jsonFetcher.fetchJsonObject("$url/$query?size=$size", PlaylistResponse::class.java, true)
                    .map<PlaylistResponse?> { it?.result }
        }
    }

    fun loadLocalNews(zipCode: String?): Observable<ResponseData<LocalNewsResponse>?> {
        val newsApiUrlEndpoint = AppModule.modelStore.appConfig.local?.newsApiUrl ?: defalutLocalNewsEndpoint
        return getResponse("$newsApiUrlEndpoint/news/$zipCode", LocalNewsResponse::class.java)
    }

    /**
     * Each call makes a fresh subject, so one URL arrives per config fetch. On success the config
     * is stored, written to "nbcnewsconfig" and its apiUrl, or the default, is emitted. On failure
     * the existing config stays and its apiUrl is emitted, so dependent loads still start.
     */
    fun getLoadConfigObs(): Observable<Config> {
        apiUrlTemplateSubject = BehaviorSubject.create<String>()
        return jsonFetcher.fetchJsonObject(AppModule.modelStore.appConfig.url, Config::class.java, false)
                .map {
                    it!!.confirmEtag()
                    AppModule.modelStore.appConfig = it.result
                    ConfigLoader.writeToFile(it.result, "nbcnewsconfig")
                    apiUrlTemplateSubject.onNext(it.result.apiUrl ?: defaultMobileApiEndpoint)
                    it.result
                }.onErrorReturn {
                    it.printStackTrace()
                    apiUrlTemplateSubject.onNext(AppModule.modelStore.appConfig.apiUrl ?: defaultMobileApiEndpoint)
                    AppModule.modelStore.appConfig
                }
    }

    /**
     * Like the config fetch, success stores and writes the branding to "brandings", and failure
     * returns the branding already in the store.
     */
    private fun getLoadBrandingObs(url: String): Observable<BrandingConfig> {
        return jsonFetcher.fetchJsonObject(url, BrandingConfig::class.java, false)
                .map {
                    it!!.confirmEtag()
                    AppModule.modelStore.brandingConfig = it.result
                    ConfigLoader.writeToFile(it.result, "brandings")
                    it.result
                }.onErrorReturn {
                    it.printStackTrace()
                    AppModule.modelStore.brandingConfig
                }
    }
}
