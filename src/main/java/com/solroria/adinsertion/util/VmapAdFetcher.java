/*
 * Resolves a VMAP from the first preroll-flagged cue, then matches each VMAP break to one of the
 * supplied cues and resolves that break, storing each result in the store. getVmap is the entry
 * point; it sets resolvedAdCue and fills the list behind getResolvedAdCues, VMAP cue first and
 * break cues after. Matching depends on the VMAP cue's ad options: VOD assets match by time offset
 * within 15 seconds, others by "midN" break ids. A failed VMAP fetch dispatches an error event and
 * returns null, while a failed break is logged and skipped.
 */
package com.solroria.adinsertion.util;

import com.solroria.adinsertion.events.AdErrorEvent;
import com.solroria.adinsertion.store.PlayerStateStore;
import com.solroria.adinsertion.store.actions.PreResolvedAdCueAction;
import com.solroria.androidadinsertion.model.AdCue;
import com.solroria.androidadinsertion.model.AdOptions;
import com.solroria.androidadinsertion.model.ResolvedAdCue;
import com.solroria.androidadinsertion.model.vmap.Vmap;
import com.solroria.androidadinsertion.model.vmap.VmapAdBreak;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

import timber.log.Timber;

/**
 * Fetches VMAPs and sub-cues/vmapbreaks for player's discovered resources
 */
public class VmapAdFetcher {

    private final AdCue[] otherCues;
    private OkHttpClient client;
    private final PlayerStateStore store;
    private ResolvedAdCue resolvedAdCue;


    /**
     * Accumulates across calls, so calling getVmap twice appends the same kinds of entries again.
     */
    private ArrayList<ResolvedAdCue> resolvedAdCueArrayList = new ArrayList<>();

    public VmapAdFetcher(PlayerStateStore store, OkHttpClient client, AdCue[] otherCues){
        this.store = store;
        this.client = client;
        this.otherCues = otherCues;
    }

    public ResolvedAdCue getResolvedAdCue(){
        return this.resolvedAdCue;
    }

    public ResolvedAdCue[] getResolvedAdCues(){
        // Returns a new array, so callers cannot change the internal list through it.
        return resolvedAdCueArrayList.toArray(new ResolvedAdCue[0]);
    }

    public Vmap getVmap() {
        try {
            AdCue vmapCue = null;
            // Only the first preroll cue is used; if there is none, getVmap returns null without
            // dispatching an error.
            for (AdCue otherCue : otherCues) {
                if (otherCue.getPreroll()) {
                    vmapCue = otherCue;
                    break;
                }
            }

            if (vmapCue != null) {
                AdCueResolver adCueResolver = new AdCueResolver(store, client, vmapCue, otherCues);
                resolvedAdCue = adCueResolver.getResolvedAdCue();
                // A null result from the resolver throws here and ends up in the catch, which
                // reports the error event.
                Vmap vmap = resolvedAdCue.getVmapResponse();
                // Added even when the VMAP is null; process then does nothing.
                resolvedAdCueArrayList.add(resolvedAdCue);
                process(vmap);
                return vmap;
            }
        } catch(Exception e) {
            store.dispatchOutboundEvent(AdErrorEvent.Companion.create("Error getting VMAP"));
            Timber.e(e, "Error getting VMAP with %s cues", otherCues.length);
        }
        return null;
    }

    //
    // For each vmapBreak in vmap, create a resolved Ad Cue
    //
    private Vmap process( final Vmap vmap ) {
        if ( vmap != null ) {
            // Reads the field set in getVmap, so process must run only after resolvedAdCue is
            // assigned.
            AdOptions adOptions = resolvedAdCue.getAdOptions();
            List<ResolvedAdCue> resolvedAdCues = new ArrayList<>();

            Ad_Break:
            for (VmapAdBreak vmapBreak : vmap) {
                AdCue adCue = null;

                if ( adOptions.getVodAsset()) { // time-based ad marker?

                    // Offsets with no colon, such as "start", "end" or a percentage, are not clock
                    // times and are skipped.
                    if ( vmapBreak.getTimeOffset() != null && vmapBreak.getTimeOffset().contains( ":" ) == false ) {
                        continue;
                    }

                    long vmapBreakTimeMs = DateFormatUtils.hmsToSeconds( vmapBreak.getTimeOffset()) * 1000L;
                    for (int i = 0; i < otherCues.length; i++) {
                        AdCue otherCue = otherCues[ i ];

                        // A break at 600000 ms matches a cue whose start time is between 585000
                        // and 615000 ms inclusive.
                        if (otherCue.getStartTime() >= (vmapBreakTimeMs - 15000)  && otherCue.getStartTime() <= (vmapBreakTimeMs+15000)) {
                            // The first non-preroll cue in the window wins, and several breaks can
                            // match the same cue.
                            if ( otherCue.getPreroll() == false ) {
                                adCue = otherCue;
                                break;
                            }
                        }
                    }
                    if ( adCue == null ) { // failed to find matching resource?
                        continue;
                    }
                }
                else { // frame-based (mid00) ad marker?

                    // Any break id containing "pre" is skipped, because the preroll was already
                    // resolved as the VMAP cue.
                    if ( vmapBreak.getBreakId().contains( "pre" )) { // ignore preroll breaks - do not resolve
                        continue;
                    }
                    // A break id like "mid3" becomes 3 and maps to otherCues[2]; ids that do not
                    // parse, or give 0 or less, or exceed the number of known cues, are skipped.
                    String maybeNumber = vmapBreak.getBreakId().replace( "mid", "" );
                    int breakAdCount = -1;
                    try {
                        breakAdCount = Integer.parseInt( maybeNumber );
                    }
                    catch( Exception e ) {
                        // pass
                    }
                    if ( breakAdCount < 1 || breakAdCount > otherCues.length ) {
                        continue;
                    }
                    adCue = otherCues[ breakAdCount-1 ];
                }

                //
                // Resolve the vmapbreak
                //
                AdCueResolver sub_resolver = new AdCueResolver(
                    store, client, adCue, vmap, vmapBreak
                );

                try {

                    // This local shadows the field, so the VMAP cue stored in resolvedAdCue is not
                    // replaced.
                    ResolvedAdCue resolvedAdCue = sub_resolver.getResolvedAdCue();
                    resolvedAdCues.add(resolvedAdCue);
                    // Stored under "id" plus the cue id, e.g. cue id "7" gives key "id7".
                    store.dispatch(new PreResolvedAdCueAction("id" + adCue.getId(), resolvedAdCue));
                } catch (Exception e) {
                    Timber.w(e, "Error resolving ad cue.");
                }
            }

            // Break cues are appended only after the loop, so they follow the VMAP cue in the
            // list.
            resolvedAdCueArrayList.addAll(resolvedAdCues);
        }
        return vmap;
    }
}
