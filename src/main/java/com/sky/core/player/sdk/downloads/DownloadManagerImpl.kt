/*
 * Tracks offline downloads and keeps the OVP service informed of their lifecycle. Downloads,
 * offline licenses, bookmarks and per-download OVP states from the offline database feed into
 * DownloadItems. At construction the caches are loaded, the tracker listener is registered, queued
 * downloads resume, download events are collected and database changes are observed. Tracker state
 * changes flow through mapDownloadItem into updateInternalDownloadStateChanged, which records an
 * OvpDownloadState per item. deleteDownload walks that state machine: in-progress items are
 * cancelled on the OVP and finished items are deleted there. The local state record is dropped
 * only after the OVP call succeeds or fails with a 4xx code.
 */
package com.sky.core.player.sdk.downloads

import android.content.Context
import android.net.Uri
import androidx.media3.exoplayer.offline.Download
import com.comcast.helio.drm.KeySystem
import com.comcast.helio.offline.DownloadTracker
import com.comcast.helio.offline.OfflineLicense
import com.comcast.helio.offline.OfflineLicenseManager
import com.sky.core.player.sdk.common.Completable
import com.sky.core.player.sdk.common.ForwardCompletable
import com.sky.core.player.sdk.common.downloads.Bookmark
import com.sky.core.player.sdk.common.downloads.DownloadItem
import com.sky.core.player.sdk.common.downloads.DownloadItemData
import com.sky.core.player.sdk.common.downloads.DownloadState
import com.sky.core.player.sdk.common.downloads.OvpDownloadState
import com.sky.core.player.sdk.common.ovp.OVP.Transport
import com.sky.core.player.sdk.concurrent.CountDownLatch
import com.sky.core.player.sdk.concurrent.CountDownLatchImpl
import com.sky.core.player.sdk.cvLogger.CvLog
import com.sky.core.player.sdk.data.DrmType
import com.sky.core.player.sdk.db.DatabaseObservable
import com.sky.core.player.sdk.db.OfflineInfo
import com.sky.core.player.sdk.db.OfflineState
import com.sky.core.player.sdk.db.SdkDatabases
import com.sky.core.player.sdk.exception.OvpException
import com.sky.core.player.sdk.ovpService.OVPService
import com.sky.core.player.sdk.util.ManifestManipulatorUtil
import com.sky.core.player.sdk.util.ParcelableMarshaller
import com.sky.core.player.sdk.util.ParcelableMarshallerImpl
import com.sky.core.player.sdk.util.ThreadScope
import com.sky.core.player.sdk.util.UrlUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.kodein.di.DI
import org.kodein.di.direct
import org.kodein.di.factory
import org.kodein.di.instance
import java.util.Date
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Collaborators come from the DI container; the marshaller decodes the DownloadItemData stored in
 * each download request's data bytes.
 */
class DownloadManagerImpl(private val kodein: DI, private val marshaller: ParcelableMarshaller = ParcelableMarshallerImpl()) : DownloadManager {
    private val tag = "DownloadManagerImpl"
    private val tracker: DownloadTracker by kodein.instance()
    private val ovpIntegrationProvider: OVPService by kodein.instance()
    private val ioScope: CoroutineScope by kodein.instance(tag = "ASYNC_COROUTINE_SCOPE")
    private val databases: SdkDatabases by kodein.instance()
    private val manifestManipulatorUtilFactory: (Uri.Builder) -> ManifestManipulatorUtil by kodein.factory()
    private val context: Context by kodein.instance(tag = "APPLICATION_CONTEXT")
    private val urlUtil: UrlUtil by kodein.instance()
    /**
     * Content ids of downloads deleted while still Initialising; the list goes to the observer
     * with each state change and an id leaves it once the OVP cancellation succeeds.
     */
    private var cancelledDownloads = mutableListOf<String>()

