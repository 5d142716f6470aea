package com.solroria.androidadinsertion.model.adprovider.adsmodule

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable and defaults to null, so Gson leaves absent JSON keys as null.
 */
class AdsModuleData {
     /**
      * Each SerializedName gives the JSON key, which differs from the Kotlin name for the
      * underscored fields.
      */
     @SerializedName("mode")
  var mode: String? = null;
  @SerializedName("prof")
  var prof: String? = null;
  @SerializedName("afid")
  var afid: String? = null;
  @SerializedName("csid")
  var csid: String? = null;
  @SerializedName("sfid")
  var sfid: String? = null;
  @SerializedName("metr")
  var metr: String? = null;
  @SerializedName("nw")
  var nw: String? = null;
  /**
   * Unique asset identifier for the content the beacon is being generated for.
   */
  @SerializedName("uuid")
  var uuid: String? = null;
  /**
   * Unique device identifier for the device the beacon is being generated for.
   */
  @SerializedName("did")
  var did: String? = null;
  /**
   * Field from the manifest based on an AdsModule-specific EXT-X-STREAM-INF id value.
   */
  @SerializedName("_fw_did")
  var fwDid: String? = null;
  /**
   * Field from the manifest representing which CRM this session is using to.
   */
  @SerializedName("am_crmid")
  var amCrmid: String? = null;
  /**
   * Field from the manifest representing with which player will be the AdsModule SDK interacting.
   */
  @SerializedName("am_playerv")
  var amPlayerv: String? = null;
  /**
   * Field from the manifest representing with what version of AdsModule SDK will be the application communicating.
   */
  @SerializedName("am_sdkv")
  var amSdkv: String? = null;
  /**
   * Field from the manifest representing on what version of the application was the AdsModule SDK integrated.
   */
  @SerializedName("am_appv")
  var amAppv: String? = null;
  /**
   * Field from manifest representing a build version of the application.
   */
  @SerializedName("am_buildv")
  var amBuildv: String? = null;
  /**
   * Field from the manifest representing the version of Stitcher this beacon will be communicating with.
   */
  @SerializedName("am_stitcherv")
  var amStitcherv: String? = null;
  /**
   * Field from the manifest representing the claimed exclusivity status of the player that should determine if other players on the page can be used to play the video.
   * 0 means the player will always allow other players to be used, 1 means the player can be used and other players on the page should not be used to play video off the same URL, 2 means the player will always take exclusive control of video playback.
   */
  @SerializedName("uoo")
  var uoo: Int? = null;
  /**
   * Field from the manifest representing the Common Player SDK version that is used.
   */
  @SerializedName("am_cpsv")
  var amCpsv: String? = null;
  /**
   * Field from the manifest representing a list of features supported by the player, comma separated.
   */
  @SerializedName("fw_ae")
  var fwAe: String? = null;
  /**
   * Field from the manifest representing additional metadata regarding the beacon's publisher.
   */
  @SerializedName("am_extmp")
  var amExtmp: String? = null;
  /**
   * Field from the manifest representing the Given ads preferences across all AdsModule players.
   */
  @SerializedName("am_abvrtd")
  @get:JvmName("getAmabvrtd")
  var amAbvrtd: Int? = null;
  /**
   * Field from the manifest representing the ID of the A/B test this client streams content under.
   * Only filled in by deserialization; the setter ignores the given value.
   */
  @SerializedName("am_abtestid")
  var amAbTestId: Int? = null
    set(value) {}


    /**
     * Lists every field as its JSON key and value on its own line; null fields print as "null".
     */
    override fun toString(): String {
        return """
            mode = $mode
            prof = $prof
            afid = $afid
            csid = $csid
            sfid = $sfid
            metr = $metr
            nw = $nw
            uuid = $uuid
            did = $did
            _fw_did = $fwDid
            am_crmid = $amCrmid
            am_playerv = $amPlayerv
            am_sdkv = $amSdkv
            am_appv = $amAppv
            am_buildv = $amBuildv
            am_stitcherv = $amStitcherv
            uoo = $uoo
            am_cpsv = $amCpsv
            fw_ae = $fwAe
            am_extmp = $amExtmp
            am_abvrtd = $amAbvrtd
            am_abtestid = $amAbTestId
        """.trimIndent()
    }
}
