/*
 * Holds the user, device-advertising and ad-targeting values for a session in a plain class rather
 * than a data class. The only required values are the leading ones up to fwCuratorId, and the
 * later ad fields default to null or false. The hand-written equals, hashCode and toString give it
 * value semantics over every public property. All three walk the same properties in the same
 * order, so a new property must be added to all three together. Otherwise equal objects could hash
 * differently, or toString could leave the property out.
 */
package com.sky.core.player.sdk.data

import android.location.Location

import com.sky.core.player.addon.common.session.PlaylistData

/**
 * A class to hold user metadata
 */
public class UserMetadata(
    public val brand: String,
    public val coppaApplies: Boolean,
    public val deviceAdvertisingId: String,
    public val deviceAdvertisingIdType: String,
    public val deviceAdvertisingTrackingConsent: Boolean,
    public val bingeCount: Int?,
    public val isMiniPlayer: Boolean,
    public val accountSegment: List<String>,
    public val contentSegment: List<String>,
    public val personaSegment: List<String>,
    playlist: PlaylistData?,
    public val location: Location?,
    /**
     * A string representing the section / page that triggered this session.
     */
    public val siteSection: String?,
    //Ads metadata
    public val caid: String?,
    public val fwVcid2: String?,
    public val fwCuratorId: String?,
    public val enableBrightline: Boolean = false,
    public val fwObfuscatedId: String? = null,
    public val mtBaseUrl: String? = null,
    /**
     * Product information for Ad requests
     */
    public val product: String? = null,
    public val syndicator: String? = null,
    public val geostation: String? = null,

    public val mvpdHash: String? = null,
    public val appBrand: String? = null,

    public val dataProtection: Map<String, String>? = null,
    /**
     * Content maturity rating integer.
     */
    public val personaMaturityRating: Int? = null,
    public val callSign: String? = null,
    public val gpp: String? = null,
    public val gppSid: String? = null,
) {
    // The playlist passed to the constructor, kept as given
    public val playlist: PlaylistData? = playlist

    /**
     * Returns true at once when both refer to the same object. Otherwise it compares each property
     * with ==, which treats two nulls as equal, and stops at the first mismatch. For example, two
     * instances that differ only in gppSid pass every check until the last one.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UserMetadata) return false

        if (brand != other.brand) return false
        if (coppaApplies != other.coppaApplies) return false
        if (deviceAdvertisingId != other.deviceAdvertisingId) return false
        if (deviceAdvertisingIdType != other.deviceAdvertisingIdType) return false
        if (deviceAdvertisingTrackingConsent != other.deviceAdvertisingTrackingConsent) return false
        if (bingeCount != other.bingeCount) return false
        if (isMiniPlayer != other.isMiniPlayer) return false
        // List equality is element-wise and depends on order, so segments ["a", "b"] and ["b",
        // "a"] make two instances unequal.
        if (accountSegment != other.accountSegment) return false
        if (contentSegment != other.contentSegment) return false
        if (personaSegment != other.personaSegment) return false
        if (playlist != other.playlist) return false
        if (location != other.location) return false
        if (siteSection != other.siteSection) return false
        if (caid != other.caid) return false
        if (fwVcid2 != other.fwVcid2) return false
        if (fwCuratorId != other.fwCuratorId) return false
        if (enableBrightline != other.enableBrightline) return false
        if (fwObfuscatedId != other.fwObfuscatedId) return false
        if (mtBaseUrl != other.mtBaseUrl) return false
        if (product != other.product) return false
        if (syndicator != other.syndicator) return false
        if (geostation != other.geostation) return false
        if (mvpdHash != other.mvpdHash) return false
        if (appBrand != other.appBrand) return false
        // Map equality ignores entry order, and a null map differs from any non-null one, even an
        // empty one.
        if (dataProtection != other.dataProtection) return false
        if (personaMaturityRating != other.personaMaturityRating) return false
        if (callSign != other.callSign) return false
        if (gpp != other.gpp) return false
        if (gppSid != other.gppSid) return false

        return true
    }

    /**
     * Uses the usual 31-multiplier fold over the same properties that equals checks, which keeps
     * equal instances at equal hashes. Booleans contribute 1 or 0, and Int arithmetic wraps on
     * overflow without error. For example, if brand hashes to h and coppaApplies is true, the
     * result after the second step is 31·h + 1.
     */
    override fun hashCode(): Int {
        var result = brand.hashCode()
        result = 31 * result + (if (coppaApplies) 1 else 0)
        result = 31 * result + deviceAdvertisingId.hashCode()
        result = 31 * result + deviceAdvertisingIdType.hashCode()
        result = 31 * result + (if (deviceAdvertisingTrackingConsent) 1 else 0)
        // A null bingeCount and a bingeCount of 0 both contribute 0 here, so they hash alike,
        // although equals still tells them apart.
        result = 31 * result + (bingeCount?.hashCode() ?: 0)
        result = 31 * result + (if (isMiniPlayer) 1 else 0)
        result = 31 * result + accountSegment.hashCode()
        result = 31 * result + contentSegment.hashCode()
        result = 31 * result + personaSegment.hashCode()
        result = 31 * result + (playlist?.hashCode() ?: 0)
        result = 31 * result + (location?.hashCode() ?: 0)
        result = 31 * result + (siteSection?.hashCode() ?: 0)
        result = 31 * result + (caid?.hashCode() ?: 0)
        result = 31 * result + (fwVcid2?.hashCode() ?: 0)
        result = 31 * result + (fwCuratorId?.hashCode() ?: 0)
        result = 31 * result + (if (enableBrightline) 1 else 0)
        result = 31 * result + (fwObfuscatedId?.hashCode() ?: 0)
        result = 31 * result + (mtBaseUrl?.hashCode() ?: 0)
        result = 31 * result + (product?.hashCode() ?: 0)
        result = 31 * result + (syndicator?.hashCode() ?: 0)
        result = 31 * result + (geostation?.hashCode() ?: 0)
        result = 31 * result + (mvpdHash?.hashCode() ?: 0)
        result = 31 * result + (appBrand?.hashCode() ?: 0)
        result = 31 * result + (dataProtection?.hashCode() ?: 0)
        result = 31 * result + (personaMaturityRating?.hashCode() ?: 0)
        result = 31 * result + (callSign?.hashCode() ?: 0)
        result = 31 * result + (gpp?.hashCode() ?: 0)
        result = 31 * result + (gppSid?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        // Prints every property verbatim, including deviceAdvertisingId, location and the segment
        // lists, so any log that uses this string carries those values.
        return "UserMetadata(brand=$brand, coppaApplies=$coppaApplies, deviceAdvertisingId=$deviceAdvertisingId, deviceAdvertisingIdType=$deviceAdvertisingIdType, deviceAdvertisingTrackingConsent=$deviceAdvertisingTrackingConsent, bingeCount=$bingeCount, isMiniPlayer=$isMiniPlayer, accountSegment=$accountSegment, contentSegment=$contentSegment, personaSegment=$personaSegment, playlist=$playlist, location=$location, siteSection=$siteSection, caid=$caid, fwVcid2=$fwVcid2, fwCuratorId=$fwCuratorId, enableBrightline=$enableBrightline, fwObfuscatedId=$fwObfuscatedId, mtBaseUrl=$mtBaseUrl, product=$product, syndicator=$syndicator, geostation=$geostation, mvpdHash=$mvpdHash, appBrand=$appBrand, dataProtection=$dataProtection, personaMaturityRating=$personaMaturityRating, callSign=$callSign, gpp=$gpp, gppSid=$gppSid)"
    }
}
