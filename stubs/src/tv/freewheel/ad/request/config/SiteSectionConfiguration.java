// Stand-in for the FreeWheel ad SDK (tv.freewheel), which no registry serves: the members its
// callers use.
package tv.freewheel.ad.request.config;

import tv.freewheel.ad.interfaces.IConstants;

/** The site section the ads are requested for. */
public class SiteSectionConfiguration {
    public final String id;
    public final IConstants.IdType idType;
    private String siteSectionId;
    private int networkId;
    private String fallbackId;

    public SiteSectionConfiguration(String id, IConstants.IdType idType) {
        this.id = id;
        this.idType = idType;
    }

    public void setSiteSectionId(String siteSectionId) { this.siteSectionId = siteSectionId; }
    public String getSiteSectionId() { return siteSectionId; }
    public void setNetworkId(int networkId) { this.networkId = networkId; }
    public int getNetworkId() { return networkId; }
    public void setFallbackId(String fallbackId) { this.fallbackId = fallbackId; }
    public String getFallbackId() { return fallbackId; }
}