    private val offlineLicenseManager: OfflineLicenseManager = kodein.direct.instance()
    /**
     * Filled at start keyed by each license's contentId. Reads below use the download request URI
     * and the item url as the key.
     */
    private val offlineLicenses = mutableMapOf<String, OfflineLicense>()
    /**
     * Bookmarks by content id, loaded from the offline info table and refreshed whenever the
     * "offline" table reports a change.
     */
    private val offlineBookmarks = mutableMapOf<String, Bookmark>()
    /**
     * OVP-side state per download, keyed by DownloadItem.uniqueId; every write here is mirrored to
     * the offline state table.
     */
    private val offlineStates = mutableMapOf<String, OfflineState>()
    /**
     * Entries leave this map when their download reports any state other than Initialising or when
     * the download is deleted.
     */
    internal val downloadInInitialisingState = mutableMapOf<String, DownloadItem>()

    private val threadScope: ThreadScope = kodein.direct.instance()

    private val downloadObserver: DownloadObserver? = null

    /**
     * Tracker callbacks map the raw Download into a DownloadItem, so license expiry and bookmarks
     * are applied before anything is reported.
     */
    private val downloadListener = object : DownloadTracker.OnDownloadListener {
        override fun onDownloadProgressChanged(download: Download) {
            downloadObserver?.onProgress(mapDownloadItem(download))
        }

        override fun onDownloadStateChanged(download: Download) {
            val updatedItem = mapDownloadItem(download)
            // Recording the OVP state comes first, so a deletion requested during a state
            // transition is acted on before the observer hears of it.
            updateInternalDownloadStateChanged(updatedItem)
            // Once an item leaves Initialising, a later deleteDownload no longer adds it to
            // cancelledDownloads.
            if (updatedItem.state != DownloadState.Initialising) {
                downloadInInitialisingState.remove(updatedItem.contentId)
            }
            downloadObserver?.onStateChanged(updatedItem, cancelledDownloads)
        }
    }

    init {
        tracker.registerDownloadCallback(downloadListener)
        // Fills the three caches from the license manager and the offline database before queued
        // downloads are resumed below.
        threadScope.runInBackgroundBlocking {
            offlineLicenseManager.all().forEach {
                // The cached copy carries an empty key set; mapDownloadItem and
                // releaseLicenseIfRequired read only its dates and key system.
                offlineLicenses[it.contentId] = it.copy(keySetID = byteArrayOf())
            }
            databases.offlineDb.offlineInfoDao().all().forEach {
                offlineBookmarks[it.contentId] = Bookmark(it.bookmark, it.timestamp)
            }
            databases.offlineDb.offlineStateDao().all().forEach {
                offlineStates[it.id] = it
            }
        }


        // resume all queued downloads
        tracker.allDownloads.filter {
            // Only downloads still in STATE_QUEUED are restarted; paused, failed or completed ones
            // are left as they are.
            it.state == Download.STATE_QUEUED
        }.forEach {
            tracker.resumeDownload(it.request.id)
        }
        // resume playback entitlements
        handleOfflinePlayback()

        // hook into db level events
        databases.registerDatabaseObservable(object : DatabaseObservable {
            override fun onDatabaseChanged(db: String, table: String, id: String?) {
                // Only the "offline" table affects bookmarks. The id reported is used as the
                // content id both for the bookmark cache and for the tracker lookup.
                if (table == "offline") {
                    CvLog.v(tag) { "onDatabaseChanged: $db, $table, $id" }
                    id?.let {
                        databases.offlineDb.offlineInfoDao().get(it)?.let { info ->
                            offlineBookmarks[it] = Bookmark(info.bookmark, info.timestamp)
                            tracker.getDownload(it)?.let { download ->
                                val item = mapDownloadItem(download)
                                // The item is mapped on the callback thread, but the observer is
                                // called through runInForeground.
                                threadScope.runInForeground { downloadObserver?.onBookmark(item) }
                            }
                        }
                    }
                } else {
                    CvLog.v(tag) { "onDatabaseChanged: on untracked table $table ($db, $id)" }
                }
            }

            override fun onDestructiveDatabaseMigration(db: String) {
                // A destructive migration of offline.db loses the stored states and bookmarks, so
                // every download is deleted; the completion callback does nothing.
                if (db == "offline.db") {
                    CvLog.w(tag) { "onDestructiveDatabaseMigration: offline database" }
                    deleteAllDownloads {
                        // TODO: check if this is sufficient
                    }
                } else {
                    CvLog.i(tag) { "onDestructiveDatabaseMigration on untracked table $db" }
                }
            }
        })
    }

