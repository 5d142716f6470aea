// Stand-in for the FreeWheel ad SDK (tv.freewheel), which no registry serves: the members its
// callers use.
package tv.freewheel.ad.request.config;

import tv.freewheel.ad.interfaces.IConstants;

/** The video the ads play with: its id, length (seconds) and how it starts. */
public class VideoAssetConfiguration {
    public final String id;
    public final IConstants.IdType idType;
    public final double duration;
    public final IConstants.VideoAssetDurationType durationType;
    public final IConstants.VideoAssetAutoPlayType autoPlayType;
    private int networkId;
    private String fallbackId;

    public VideoAssetConfiguration(String id, IConstants.IdType idType, double duration,
            IConstants.VideoAssetDurationType durationType, IConstants.VideoAssetAutoPlayType autoPlayType) {
        this.id = id;
        this.idType = idType;
        this.duration = duration;
        this.durationType = durationType;
        this.autoPlayType = autoPlayType;
    }

    public void setNetworkId(int networkId) { this.networkId = networkId; }
    public int getNetworkId() { return networkId; }
    public void setFallbackId(String fallbackId) { this.fallbackId = fallbackId; }
    public String getFallbackId() { return fallbackId; }
}
