/*
 * Holds a download's identity, progress, metadata, license and bookmark. It moves this data across
 * Android Parcels, into the DownloadItem given to callers, and forward as Media3 download progress
 * arrives. writeToParcel and CREATOR.createFromParcel share one fixed field order. Scalar fields
 * come first, then each nullable part is preceded by an int flag (0 absent, 1 present), and each
 * map is written as a count followed by key/value string pairs. update returns a changed copy
 * rather than mutating this object, and to() builds the caller-facing DownloadItem.
 */
package com.sky.core.player.sdk.common.downloads

import android.os.Parcel
import android.os.Parcelable
import androidx.media3.exoplayer.offline.Download
import com.sky.core.player.sdk.common.ovp.OVP
import java.util.HashMap

data class DownloadItemData(
  var id: String,
  var url: String,
  var contentId: String,
  var assetId: String,
  var state: DownloadState,
  var transport: OVP.Transport,
  var estimatedBitrateBPS: Int,
  var availableDownloadSizeKb: Long,
  var estimatedTotalDownloadSizeKb: Long,
  var metaData: HashMap<String, String>?,
  var offlineMetaData: HashMap<String, String>?,
  val licenseInformation: DownloadLicenseInformation?,
  val bookmark: Bookmark?
) : Parcelable {

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<DownloadItemData> =
      object : Parcelable.Creator<DownloadItemData> {
        // Reads must follow writeToParcel's order exactly. A change on one side needs the same
        // change on the other, or every later field is read from the wrong position.
        override fun createFromParcel(source: Parcel): DownloadItemData {
          // writeToParcel always writes the four strings, the state and the transport non-null, so
          // these !! assertions hold for parcels it made. The enums travel as their names and are
          // rebuilt with valueOf.
          val id = source.readString()!!
          val url = source.readString()!!
          val contentId = source.readString()!!
          val assetId = source.readString()!!
          val state = DownloadState.valueOf(source.readString()!!)
          val transport = OVP.Transport.valueOf(source.readString()!!)
          val estimatedBitrateBPS = source.readInt()
          val availableDownloadSizeKb = source.readLong()
          val estimatedTotalDownloadSizeKb = source.readLong()
          // Read metaData
          var metaData: HashMap<String, String>? = null
          // Any nonzero flag counts as present, and the entry count n also sets the HashMap's
          // initial capacity.
          val metaDataExists = source.readInt()
          if (metaDataExists != 0) {
            val n = source.readInt()
            metaData = HashMap(n)
            repeat(n) {
              metaData[source.readString()!!] = source.readString()!!
            }
          }
          // Read offlineMetaData
          var offlineMetaData: HashMap<String, String>? = null
          val offlineMetaDataExists = source.readInt()
          if (offlineMetaDataExists != 0) {
            val n = source.readInt()
            offlineMetaData = HashMap(n)
            repeat(n) {
              offlineMetaData[source.readString()!!] = source.readString()!!
            }
          }
          // The nested license and bookmark data are read by their own creators straight from this
          // parcel, directly after their flag.
          val licenseInformationExists = source.readInt()
          val licenseInformation =
            if (licenseInformationExists == 0) null else
              DownloadLicenseInformation.CREATOR.createFromParcel(source)
          val bookmarkExists = source.readInt()
          val bookmark =
            if (bookmarkExists == 0) null else Bookmark.CREATOR.createFromParcel(source)

          return DownloadItemData(
            id,
            url,
            contentId,
            assetId,
            state,
            transport,
            estimatedBitrateBPS,
            availableDownloadSizeKb,
            estimatedTotalDownloadSizeKb,
            metaData,
            offlineMetaData,
            licenseInformation,
            bookmark
          )
        }

        override fun newArray(size: Int): Array<DownloadItemData?> {
          return arrayOfNulls(size)
        }
      }
  }

  /**
   * Maps Media3 download states onto DownloadState: restarting counts as queued, stopped as paused
   * and removing as deleted. Any other value throws.
   */
  private fun Download.toDownloadState(): DownloadState = when (state) {
    Download.STATE_QUEUED -> DownloadState.Queued
    Download.STATE_STOPPED -> DownloadState.Paused
    Download.STATE_DOWNLOADING -> DownloadState.Downloading
    Download.STATE_COMPLETED -> DownloadState.Downloaded
    Download.STATE_FAILED -> DownloadState.Failed
    Download.STATE_RESTARTING -> DownloadState.Queued
    Download.STATE_REMOVING -> DownloadState.Deleted
    else -> {
      throw IllegalStateException("${state} is not a known Download state")
    }
  }

  /**
   * When licenseInformation is null, a fresh DownloadLicenseInformation is made only to carry
   * offlineMetaData. When licenseInformation is present, offlineMetaData is not passed on.
   */
  fun to(): DownloadItem = DownloadItem(
    id = id,
    url = url,
    contentId = contentId,
    assetId = assetId,
    state = state,
    transport = transport,
    estimatedBitrateBPS = estimatedBitrateBPS,
    availableDownloadSizeKb = availableDownloadSizeKb,
    estimatedTotalDownloadSizeKb = estimatedTotalDownloadSizeKb,
    metaData = metaData,
    licenseInformation = licenseInformation ?: DownloadLicenseInformation(
      offlineMetaData = offlineMetaData
    ),
    bookmark = bookmark
  )

  /**
   * Sizes are in truncated units of 1000 bytes. For example, 2,500,000 bytes downloaded at 25
   * percent gives availableDownloadSizeKb 2500 and an estimated total of 10,000,000 bytes, so
   * 10000. With percentDownloaded at 0, the division gives Infinity, which toLong turns into
   * Long.MAX_VALUE. If nothing is downloaded yet either, it gives NaN, which becomes 0.
   * estimatedBitrateBPS is reset to 0.
   */
  fun update(download: Download): DownloadItemData {
    return copy(
      state = download.toDownloadState(),
      estimatedBitrateBPS = 0,
      availableDownloadSizeKb = (download.bytesDownloaded * .001).toLong(),
      estimatedTotalDownloadSizeKb =
      (((download.bytesDownloaded * 100.0) / download.percentDownloaded) * .001).toLong()
    )
  }

  override fun describeContents() = 0
  override fun writeToParcel(dest: Parcel, flags: Int) {
    with (dest) {
      writeString(this@DownloadItemData.id)
      writeString(this@DownloadItemData.url)
      writeString(this@DownloadItemData.contentId)
      writeString(this@DownloadItemData.assetId)
      writeString(this@DownloadItemData.state.name)
      writeString(this@DownloadItemData.transport.name)
      writeInt(this@DownloadItemData.estimatedBitrateBPS)
      writeLong(this@DownloadItemData.availableDownloadSizeKb)
      writeLong(this@DownloadItemData.estimatedTotalDownloadSizeKb)
    }
    // Write metaData
    val metaData = this@DownloadItemData.metaData
    if (metaData == null) {
      dest.writeInt(0)
    } else {
      dest.writeInt(1)
      // count() writes the number of entries, which the reader uses as its loop bound.
      dest.writeInt(metaData.count())
      metaData.entries.forEach { entry ->
        dest.writeString(entry.key)
        dest.writeString(entry.value)
      }
    }
    // Write offlineMetaData
    val offlineMetaData = this@DownloadItemData.offlineMetaData
    if (offlineMetaData == null) {
      dest.writeInt(0)
    } else {
      dest.writeInt(1)
      dest.writeInt(offlineMetaData.count())
      offlineMetaData.entries.forEach { entry ->
        dest.writeString(entry.key)
        dest.writeString(entry.value)
      }
    }
    // Write licenseInformation
    if (this@DownloadItemData.licenseInformation == null) {
      dest.writeInt(0)
    } else {
      dest.writeInt(1)
      this@DownloadItemData.licenseInformation.writeToParcel(dest, flags)
    }
    // Write bookmark
    if (this@DownloadItemData.bookmark == null) {
      dest.writeInt(0)
    } else {
      dest.writeInt(1)
      this@DownloadItemData.bookmark.writeToParcel(dest, flags)
    }
  }
}