    /**
     * The license manager is queried on the IO dispatcher. A null result leaves the cached entry
     * untouched; otherwise the playback license replaces it, with the write done on the Main
     * dispatcher.
     */
    private suspend fun handleOfflineLicense(offlineLicense: OfflineLicense) {
        val playbackLicense = withContext(Dispatchers.IO) {
            offlineLicenseManager.initializedPlayback(offlineLicense.contentId)
        }
        if (playbackLicense == null) return
        withContext(Dispatchers.Main) {
            offlineLicenses[playbackLicense.contentId] = playbackLicense
        }
    }

    /**
     * Starts a collector on ioScope that runs for as long as that scope does. It handles only the
     * two offline-license event types and ignores every other event.
     */
    private fun handleOfflinePlayback() {
        val downloadEventManager: DownloadEventManager = kodein.direct.instance()
        ioScope.launch {
            downloadEventManager.subscribe {
                when (it) {
                    is DownloadEvent.InitialiseOfflineLicenseForPlaybackEvent -> {
                        handleOfflineLicense(it.data)
                    }
                    is DownloadEvent.ExpiredOfflineLicenseEvent -> {
                        val item = it.data
                        CvLog.i(tag) { "Offline license has now expired: ${item.contentId}" }
                        // An expired license is reported with an empty cancelled list, since no
                        // deletion is involved.
                        downloadObserver?.onStateChanged(item, emptyList())
                    }
                    else -> Unit
                }
            }
        }
    }

    /**
     * Builds the item from the marshalled request data updated with the live Download. A cached
     * license overrides the validity dates and may force the Expired state, and a cached bookmark
     * overrides the stored one.
     */
    private fun mapDownloadItem(download: Download): DownloadItem {
        val rawMetadata = download.request.data
        val metadata = (marshaller.unmarshall(rawMetadata, DownloadItemData::class) as DownloadItemData)
            .update(download)
            .to()
        val license = offlineLicenses[download.request.uri.toString()]
        var copy = metadata

        license?.let {
            // -1 marks an absent date, so validFromMillis = -1 gives validFrom = null. If the item
            // has no licenseInformation this stays null and no expiry check happens.
            val metaDataLicenseInformation = metadata.licenseInformation?.copy(
                validFrom = if (it.validFromMillis == -1L) null else Date(it.validFromMillis),
                expiresOn = if (it.expiresOnMillis == -1L) null else Date(it.expiresOnMillis)
            )

            copy = metadata.copy(licenseInformation = metaDataLicenseInformation)

            // add check for validity
            if (metaDataLicenseInformation?.isValid() == false) {
                // An invalid license turns the state to Expired whatever the tracker reports, e.g.
                // a Downloaded item whose expiresOn has passed.
                copy = copy.copy(state = DownloadState.Expired)
            }
        }

        val bookmark = offlineBookmarks[copy.contentId]
        if (bookmark != null) {
            copy = copy.copy(bookmark = bookmark)
        }

        return copy
    }

    /**
     * Widevine licenses are deleted from the manager and dropped from the cache. None needs
     * nothing, and any other type, PlayReady included, throws UnsupportedOperationException.
     */
    private fun releaseLicense(protectionType: DrmType, uriString: String) {
        when (protectionType) {
            DrmType.Widevine -> {
                offlineLicenseManager.delete(uriString)
                offlineLicenses.remove(uriString)
            }

            DrmType.None -> Unit
            else -> throw UnsupportedOperationException("Unsupported protection type $protectionType")
        }
    }

