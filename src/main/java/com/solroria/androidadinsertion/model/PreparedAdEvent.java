/*
 * Tracks one scheduled ad event through preparation. It links the scheduled event to its resolved
 * cue, keeps a working list of the cue's VAST ads still to play, and exposes the cue's ad manifest
 * strings. Setting the resolved cue fills the unplayed list, rebuildUnplayedAds refills it from
 * the same response, and buildCurrentlyPreparingAdManifests copies the manifest list into a
 * separate list.
 */
package com.solroria.androidadinsertion.model;

import com.solroria.androidadinsertion.model.vast.Ad;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PreparedAdEvent {

    private ScheduledAdEvent scheduledAdEvent;
    private ResolvedAdCue resolvedAdCue;
    private List<Ad> unplayedAds;
    /**
     * Starts empty; buildCurrentlyPreparingAdManifests replaces it with a new ArrayList on each
     * call.
     */
    private List<String> currentlyPreparingAdManifests = new LinkedList<>();

    public List<Ad> getUnplayedAds() {
        return unplayedAds;
    }

    public ResolvedAdCue getResolvedAdCue() {
        return resolvedAdCue;
    }

    /**
     * The cue and its VAST response must be non-null. The ads go into a new list, so removing
     * entries from unplayedAds leaves the response's own list unchanged.
     */
    public void setResolvedAdCue(ResolvedAdCue resolvedAdCue) {
        this.resolvedAdCue = resolvedAdCue;
        List<Ad> activeAds = resolvedAdCue.getVastResponse().getAds();
        unplayedAds = new ArrayList<>(activeAds.size());
        unplayedAds.addAll(activeAds);
    }

    public ScheduledAdEvent getScheduledAdEvent() {
        return scheduledAdEvent;
    }

    public void setScheduledAdEvent(ScheduledAdEvent scheduledAdEvent) {
        this.scheduledAdEvent = scheduledAdEvent;
    }

    /**
     * The list is empty when no cue or manifest is set.
     */
    public void buildCurrentlyPreparingAdManifests() {
        currentlyPreparingAdManifests = new ArrayList<>();
        if (resolvedAdCue != null) {
            AdSetManifest adSetManifest = resolvedAdCue.getAdSetManifest();
            if (adSetManifest != null) {
                currentlyPreparingAdManifests.addAll(adSetManifest.getAdManifests());
            }
        }
    }

    public List<String> getCurrentlyPreparingAdManifests() {
        return currentlyPreparingAdManifests;
    }

    /**
     * Unlike the copy built above, this returns whatever the manifest returns, or null when no cue
     * or manifest is set.
     */
    public List<String> getAdManifests() {
        if (resolvedAdCue != null) {
            AdSetManifest adSetManifest = resolvedAdCue.getAdSetManifest();
            if (adSetManifest != null) {
                return adSetManifest.getAdManifests();
            }
        }

        return null;
    }

    /**
     * Call this to rebuild the entire list of ads to be played out.
     */
    public void rebuildUnplayedAds() {
        // resolvedAdCue must already be set, or this throws NullPointerException.
        List<Ad> activeAds = resolvedAdCue.getVastResponse().getAds();
        unplayedAds = new ArrayList<>(activeAds.size());
        unplayedAds.addAll(activeAds);
    }
}
