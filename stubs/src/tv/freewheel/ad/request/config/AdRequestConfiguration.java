// Stand-in for the FreeWheel ad SDK (tv.freewheel), which no registry serves: the members its
// callers use.
package tv.freewheel.ad.request.config;

import java.util.ArrayList;
import java.util.List;

import tv.freewheel.ad.interfaces.IConstants;

/** Everything an ad request carries: server, profile, site section, video, key-values and slots. */
public class AdRequestConfiguration {
    public final String serverUrl;
    public final String playerProfile;
    private SiteSectionConfiguration siteSectionConfiguration;
    private VideoAssetConfiguration videoAssetConfiguration;
    private final List<KeyValueConfiguration> keyValues = new ArrayList<>();
    private final List<CapabilityConfiguration> capabilities = new ArrayList<>();
    private final List<TemporalSlotConfiguration> slots = new ArrayList<>();
    private IConstants.RequestMode requestMode = IConstants.RequestMode.ON_DEMAND;

    public AdRequestConfiguration(String serverUrl, String playerProfile) {
        this.serverUrl = serverUrl;
        this.playerProfile = playerProfile;
    }

    public void setSiteSectionConfiguration(SiteSectionConfiguration configuration) { siteSectionConfiguration = configuration; }
    public SiteSectionConfiguration getSiteSectionConfiguration() { return siteSectionConfiguration; }
    public void setVideoAssetConfiguration(VideoAssetConfiguration configuration) { videoAssetConfiguration = configuration; }
    public VideoAssetConfiguration getVideoAssetConfiguration() { return videoAssetConfiguration; }
    public void addKeyValueConfiguration(KeyValueConfiguration configuration) { keyValues.add(configuration); }
    public List<KeyValueConfiguration> getKeyValueConfigurations() { return keyValues; }
    public void addCapabilityConfiguration(CapabilityConfiguration configuration) { capabilities.add(configuration); }
    public void addSlotConfiguration(TemporalSlotConfiguration configuration) { slots.add(configuration); }
    public List<TemporalSlotConfiguration> getSlotConfigurations() { return slots; }
    public void setAdRequestMode(IConstants.RequestMode mode) { requestMode = mode; }
    public IConstants.RequestMode getAdRequestMode() { return requestMode; }
}