    /**
     * Runs only when a license is cached under the item url. The key system comes from the
     * license's UUID string. When the UUID is unknown, the "drm-type" entry of the offline
     * metadata must exactly match a DrmType enum name; otherwise a warning is logged and nothing
     * is released.
     */
    private fun releaseLicenseIfRequired(downloadItem: DownloadItem) {
        offlineLicenses[downloadItem.url]?.let { license ->
            val keySystem = KeySystem.fromUuid(UUID.fromString(license.keySystem))
            val drmType = when (keySystem) {
                KeySystem.Widevine -> DrmType.Widevine
                KeySystem.PlayReady -> DrmType.PlayReady
                null -> {
                    // fall back to the DRM type stored in the offline metadata
                    val offlineMetaDataDrmType = downloadItem.licenseInformation?.offlineMetaData?.get("drm-type")
                    offlineMetaDataDrmType?.let { drmTypeName ->
                        DrmType.values().find {
                            it.name == drmTypeName
                        }
                    }
                }
            }
            if (drmType != null) {
                releaseLicense(drmType, downloadItem.url)
            } else {
                CvLog.w(tag) { "Cant release license for: $downloadItem" }
            }
        }
    }

    /**
     * Removes the cached state and deletes its row. If no state was cached, nothing is deleted and
     * onComplete is never called.
     */
    private fun removeDownloadState(downloadItem: DownloadItem, onComplete: (String) -> Unit = {}) {
        CvLog.i(tag) { "removeDownloadState: $downloadItem" }
        val offlineState = offlineStates.remove(downloadItem.uniqueId)
        offlineState?.let { state ->
            threadScope.runInBackgroundBlocking {
                databases.offlineDb.offlineStateDao().delete(state)
                onComplete(downloadItem.contentId)
            }
        }
    }

    private fun removeLocalDownloadOn4xxException(exception: OvpException, downloadItem: DownloadItem) {
        CvLog.w(tag, exception) { "removeLocalDownloadOn4xxException: $downloadItem" }
        val errorCode = exception.httpErrorCode
        // Example: 404 drops the local state, while 500 or a missing code keeps it in a pending
        // state, so getPendingDeletion still returns the item for a later retry.
        if (errorCode != null && errorCode in 400..499) {
            CvLog.w(tag) { "4xx error code, removing local state: $downloadItem" }
            removeDownloadState(downloadItem)
        } else {
            CvLog.w(tag) { "Not a 4xx error, keeping local state: $downloadItem" }
        }
    }

    /**
     * The map is updated synchronously before the background database write, so callers that read
     * offlineStates right away see the new state. onComplete runs after the write and receives the
     * content id.
     */
    private fun updateOvpDownloadState(item: DownloadItem, state: OvpDownloadState, onComplete: (String) -> Unit = {}) {
        CvLog.i(tag) { "updateOvpDownloadState: $item -> $state" }
        val offlineState =
            OfflineState(item.contentId, item.id, item.assetId, item.url, item.state, state)
        offlineStates[item.uniqueId] = offlineState
        threadScope.runInBackgroundBlocking {
            databases.offlineDb.offlineStateDao().createOrUpdate(offlineState)
            onComplete.invoke(offlineState.contentId)
        }
    }

