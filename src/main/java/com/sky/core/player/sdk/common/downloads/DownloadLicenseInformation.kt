/*
 * Describes when a downloaded item's license may be used, through optional start and end dates,
 * and carries optional offline metadata across Parcels. Both dates are written with
 * writeSerializable, which also handles null. The map follows as a presence flag, a count and
 * key/value pairs, and createFromParcel reads everything back in the same order.
 */
package com.sky.core.player.sdk.common.downloads

import android.os.Parcel
import android.os.Parcelable
import java.util.Date
import java.util.HashMap

data class DownloadLicenseInformation(
  val validFrom: Date? = null,
  val expiresOn: Date? = null,
  var offlineMetaData: HashMap<String, String>? = null
) : Parcelable {

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<DownloadLicenseInformation> =
      object : Parcelable.Creator<DownloadLicenseInformation> {
        override fun createFromParcel(source: Parcel): DownloadLicenseInformation {
          val validFrom : Date? = source.readSerializable() as Date?
          val expiresOn : Date? = source.readSerializable() as Date?

          var offlineMetaData: HashMap<String, String>? = null
          val metaDataExists = source.readInt()
          if(metaDataExists != 0) {
            val n = source.readInt()
            offlineMetaData = HashMap(n)
            repeat(n) {
              offlineMetaData[source.readString()!!] = source.readString()!!
            }
          }
          return DownloadLicenseInformation(
            validFrom,
            expiresOn,
            offlineMetaData
          )
        }

        override fun newArray(size: Int): Array<DownloadLicenseInformation?> {
          return arrayOfNulls(size)
        }
      }
  }

  /**
   * A null bound counts as open, and both ends are inclusive. For example, with expiresOn at 1000
   * ms and no validFrom, now 1000 is valid and now 1001 is not.
   */
  internal fun isValid(now: Long = System.currentTimeMillis()) =
    (expiresOn?.time ?: Long.MAX_VALUE) >= now && now >= (validFrom?.time ?: Long.MIN_VALUE)

  override fun describeContents() = 0
  override fun writeToParcel(dest: Parcel, flags: Int) {
    with(dest) {
      writeSerializable(this@DownloadLicenseInformation.validFrom)
      writeSerializable(this@DownloadLicenseInformation.expiresOn)
    }
    if (this.offlineMetaData == null) {
      dest.writeInt(0)
    } else {
      dest.writeInt(1)
      dest.writeInt(this.offlineMetaData!!.count())
      this.offlineMetaData!!.entries.forEach { entry ->
        dest.writeString(entry.key)
        dest.writeString(entry.value)
      }
    }
  }
}
