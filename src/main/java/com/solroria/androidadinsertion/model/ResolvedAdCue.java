/*
 * Wraps an AdCue together with the results of resolving it: the VAST or VMAP response, the chosen
 * ad break, ad-set manifests and a map from each linear creative to its wrappers. Most cue fields
 * are not stored here but are read and written straight through to the wrapped AdCue, so an AdCue
 * must be set before those accessors are used. Start time and duration are computed. Non-preroll
 * cues are shifted by a preroll offset, and when no stitched duration is known the duration is the
 * sum of the VAST ad durations.
 */
package com.solroria.androidadinsertion.model;

import com.solroria.androidadinsertion.model.vast.Ad;
import com.solroria.androidadinsertion.model.vast.Linear;
import com.solroria.androidadinsertion.model.vast.Vast;
import com.solroria.androidadinsertion.model.vast.Wrapper;
import com.solroria.androidadinsertion.model.vmap.Vmap;
import com.solroria.androidadinsertion.model.vmap.VmapAdBreak;
import com.solroria.androidadinsertion.util.TimeConversionUtil;

import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

public class ResolvedAdCue {
    private AdCue adCue;
    private Vast vastResponse;
    private Vmap vmapResponse;
    private VmapAdBreak vmapAdBreak;
    private List<AdSetManifest> ads;
    private AdSetManifest adSetManifest;
    private HashMap<Linear, List<Wrapper>> linearWrapperHashMap;

    private List<Ad> resolvedAdList;
    private Long duration;

    // offset added to the start time of non-preroll cues
    private Long prerollOffset = 0L;
    /**
     * In milliseconds, per its setter; once set, it replaces the duration computed from the VAST
     * response.
     */
    private Long stitchedAdDuration;

    public ResolvedAdCue() {}

    /**
     * Copies references only, so both objects share the same AdCue, and a delegated setter on
     * either changes both. The wrapper map, resolved ad list and stitched duration start as null,
     * and the preroll offset starts at 0.
     */
    public ResolvedAdCue(ResolvedAdCue adCue) {
        this.adCue = adCue.adCue;
        this.vastResponse = adCue.vastResponse;
        this.vmapResponse = adCue.vmapResponse;
        this.vmapAdBreak = adCue.vmapAdBreak;
        this.ads = adCue.ads;
        adSetManifest = adCue.adSetManifest;
        duration = adCue.duration;
    }

    public AdSetManifest getAdSetManifest() {
        return this.adSetManifest;
    }

    public void setAdSetManifest(AdSetManifest adSetManifest) {
        this.adSetManifest = adSetManifest;
    }

    public List<AdSetManifest> getAds() {
        return ads;
    }

    public void setAds(List<AdSetManifest> ads) {
        this.ads = ads;
    }


    public AdCue getAdCue() {
        return adCue;
    }

    public void setAdCue(AdCue adCue) {
        this.adCue = adCue;
    }

    public Vast getVastResponse() {
        return vastResponse;
    }

    public void setVastResponse(Vast vastResponse) {
        this.vastResponse = vastResponse;
    }

    public Vmap getVmapResponse() {
        return vmapResponse;
    }

    public void setVmapResponse(Vmap vmapResponse) {
        this.vmapResponse = vmapResponse;
    }

    public VmapAdBreak getVmapAdBreak() {
        return vmapAdBreak;
    }

    public void setVmapAdBreak(VmapAdBreak vmapAdBreak) {
        this.vmapAdBreak = vmapAdBreak;
    }

    /**
     * From here on, the accessors forward to adCue and throw NullPointerException if it was never
     * set.
     */
    public CAID getCaid() {
        return adCue.getCaid();
    }

    public void setCaid(CAID caid) {
        adCue.setCaid(caid);
    }

    public String getId() {
        return adCue.getId();
    }

    public void setId(String id) {
        adCue.setId(id);
    }

    public Long getIndex() {
        return adCue.getIndex();
    }

    public void setIndex(Long index) {
        adCue.setIndex(index);
    }

    public String getType() {
        return adCue.getType();
    }

    public void setType(String type) {
        adCue.setType(type);
    }

    public Long getTime() {
        return adCue.getTime();
    }

    public void setTime(Long time) {
        adCue.setTime(time);
    }

    public Long getElapsed() {
        return adCue.getElapsed();
    }

    public void setElapsed(Long elapsed) {
        adCue.setElapsed(elapsed);
    }

    /**
     * Preroll cues keep their own start and the others are shifted; for example a cue start of
     * 30000 with prerollOffset 15000 returns 45000. A null preroll flag throws when unboxed.
     */
    public Long getStartTime() {
        return getPreroll() ? adCue.getStartTime() : prerollOffset + adCue.getStartTime();
    }

    public void setStartTime(Long startTime) {
        adCue.setStartTime(startTime);
    }

    /**
     * Adds the wrapped cue's own duration rather than getDuration(), so a stitched duration does
     * not move the end time.
     */
    public Long getEndTime() { return getStartTime() + adCue.getDuration(); }

    public Boolean getPreroll() {
        return adCue.getPreroll();
    }

    public void setPreroll(Boolean preroll) {
        adCue.setPreroll(preroll);
    }

    public Boolean getPlayed() {
        return adCue.getPlayed();
    }

    public void setPlayed(Boolean played) {
        adCue.setPlayed(played);
    }

    public VideoSource getVideoSource() {
        return adCue.getVideoSource();
    }

    public void setVideoSource(VideoSource videoSource) {
        adCue.setVideoSource(videoSource);
    }

    public String getStationValue() {
        return adCue.getStationValue();
    }

    public void setStationValue(String stationValue) {
        adCue.setStationValue(stationValue);
    }

    public void setAdOptions(AdOptions adOptions){ adCue.setAdOptions(adOptions); }

    public AdOptions getAdOptions() {return adCue.getAdOptions();}

    public HashMap<Linear, List<Wrapper>> getLinearWrapperHashMap() {
        return linearWrapperHashMap;
    }

    public void setLinearWrapperHashMap(HashMap<Linear, List<Wrapper>> linearWrapperHashMap) {
        this.linearWrapperHashMap = linearWrapperHashMap;
    }

    public List<Ad> getResolvedAdList() {
        return resolvedAdList;
    }

    public void setResolvedAdList(List<Ad> resolvedAdList) {
        this.resolvedAdList = resolvedAdList;
    }

    public Long getStitchedAdDuration() {
        return stitchedAdDuration;
    }

    public void setStitchedAdDuration(Long stitchedAdDuration_ms) {
        this.stitchedAdDuration = stitchedAdDuration_ms;
    }

    /**
     * Read only by getStartTime, for non-preroll cues; a null value makes that addition throw.
     */
    public void setPrerollOffset(Long prerollOffset_ms) {
        this.prerollOffset = prerollOffset_ms;
    }

    /**
     * Each VAST ad duration string is converted to seconds and multiplied by 1000; for example ads
     * of 15 and 30 seconds give 45000. An ad whose conversion returns null is logged and adds
     * nothing, and an empty ad list gives 0.
     */
    public Long getDuration() {
        if (stitchedAdDuration != null) { return stitchedAdDuration; }

        long duration_ms = 0;
        for (Ad ad : getVastResponse().getAds()) {
            Long dayStampToSeconds = TimeConversionUtil.Companion.dayStampToSeconds(ad.getDuration());
            if (dayStampToSeconds != null) {
                duration_ms += dayStampToSeconds * 1000;
            }else {
                Timber.e("Duration tranformed from String to Long was null");
            }

        }
        
        return duration_ms;
    }
}