    /**
     * Synchronized because tracker callbacks and deleteDownload can both reach it and both read
     * and write offlineStates.
     */
    @Synchronized
    private fun updateInternalDownloadStateChanged(downloadItem: DownloadItem) {
        val wasExistingDownload = offlineStates.containsKey(downloadItem.uniqueId)
        if (downloadItem.state == DownloadState.Queued || downloadItem.state == DownloadState.Paused || downloadItem.state == DownloadState.Downloading) {
            // The first active state seen for an unknown item records DownloadInProgress.
            if (!wasExistingDownload) {
                updateOvpDownloadState(downloadItem, OvpDownloadState.DownloadInProgress)
                return
            }
            // was deleted while changing state from queued to downloading
            offlineStates[downloadItem.uniqueId]?.let {
                // A deletion that arrived while the item was changing state left
                // PendingCancellation behind, so deletion is run again now.
                if (it.ovpState == OvpDownloadState.PendingCancellation) {
                    deleteDownload(downloadItem)
                    return
                }
            }
        }
        // was not deleted
        if (downloadItem.state == DownloadState.Downloaded) {
            offlineStates[downloadItem.uniqueId]?.let {
                // Only a transition from DownloadInProgress finalises. A Downloaded callback for
                // an item with no record, or one already Downloaded, changes nothing.
                if (it.ovpState == OvpDownloadState.DownloadInProgress) {
                    updateOvpDownloadState(
                        downloadItem,
                        OvpDownloadState.Downloaded,
                    ) {
                        // Finalisation is requested only after the Downloaded state is written,
                        // and its result is ignored.
                        finaliseOvpDownload(downloadItem,
                            Completable<Unit>(onComplete = {}, onError = {})
                        )
                    }
                    return
                }
            }
        }
    }

    override fun deleteAllDownloads(permanentDeletion: Boolean, callback: () -> Unit) {
        ioScope.launch {
            // The latch counts one per download and is counted down by each deletion's
            // completable. With no downloads there is no latch and await is skipped.
            val downloads = tracker.allDownloads
            var waitForAll: CountDownLatch? = null
            if (downloads.isNotEmpty()) {
                waitForAll = CountDownLatchImpl(downloads.size)
            }
            val downloadItems = downloads.map { mapDownloadItem(it) }
            downloadItems.forEach { downloadItem ->
                deleteDownload(downloadItem, Completable<Unit>({ waitForAll?.countDown() }, { waitForAll?.countDown() }))
            }
            waitForAll?.await()
            if (permanentDeletion) {
                CvLog.w(tag) { "deleteAllDownloads() permanentDeletion detected but disabled" }
                // With permanent deletion, items still pending delete or cancellation are sent to
                // the OVP before the callback runs.
                deletePendingDownloads {
                    callback()
                }
            } else {
                callback()
            }
        }
    }

    /**
     * Removes local files and license first, then advances the OVP state. The recursive calls see
     * the new state because updateOvpDownloadState writes the map synchronously. Example: a
     * DownloadInProgress item becomes PendingCancellation, the recursion reaches the cancel
     * branch, and removeDownload and the license release run again as no-ops.
     */
    @Synchronized
    override fun deleteDownload(assetToRemove: DownloadItem, completable: Completable<Unit>?) {
        // A delete during Initialising is remembered in cancelledDownloads so observers can tell
        // it apart from an ordinary removal.
        if (downloadInInitialisingState.containsKey(assetToRemove.contentId)) {
            cancelledDownloads.add(assetToRemove.contentId)
            downloadInInitialisingState.remove(assetToRemove.contentId)
        }
        removeDownload(assetToRemove)
        releaseLicenseIfRequired(assetToRemove)

        // Items with no recorded state get a default derived from the tracker state, which is not
        // stored.
        val state = getOfflineStateOrDefault(assetToRemove)
        when (state.ovpState) {
            OvpDownloadState.DownloadInProgress -> {
                updateOvpDownloadState(assetToRemove, OvpDownloadState.PendingCancellation)
                deleteDownload(assetToRemove, completable)
            }

            OvpDownloadState.PendingCancellation -> {
                // Without an OVP transaction id there is nothing to cancel remotely, so only the
                // local record is dropped and completion is reported with the blank id.
                if(assetToRemove.id.isBlank()){
                    removeDownloadState(assetToRemove)
                    completable?.onComplete(Unit)
                    return
                }

                cancelOvpDownload(assetToRemove,
                    Completable<Unit>({
                        removeDownloadState(assetToRemove)
                        if (cancelledDownloads.contains(assetToRemove.contentId)) {
                            cancelledDownloads.remove(assetToRemove.contentId)
                        }
                        completable?.onComplete(Unit)
                    }, { e ->
                        (e as? OvpException)?.let { removeLocalDownloadOn4xxException(it, assetToRemove) }
                        completable?.onError(e)
                    }))
            }

            OvpDownloadState.Downloaded -> {
                // Same blank-id shortcut as above: no OVP delete is attempted.
                if(assetToRemove.id.isBlank()){
                    removeDownloadState(assetToRemove)
                    completable?.onComplete(Unit)
                    return
                }

                // Downloaded items move to PendingDelete before the remote call, so a failed call
                // leaves them in getPendingDeletion.
                updateOvpDownloadState(assetToRemove, OvpDownloadState.PendingDelete)
                deleteDownload(assetToRemove, completable)
            }

            OvpDownloadState.PendingDelete -> {
                if(assetToRemove.id.isBlank()){
                    removeDownloadState(assetToRemove)
                    completable?.onComplete(Unit)
                    return
                }

                deleteOvpDownload(assetToRemove,
                    Completable<Unit>({
                        removeDownloadState(assetToRemove)
                        completable?.onComplete(Unit)
                    }, { e ->
                        (e as? OvpException)?.let { removeLocalDownloadOn4xxException(it, assetToRemove) }
                        completable?.onError(e)
                    }))
            }

            else -> Unit
        }
    }

