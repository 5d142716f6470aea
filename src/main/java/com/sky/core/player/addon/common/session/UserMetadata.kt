package com.sky.core.player.addon.common.session

/**
 * @property deviceAdvertisingId The advertising identification that is associated with the device
 * @property deviceAdvertisingIdType The type of identification that is provided in the deviceAdvertisingId field.
 */
class UserMetadata(
    val brand: String,
    val videoDurationInMillis: Long,
    val coppaApplies: Boolean,
    val deviceAdvertisingId: String,
    val deviceAdvertisingIdType: String,
    val deviceAdvertisingTrackingConsent: Boolean,
    val bingeCount: Int?,
    val isMiniPlayer: Boolean,
    val accountSegment: List<String?>,
    val contentSegment: List<String?>,
    val personaSegment: List<String?>,
    data: PlaylistData?,
    val location: Location?,
    val siteSection: String?,
    private val genre: String?,
    private val caid: String?,
    private val fwVcid2: String?,
    val fwCuratorId: String?,
    val brightlineEnabled: Boolean,
    private val fwObfuscatedId: String?,
    val appleAppTrackingTransparencyStatus: Int? = null,
    val product: String? = null,
    val syndicator: String? = null,
    val geostation: String? = null,
    val customProperties: Map<String?, String?>? = null,
    val dataProtection: Map<String, Any>? = null,
    val mvpdHash: String? = null,
    val appBrand: String? = null,
    val callSign: String? = null,
    val initialConnection: InitialConnection? = null,
    val gpp: String? = null,
    val gppSid: String? = null
) {
    // The playlist data passed to the constructor is retained as is.
    val playlist: PlaylistData? = data

    /**
     * Compares every property pairwise with ==, returning false at the first mismatch; for
     * nullable properties two nulls count as equal, and the lists and maps compare element by
     * element through their own equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Kotlin classes are final unless marked open, and this one is not, so only another
        // UserMetadata gets past this check.
        if (other !is UserMetadata) return false

        if (brand != other.brand) return false
        if (videoDurationInMillis != other.videoDurationInMillis) return false
        if (coppaApplies != other.coppaApplies) return false
        if (deviceAdvertisingId != other.deviceAdvertisingId) return false
        if (deviceAdvertisingIdType != other.deviceAdvertisingIdType) return false
        if (deviceAdvertisingTrackingConsent != other.deviceAdvertisingTrackingConsent) return false
        if (bingeCount != other.bingeCount) return false
        if (isMiniPlayer != other.isMiniPlayer) return false
        // List equality depends on order and content, so ["a", null] differs from [null, "a"],
        // while null entries match null entries.
        if (accountSegment != other.accountSegment) return false
        if (contentSegment != other.contentSegment) return false
        if (personaSegment != other.personaSegment) return false
        // Two null playlists count as equal.
        if (playlist != other.playlist) return false
        if (location != other.location) return false
        if (siteSection != other.siteSection) return false
        if (genre != other.genre) return false
        if (caid != other.caid) return false
        if (fwVcid2 != other.fwVcid2) return false
        if (fwCuratorId != other.fwCuratorId) return false
        if (brightlineEnabled != other.brightlineEnabled) return false
        if (fwObfuscatedId != other.fwObfuscatedId) return false
        if (appleAppTrackingTransparencyStatus != other.appleAppTrackingTransparencyStatus) return false
        if (product != other.product) return false
        if (syndicator != other.syndicator) return false
        if (geostation != other.geostation) return false
        if (customProperties != other.customProperties) return false
        if (dataProtection != other.dataProtection) return false
        if (mvpdHash != other.mvpdHash) return false
        if (appBrand != other.appBrand) return false
        if (callSign != other.callSign) return false
        if (initialConnection != other.initialConnection) return false
        if (gpp != other.gpp) return false
        if (gppSid != other.gppSid) return false

        // Reaching here means every property matched, so the two instances are interchangeable for
        // hashing and map lookups.
        return true
    }

    /**
     * Folds each property into a running Int with the multiplier 31, in the same order as equals,
     * so equal instances always give equal hashes; overflow simply wraps around.
     */
    override fun hashCode(): Int {
        var result = brand.hashCode()
        result = 31 * result + videoDurationInMillis.hashCode()
        // Booleans add 1 or 0; if brand hashes to h and videoDurationInMillis to d, the result
        // after this step is 31 * (31 * h + d) + 1 when coppaApplies is true.
        result = 31 * result + (if (coppaApplies) 1 else 0)
        result = 31 * result + deviceAdvertisingId.hashCode()
        result = 31 * result + deviceAdvertisingIdType.hashCode()
        result = 31 * result + (if (deviceAdvertisingTrackingConsent) 1 else 0)
        // A null contributes 0, the same as an Int 0 would, so null and 0 collide in the hash
        // while equals still tells them apart.
        result = 31 * result + (bingeCount?.hashCode() ?: 0)
        result = 31 * result + (if (isMiniPlayer) 1 else 0)
        result = 31 * result + accountSegment.hashCode()
        result = 31 * result + contentSegment.hashCode()
        result = 31 * result + personaSegment.hashCode()
        // A null playlist contributes 0, like the other nullable properties.
        result = 31 * result + (playlist?.hashCode() ?: 0)
        result = 31 * result + (location?.hashCode() ?: 0)
        result = 31 * result + (siteSection?.hashCode() ?: 0)
        result = 31 * result + (genre?.hashCode() ?: 0)
        result = 31 * result + (caid?.hashCode() ?: 0)
        result = 31 * result + (fwVcid2?.hashCode() ?: 0)
        result = 31 * result + (fwCuratorId?.hashCode() ?: 0)
        result = 31 * result + (if (brightlineEnabled) 1 else 0)
        result = 31 * result + (fwObfuscatedId?.hashCode() ?: 0)
        result = 31 * result + (appleAppTrackingTransparencyStatus?.hashCode() ?: 0)
        result = 31 * result + (product?.hashCode() ?: 0)
        result = 31 * result + (syndicator?.hashCode() ?: 0)
        result = 31 * result + (geostation?.hashCode() ?: 0)
        result = 31 * result + (customProperties?.hashCode() ?: 0)
        result = 31 * result + (dataProtection?.hashCode() ?: 0)
        result = 31 * result + (mvpdHash?.hashCode() ?: 0)
        result = 31 * result + (appBrand?.hashCode() ?: 0)
        result = 31 * result + (callSign?.hashCode() ?: 0)
        result = 31 * result + (initialConnection?.hashCode() ?: 0)
        result = 31 * result + (gpp?.hashCode() ?: 0)
        result = 31 * result + (gppSid?.hashCode() ?: 0)
        return result
    }

    /**
     * Builds one string naming every property, private ones included. Nulls print as "null", and
     * lists and maps use their own toString form. The playlist entry prints the data argument
     * that was passed in.
     */
    override fun toString(): String {
        return "UserMetadata(brand=$brand, videoDurationInMillis=$videoDurationInMillis, coppaApplies=$coppaApplies, deviceAdvertisingId=$deviceAdvertisingId, deviceAdvertisingIdType=$deviceAdvertisingIdType, deviceAdvertisingTrackingConsent=$deviceAdvertisingTrackingConsent, bingeCount=$bingeCount, isMiniPlayer=$isMiniPlayer, accountSegment=$accountSegment, contentSegment=$contentSegment, personaSegment=$personaSegment, playlist=$playlist, location=$location, siteSection=$siteSection, genre=$genre, caid=$caid, fwVcid2=$fwVcid2, fwCuratorId=$fwCuratorId, brightlineEnabled=$brightlineEnabled, fwObfuscatedId=$fwObfuscatedId, appleAppTrackingTransparencyStatus=$appleAppTrackingTransparencyStatus, product=$product, syndicator=$syndicator, geostation=$geostation, customProperties=$customProperties, dataProtection=$dataProtection, mvpdHash=$mvpdHash, appBrand=$appBrand, callSign=$callSign, initialConnection=$initialConnection, gpp=$gpp, gppSid=$gppSid)"
    }
}