    /**
     * Uses the item's id as the OVP transaction id; both outcomes are logged and forwarded
     * unchanged.
     */
    private fun cancelOvpDownload(downloadItem: DownloadItem, completable: Completable<Unit>) {
        CvLog.i(tag) { "cancelOvpDownload: $downloadItem" }
        ovpIntegrationProvider.cancelDownload(downloadItem.id,
            Completable<Unit>(onComplete = {
                CvLog.i(tag) { "cancelOvpDownload: onComplete: $downloadItem" }
                completable.onComplete.invoke(it)
            }, onError = {
                CvLog.e(tag, it) { "cancelOvpDownload: onError: $downloadItem" }
                completable.onError.invoke(it)
            }))
    }

    /**
     * Same pattern as cancelOvpDownload, but calls the OVP single-delete endpoint.
     */
    private fun deleteOvpDownload(downloadItem: DownloadItem, completable: Completable<Unit>) {
        CvLog.i(tag) { "deleteDownload: $downloadItem" }
        ovpIntegrationProvider.deleteSingleDownload(downloadItem.id,
            Completable<Unit>({
                CvLog.i(tag) { "deleteDownload: onComplete: $downloadItem" }
                completable.onComplete.invoke(it)
            }, {
                CvLog.e(tag, it) { "deleteDownload: onError: $downloadItem" }
                completable.onError.invoke(it)
            }))
    }

    // resumes once every item has reported success or failure
    private suspend fun executeBatchDeletePendingDownloads(items: List<DownloadItem>): Boolean =
        suspendCoroutine { continuation ->
            val remaining = AtomicInteger(items.size)
            items.forEachIndexed { index, item ->
                deleteDownload(
                    item,
                    Completable<Unit>(onComplete = {
                        CvLog.d(tag) { "Permanent delete successful on $it" }
                        if (remaining.decrementAndGet() == 0) {
                            // Resumes when the last outstanding item reports, in whatever
                            // order the items finish.
                            continuation.resume(true)
                        }
                    }, onError = {
                        CvLog.d(tag) { "Permanent delete failed! $it" }
                        if (remaining.decrementAndGet() == 0) {
                            continuation.resume(true)
                        }
                    })
                )
            }
        }

    /**
     * An empty pending list calls onFinished synchronously on the caller's thread. Otherwise
     * onFinished runs on ioScope after the batch resumes.
     */
    fun deletePendingDownloads(onFinished: () -> Unit) {
        val pendingItems = getPendingDeletion()
        if (pendingItems.isEmpty()) {
            onFinished()
            return
        }
        ioScope.launch {
            executeBatchDeletePendingDownloads(pendingItems)
            CvLog.d(tag) { "permanent delete execute" }
            onFinished()
        }
    }

    /**
     * Reports a completed download to the OVP by transaction id and forwards the result to the
     * given completable.
     */
    private fun finaliseOvpDownload(downloadItem: DownloadItem, completable: Completable<Unit>) {
        CvLog.i(tag) { "finaliseDownload: $downloadItem" }
        ovpIntegrationProvider.finaliseDownload(downloadItem.id,
            Completable<Unit>({
                CvLog.i(tag) { "finaliseDownload: onComplete: $downloadItem" }
                completable.onComplete(it)
            }, {
                CvLog.e(tag, it) { "finaliseDownload: onError: $downloadItem" }
                completable.onError(it)
            }))
    }

    /**
     * Example: an item with no record and state Paused gets DownloadInProgress, and one in
     * Downloaded gets Downloaded.
     */
    private fun getOfflineStateOrDefault(item: DownloadItem): OfflineState {
        return offlineStates.getOrElse(
            item.uniqueId,
            defaultValue = {
                OfflineState(
                    item.contentId,
                    item.id,
                    item.assetId,
                    item.url,
                    item.state,
                    when (item.state) {
                        DownloadState.Queued, DownloadState.Paused, DownloadState.Downloading -> OvpDownloadState.DownloadInProgress
                        else -> OvpDownloadState.Downloaded
                    }
                )
            }
        )
    }

    /**
     * Acts only if the tracker still knows the content id, which makes repeated calls no-ops. It
     * releases the license, removes the tracker download, deletes the offline info row and drops
     * the cached bookmark.
     */
    fun removeDownload(assetToRemove: DownloadItem) {
        if (tracker.getDownload(assetToRemove.contentId) != null) {
            releaseLicenseIfRequired(assetToRemove)

            tracker.removeDownload(assetToRemove.contentId)

            threadScope.runInBackgroundBlocking {
                // The row passed for deletion is built from the content id and metadata, with the
                // bookmark set to 0.
                databases.offlineDb.offlineInfoDao().delete(OfflineInfo(assetToRemove.contentId, 0, metadata = assetToRemove.metaData))
            }
            offlineBookmarks.remove(assetToRemove.contentId)
        }
    }

    /**
     * The tracker is addressed by content id for pause and resume.
     */
    override fun pauseDownload(assetToPause: DownloadItem) {
        tracker.pauseDownload(assetToPause.contentId)
    }

    override fun resumeDownload(assetToPause: DownloadItem) {
        tracker.resumeDownload(assetToPause.contentId)
    }

    /**
     * Iterates a snapshot of offlineStates and builds placeholder items with state Deleted and
     * DASH transport from the stored ids and url. With no states given, every record matches.
     */
    internal fun getDownloadItemByOvpDownloadState(vararg states: OvpDownloadState): List<DownloadItem> {
        val items = mutableListOf<DownloadItem>()
        offlineStates.toMap().values.forEach {
            if (states.isNullOrEmpty() || (it.ovpState in states)) {
                val item = DownloadItem(
                    id = it.transactionId,
                    url = it.url,
                    contentId = it.contentId,
                    assetId = it.assetId,
                    state = DownloadState.Deleted,
                    transport = Transport.DASH
                )
                items.add(item)
            }
        }
        return items
    }

    /**
     * Items still owed an OVP delete or cancellation, such as those kept after a non-4xx failure.
     */
    fun getPendingDeletion(): List<DownloadItem> {
        return getDownloadItemByOvpDownloadState(
            OvpDownloadState.PendingDelete,
            OvpDownloadState.PendingCancellation
        )
    }

    companion object
}
