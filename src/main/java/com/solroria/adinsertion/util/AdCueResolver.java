/*
 * Resolves one ad cue into a playable ResolvedAdCue. It fetches the ad response, or reuses a
 * cached copy, and reads it as VMAP or VAST. It then picks the matching break, filters ads,
 * follows wrapper chains and builds the manifest. getResolvedAdCue drives the fetch path in a
 * fixed order: performVastRequest, discardUnsequencedAds, resolveAllWrappers, getAdData; the
 * prefetched constructor runs the last three on a VAST it is handed. Each step reads and rewrites
 * the VAST held by the shared resolvedAdCue field, so each expects the earlier ones to have run.
 * Viewed-ad ids and cached VMAP text live in the SDK's private shared preferences.
 */
package com.solroria.adinsertion.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.solroria.adinsertion.events.AdErrorEvent;
import com.solroria.adinsertion.exoplayer.CacheUserModel;
import com.solroria.adinsertion.exoplayer.model.EventConfig;
import com.solroria.adinsertion.store.PlayerState;
import com.solroria.adinsertion.store.PlayerStateStore;
import com.solroria.androidadinsertion.events.EmptyVastEvent;
import com.solroria.androidadinsertion.events.NonLinearAdsUpdated;
import com.solroria.androidadinsertion.logging.AdInsertionLogger;
import com.solroria.androidadinsertion.model.AdCue;
import com.solroria.androidadinsertion.model.AdOptions;
import com.solroria.androidadinsertion.model.AdSetManifest;
import com.solroria.androidadinsertion.model.ContentKind;
import com.solroria.androidadinsertion.model.ResolvedAdCue;
import com.solroria.androidadinsertion.model.VastConfig;
import com.solroria.androidadinsertion.model.adprovider.AdProvider;
import com.solroria.androidadinsertion.model.adprovider.FWAdProvider;
import com.solroria.androidadinsertion.model.vast.Ad;
import com.solroria.androidadinsertion.model.vast.Creative;
import com.solroria.androidadinsertion.model.vast.ErrorCode;
import com.solroria.androidadinsertion.model.vast.Impression;
import com.solroria.androidadinsertion.model.vast.InLine;
import com.solroria.androidadinsertion.model.vast.Linear;
import com.solroria.androidadinsertion.model.vast.MediaFile;
import com.solroria.androidadinsertion.model.vast.Vast;
import com.solroria.androidadinsertion.model.vast.Wrapper;
import com.solroria.androidadinsertion.model.vmap.Vmap;
import com.solroria.androidadinsertion.model.vmap.VmapAdBreak;
import com.solroria.androidadinsertion.util.AdSetManifestGenerator;
import com.solroria.androidadinsertion.util.ListExtensions;
import com.solroria.androidadinsertion.util.Optional;
import com.solroria.androidadinsertion.util.StringUtils;
import com.solroria.androidadinsertion.util.VastResponseParser;
import com.solroria.androidadinsertion.util.Vector2Int;
import com.solroria.androidadinsertion.util.VmapResponseParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import timber.log.Timber;

public class AdCueResolver {
    /**
     * Prefix of the preferences key that holds, as JSON read into CacheUserModel, the viewed ad
     * ids for one video source; the source URL is appended to it.
     */
    public static final String ALREADYVIEWEDIDS = "alreadyViewedIds";
    private final AdCue adCue;
    /**
     * Further cues handed to the ad provider; the last non-preroll one supplies the time position
     * in createAdUrl.
     */
    private final AdCue[] otherCues;
    private AdOptions options;
    private final String uuid;
    private PlayerStateStore store;
    private OkHttpClient client;
    private VastConfig vastConfig;
    /**
     * Built lazily by getResolvedAdCue or eagerly by the prefetched constructor; once non-null it
     * is returned as is on every later call.
     */
    private ResolvedAdCue resolvedAdCue;
    private HashMap<Linear, List<Wrapper>> linearWrapperHashMap = new HashMap<>();

    public AdCueResolver(PlayerStateStore store, OkHttpClient client, AdCue adCue) {
        // An empty array, not null, so createAdUrl takes the branch that passes cues to the
        // provider, and it finds no time position.
        this(store, client, adCue, new AdCue[] {});
    }

    public AdCueResolver(PlayerStateStore store, OkHttpClient client, AdCue masterAdCue, AdCue[] startCues) {
        this.store = store;
        this.client = client;
        this.adCue = masterAdCue;
        this.otherCues = startCues;
        // Options and VAST config are read once here from the store; later changes in the store
        // are not seen by this resolver.
        this.options = this.store.getOnce(PlayerState::getAdOptions);
        this.uuid = options.getUuid();
        this.vastConfig = this.store.getOnce(state -> state.getResource().getVastConfig());
    }

    public AdCueResolver(PlayerStateStore store, OkHttpClient client, AdCue adcue, Vmap vmapResponse, VmapAdBreak vabreak) {
        this(store, client, adcue);

        // The cue is built here, so getResolvedAdCue returns it directly and no request is made;
        // the break's own VAST takes the place of the fetch step.
        resolvedAdCue = new ResolvedAdCue();
        resolvedAdCue.setAdCue(adcue);

        // Add the prefetched VAST response
        resolvedAdCue.setVmapAdBreak(vabreak);
        resolvedAdCue.setVastResponse(vabreak.getVast());

        // Add the prefetched VMAP response
        resolvedAdCue.setVmapResponse(vmapResponse);

        // Same order as the fetch path minus performVastRequest; a failure is only logged and the
        // partly processed cue stays in place.
        try {
            discardUnsequencedAds();
            resolveAllWrappers();
            getAdData();
        } catch (Exception e) {
            Timber.e(e, "Could not complete AdCueResolver with preResolvedVast.");
        }
    }

    /**
     * The result is built once and then reused. If the fetch path fails, a fresh empty cue is
     * returned instead, and the partly built one is dropped so a later call fetches again.
     */
    public ResolvedAdCue getResolvedAdCue() {

        if (resolvedAdCue != null) {
            return resolvedAdCue;
        }

        try {
            resolvedAdCue = new ResolvedAdCue();
            resolvedAdCue.setAdCue(adCue);
            // Each step rewrites the VAST on resolvedAdCue: fetch and pick it, drop unsequenced
            // and viewed ads, replace wrappers with their inline ads, then build the manifest from
            // the playable linears.
            performVastRequest();
            discardUnsequencedAds();
            resolveAllWrappers();
            getAdData();
            return resolvedAdCue;
        } catch (Exception e) {
            Timber.e(e, "There was a problem getting resolved ad cues");
            resolvedAdCue = null;
        }

        return generateEmptyResolvedCue();
    }

    /**
     * Performs a VAST request, and then parses the response into a VAST response.
     */
    private void performVastRequest() throws Exception {
        List<VmapAdBreak> nonVmapBreaks = new ArrayList<>();
        String url = createAdUrl();
        // An empty URL from createAdUrl is reported to the app and aborts the request;
        // getResolvedAdCue catches the exception and returns an empty cue.
        if (url.isEmpty()) {
            store.dispatchOutboundEvent(AdErrorEvent.Companion.create("Cannot complete VAST request without profile ID or AdSettings"));
            throw new IllegalStateException("Cannot complete VAST request without profile ID or AdSettings");
        }
        // Get the contents of the VAST ad request and parse them.
        // Available "VAST responses" are: Vast, Vmap, or none there of.
        String content = getSaveVmap(url);
        // Cached text is used only when it is non-blank and the viewed-id entry for the current
        // source has not expired; otherwise the URL is fetched and the fresh body is stored under
        // the URL key, whether or not caching is switched on.
        if (!(content != null && content.trim().length() > 0 && isCacheReady(url))) {
            Request request = new okhttp3.Request.Builder().url(url).build();


            Response response = this.client.newCall(request).execute();
            if (response.isSuccessful() && response.body() != null) {

                content = response.body().string();
                response.body().close();
                saveVmap(content, url);
            } else {
                response.close();
                store.dispatchOutboundEvent(EmptyVastEvent.create(url, "VAST HTTP Request failed."));
                // A non-success status or missing body ends the fetch path, and getResolvedAdCue
                // then returns an empty cue.
                throw new RuntimeException("VAST Call Failed");
            }
        }

        // Try to parse the content as VMAP first
        Optional<Vmap> vmapOptional = new VmapResponseParser(content).tryParse();

        if (vmapOptional.isPresent()) {
            Vmap vmap = vmapOptional.get();
            resolvedAdCue.setVmapResponse(vmap);
            // Found a VMAP response!
            // Match the ad break's vast response to this adcue
            Vast vast = null;
            boolean found = false;
            // Every break is scanned: all nonlinear ones are collected for the NonLinearAdsUpdated
            // event, while only the first break that matches this cue supplies the VAST.
            for (VmapAdBreak ab : vmap.getAdBreaksList()) {

                if (ab.getBreakType().equalsIgnoreCase("nonlinear")) {
                    nonVmapBreaks.add(ab);
                }

                if (options.getVodAsset()) {
                    if (resolvedAdCue.getPreroll()) {
                        // For VOD prerolls, the first break whose time offset is "start", in any
                        // case, is taken.
                        if (ab.getTimeOffset() != null && ab.getTimeOffset().toLowerCase().equals("start") && !found) {
                            vast = ab.getVast();
                            found = true;
                        }
                    } else {
                        // Mid-rolls match within 15 seconds either side: for a cue starting at
                        // 60000 ms, an offset that hmsToSeconds turns into 65 seconds gives 65000,
                        // inside 45000..75000, so it is taken.
                        long adTime = DateFormatUtils.hmsToSeconds(ab.getTimeOffset()) * 1000L;
                        if (adTime >= (resolvedAdCue.getStartTime() - 15000) && adTime <= (resolvedAdCue.getStartTime()) + 15000 && !found) {
                            vast = ab.getVast();
                            found = true;
                        }
                    }
                } else {

                    // The concatenation binds tighter than the conditional, so the id is "pre" for
                    // a preroll and "mid" followed by the cue id otherwise; the break id is
                    // lowercased before the compare.
                    String m_breakId = resolvedAdCue.getPreroll() ? "pre" : "mid" + resolvedAdCue.getAdCue().getId();
                    if (ab.getBreakId().toLowerCase().equals(m_breakId) && !found) {
                        vast = ab.getVast();
                        found = true;
                    }

                }
            }

            store.dispatchOutboundEvent(new NonLinearAdsUpdated(nonVmapBreaks));

            // With no matching break a null VAST is set below; the later steps each check for a
            // null response before using it.
            if (vast == null || vast.getAds() == null || vast.getAds().isEmpty()) {
                store.dispatchOutboundEvent(EmptyVastEvent.create(url, "No ads returned by server."));
            }

            resolvedAdCue.setVastResponse(vast);
        } else {
            // Attempt to parse a single VAST response
            Optional<Vast> vastOptional = parseVastContents(content);

            if (vastOptional.isPresent()) {
                Vast response = vastOptional.get();

                resolvedAdCue.setVastResponse(response);
                // Got an empty VAST
                if (response.getAds() == null || response.getAds().isEmpty()) {
                    store.dispatchOutboundEvent(EmptyVastEvent.create(url, "No ads returned by server."));

                }
            } else {
                // Neither VMAP nor VAST could be parsed
                store.dispatchOutboundEvent(EmptyVastEvent.create(url, "No VAST or VMAP object present in VAST response."));
                // Unparseable content becomes an empty VAST rather than null, so later steps see
                // zero ads.
                resolvedAdCue.setVastResponse(generateEmptyVast());
            }
        }
    }

    /**
     * Returns true only if a viewed-id entry exists for the active source and CacheUserModel
     * reports it not expired for the store's maximum cached video duration. When the entry has
     * expired, the cached response stored under the given URL key is removed, so the next lookup
     * misses it.
     */
    private boolean isCacheReady(String url) {
        String source = this.store.getOnce(state -> state.getActiveVideoSource().getSourceUrl());
        SharedPreferences prefs = this.store.getOnce().getContext().getSharedPreferences("com.solroria.androidadinsertion", Context.MODE_PRIVATE);
        int cacheDuration = this.store.getOnce(state -> state.getResource().getMaxCachedVideoDuration());
        String oldUsers = prefs.getString(ALREADYVIEWEDIDS + source, "");
        if (oldUsers == "") {
            return false;
        } else {
            // this user has an entry, check if it is still valid.
            Gson gson = new Gson();
            CacheUserModel cacheUserModel = gson.fromJson(oldUsers, CacheUserModel.class);
            boolean isCacheReady = cacheUserModel.isNotExpired(cacheDuration);

            if (!isCacheReady){
                SharedPreferences.Editor editor = prefs.edit();
                editor.remove(url);
                editor.apply();
            }

            return isCacheReady;
        }
    }

    /**
     * Stores the raw response text keyed by the full ad URL, so a request with a different URL
     * never reuses it.
     */
    private void saveVmap(String content, String url) {
        SharedPreferences prefs = this.store.getOnce().getContext().getSharedPreferences("com.solroria.androidadinsertion", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(url, content);
        editor.apply();
    }

    /**
     * Returns the text cached for this URL only when the resource's VMAP caching flag is set;
     * otherwise, or on a miss, the empty string, which performVastRequest treats as no cache.
     */
    private String getSaveVmap(String url) {
        String content = "";
        boolean isCached = this.store.getOnce().getResource().getVMapCached();
        if (isCached) {
            SharedPreferences prefs = this.store.getOnce().getContext().getSharedPreferences("com.solroria.androidadinsertion", Context.MODE_PRIVATE);
            content = prefs.getString(url, "");
        }
        return content;
    }

    /**
     * Creates a ResolveAdCue struct with a VAST object that has no Ads.
     */
    private ResolvedAdCue generateEmptyResolvedCue() {
        Timber.i("Generating an empty resolved ad cue now!");
        // Unlike the cue on the fetch path, this one gets no manifest or resolved ad list, and it
        // is not stored in resolvedAdCue.
        ResolvedAdCue generatedCue = new ResolvedAdCue();
        generatedCue.setAdCue(adCue);
        generatedCue.setVastResponse(generateEmptyVast());
        return generatedCue;
    }

    /**
     * Creates an empty Vmap with no ad breaks.
     */
    private Vmap generateEmptyVmap() {
        Vmap v = new Vmap();
        v.setAdBreaksList(new ArrayList<>(0));
        return v;
    }

    /**
     * Creates an empty Vast to be used if something goes wrong requesting or parsing it.
     */
    private Vast generateEmptyVast() {
        Vast v = new Vast();
        v.setAds(new ArrayList<>(0));
        return v;
    }

    /**
     * With a response from the Vast server, filter out and portion out the parsed tree.
     */
    private void getAdData() {
        // Order matters: getLinearsFromVast trims each kept ad's media files and records the kept
        // ads on the cue before the manifest generator sees the linears.
        Vast vastResponse = resolvedAdCue.getVastResponse();
        List<Linear> linearList = getLinearsFromVast(vastResponse, resolvedAdCue);

        // Only the response's own error list is reported here; errors that merge folded into
        // inline ads stay on those ads.
        if (vastResponse != null && vastResponse.getErrors() != null) {

            sendErrorReport(vastResponse.getErrors());
        }

        AdSetManifestGenerator manifestGenerator = new AdSetManifestGenerator(linearList, adCue, client);
        Optional<AdSetManifest> asManifest = manifestGenerator.parse();
        resolvedAdCue.setAdSetManifest(asManifest.get());

        // Attach the linear-to-wrapper map to the resolved cue.
        resolvedAdCue.setLinearWrapperHashMap(linearWrapperHashMap);
    }

    /**
     * Drops ads without a positive sequence and ads that have already been viewed.
     */
    private void discardUnsequencedAds() {
        Vast response = resolvedAdCue.getVastResponse();

        if (response != null) {
            List<Ad> priorAds = response.getAds();
            // Ads whose sequence is not above zero are dropped, so a response whose ads all lack a
            // positive sequence ends up empty.
            List<Ad> filteredAds = ListExtensions.filter(response.getAds(), a -> a.getSequence() > 0);

            // The same viewed-id filter runs again after wrapper resolution and in
            // getLinearsFromVast; each pass reads the preferences afresh.
            filteredAds = getUnPlayAds(store.getOnce().getContext(), filteredAds);
            response.setAds(filteredAds);

            Timber.v("Filtered ads %s -> %s", priorAds != null ? priorAds.size() : 0, filteredAds.size());
        }
    }

    /**
     * Resolves any VAST wrappers.
     */
    private void resolveAllWrappers() {
        Vast response = resolvedAdCue.getVastResponse();
        if (response != null) {
            List<Ad> ads = response.getAds();
            List<Ad> resolvedAds = new ArrayList<>();
            if (ads != null) {
                for (int i = 0; i < ads.size(); i++) {
                    Ad ad = ads.get(i);
                    // Only pure wrappers are fetched; an ad with an inline part, or with neither
                    // part, is kept unchanged.
                    if (ad.getInLine() == null && ad.getWrapper() != null) {
                        Timber.v("Resolving vast wrapper for ad %s", i);
                        ResolvedWrapper wrapper = resolveWrapper(ad.getWrapper());
                        Ad wAd = wrapper.ad;
                        // A chain that yields no inline ad drops this wrapper ad from the list,
                        // leaving the other ads in place.
                        if (wAd == null) {
                            Timber.e("RE:VAST Error: Could not resolve a playable ad. %s.", ErrorCode.WRAPPER_NO_ADS);
                        } else {
                            // The inline ad takes the outer ad's id and sequence so the viewed-id
                            // filter and sequencing treat it as the ad it replaces; then the
                            // chain's tracking, impressions, errors and creatives are folded into
                            // it.
                            wAd.setId(ad.getId());
                            wAd.setSequence(ad.getSequence());
                            Timber.v("Passed ad ID/Sequence %s/%s and merging with %s vast wrappers", wAd.getId(), wAd.getSequence(), wrapper.wrappers.size());
                            merge(wAd, wrapper.wrappers);
                            resolvedAds.add(wAd);
                        }
                    } else {
                        resolvedAds.add(ad);
                    }
                }

                // Discard ads that have already been watched
                response.setAds(getUnPlayAds(store.getOnce().getContext(), resolvedAds));
            }
        }
    }

    /**
     * Starts the chain at depth 0 with an empty list that the recursion fills, outermost wrapper
     * first, with every wrapper whose target returned ads.
     */
    public ResolvedWrapper resolveWrapper(Wrapper wrapper) {
        ResolvedWrapper parentWrapper = new ResolvedWrapper();
        parentWrapper.wrappers = new LinkedList<>();
        parentWrapper.ad = resolveWrapper(wrapper, 0, parentWrapper.wrappers);
        Timber.v("Resolved vast wrapper with a chain of %s", parentWrapper.wrappers.size());
        return parentWrapper;
    }

    /**
     * Performs VAST wrapper resolution.
     *
     * @param curr The wrapper to resolve.
     * @param currDepth The current nesting depth of the wrapper chain.
     * @param childWrappers Collects every wrapper passed on the way.
     *
     * @return The resolved inline ad, or null if none could be resolved.
     */
    private Ad resolveWrapper(Wrapper curr, int currDepth, List<Wrapper> childWrappers) {

        // Check if we've exceeded our nesting limit for parsing wrappers.
        if (currDepth > vastConfig.getWrapperLimit()) {
            // Depth starts at 0 and the check is strict, so with a limit of 3, depths 0 to 3 are
            // fetched, four wrappers in all, and a fifth gives up.
            Timber.tag("RE:VAST Error").e(ErrorCode.WRAPPER_LIMIT.toString());
            return null;
        }

        try {
            String url = curr.getVastAdTagUri().getText();
            // Any failure in the fetch, such as a bad status or a thrown parse error, lands in the
            // catch below and is logged under the timeout code.
            String content = fetchWrapperContents(url);
            Vast vastResp = null;
            Optional<Vast> vastRespOptional = parseVastContents(content);

            if (vastRespOptional.isPresent()) {
                vastResp = vastRespOptional.get();
            }

            if (vastResp == null || vastResp.getAds().size() == 0) {
                // If we have no ads, our wrapper chain has ended.
                Timber.tag("RE:Vast Error").e(ErrorCode.WRAPPER_NO_ADS.toString());
                return null;
            }

            // The wrapper is recorded only after its target returned ads, so a failing last hop is
            // not merged.
            childWrappers.add(curr);
            boolean followAdditionalWrappers = curr.isFollowAdditionalWrappers();

            // Only the first ad matching the predicate is followed; a further wrapper is followed
            // only when this wrapper allows it, otherwise the chain ends with null.
            Ad ad = ListExtensions.first(vastResp.getAds(), a -> a.getLinear() != null);
            InLine iLn = null;
            Wrapper wR = null;
            if (ad.getInLine() != null) {
                iLn = ad.getInLine();
            } else if (ad.getWrapper() != null && followAdditionalWrappers) {
                wR = ad.getWrapper();
            }

            if (iLn != null) {
                return ad;
            } else if (wR != null) {
                return resolveWrapper(wR, currDepth + 1, childWrappers);
            }
        }
        catch(Exception e) {
            Timber.tag("RE:VAST Error").e(ErrorCode.WRAPPER_TIMEOUT.toString());
        }

        return null;
    }

    /**
     * Merges the tracking events, impressions, errors and creatives of the wrapper chain
     * into the resolved inline ad.
     *
     * @param ad The resolved inline ad.
     * @param wrappers The wrappers that led to the ad.
     */
    private static void merge(Ad ad, List<Wrapper> wrappers) {
        // Only the first creative with a linear and media files receives the merged tracking
        // events; if none exists, nothing is merged.
        Creative adCr = ListExtensions.first(ad.getInLine().getCreatives().getCreativeList(), c -> c.getLinear() != null && c.getLinear().getMediaFiles() != null);

        if (adCr != null) {
            Linear aL = adCr.getLinear();

            List mergedTrackings = new ArrayList<>(aL.getTrackingEvents().getTrackingList());
            com.solroria.androidadinsertion.model.vast.InLine il = ad.getInLine();
            List<Creative> creaList = new ArrayList<>(il.getCreatives().getCreativeList());
            List<Impression> mergedImpressions = new ArrayList<>();
            List<com.solroria.androidadinsertion.model.vast.Error> mergedErrors = new ArrayList<>();

            if (il.getImpressionList() != null) {
                mergedImpressions.addAll(il.getImpressionList());
            }

            if (il.getErrors() != null) {
                mergedErrors.addAll(il.getErrors());
            }

            // Wrappers are taken in chain order, outermost first, and their items are appended
            // after the inline ad's own, so the inline entries keep their places.
            for (Wrapper wrapper : wrappers) {
                List<Creative> wCreaList = wrapper.getCreatives().getCreativeList();

                // Pluck the linear component from the creative, and merge the tracking events.
                Creative cr = ListExtensions.first(wCreaList, c -> c.getLinear() != null);
                if (cr != null) {
                    Linear l = cr.getLinear();
                    if (l.getTrackingEvents() != null && l.getTrackingEvents().getTrackingList() != null)
                        mergedTrackings.addAll(l.getTrackingEvents().getTrackingList());
                }

                // Add in any errors, impressions, and creatives.
                List<com.solroria.androidadinsertion.model.vast.Error> errors = wrapper.getErrors();
                if (errors != null) {
                    mergedErrors.addAll(errors);
                }

                List<Impression> imps = wrapper.getImpressionList();
                if (imps != null) {
                    mergedImpressions.addAll(imps);
                }

                List<com.solroria.androidadinsertion.model.vast.Creative> otherCr = wCreaList;
                if (cr != null) {
                    // The wrapper's linear creative is left out because its tracking events were
                    // already merged; its remaining creatives are appended.
                    otherCr = ListExtensions.filter(wCreaList, c -> c != cr);
                }
                creaList.addAll(otherCr);
            }

            // The lists are replaced only after the loop, so the creative list read later by
            // getLinearsFromVast includes the appended wrapper creatives.
            aL.getTrackingEvents().setTrackings(mergedTrackings);
            il.getCreatives().setCreativeList(creaList);
            il.setImpressionList(mergedImpressions);
            il.setErrors(mergedErrors);
        } else {
            Timber.e("RE:VAST Error: no playable creatives in Vast response. %s.", ErrorCode.WRAPPER_NO_ADS);
        }
    }


    /**
     * Converts a Vast ad list into a list of playable linear ad event
     * descriptions.
     *
     * @param response The Vast ad response to process.
     * @param resolvedAdCue The cue that receives the list of kept ads.
     *
     * @return A list of playable linear ads.
     */
    public List<Linear> getLinearsFromVast(Vast response, ResolvedAdCue resolvedAdCue) {
        List<Linear> linearAds = new LinkedList<>();
        List<Ad> keptAds = new ArrayList<>();

        if (response != null) {
            List<Ad> ads = response.getAds();

            if (ads != null) {
                for (Ad ad : ads) {
                    if (ad.getInLine() != null) {
                        // Go through all the creative/linear/mediafiles to get a list of playable files
                        boolean wasAdKept = false;
                        // Creatives are tried in order, and the first linear with at least one HLS
                        // media file wins; an ad contributes just that one linear.
                        for (Creative creative : ad.getInLine().getCreatives().getCreativeList()) {
                            Linear liEl = creative.getLinear();

                            if (liEl != null) {
                                List<MediaFile> mfList = liEl.getMediaFiles().getMediaFileList();
                                int priorFileCount = mfList.size();
                                // The type match ignores case: for a linear with three files of
                                // which one is application/x-mpegURL, the list is cut to that one
                                // file and a warning is logged.
                                List<MediaFile> filteredL = ListExtensions.filter(mfList, mf -> "application/x-mpegURL".toLowerCase().equals(mf.getType().toLowerCase()));
                                if (filteredL.size() != 0) {
                                    if (filteredL.size() != priorFileCount) {
                                        Timber.w("Filtered out non xmpegURL ads");
                                    }

                                    liEl.getMediaFiles().setMediaFileList(filteredL);
                                    linearAds.add(liEl);
                                    wasAdKept = true;
                                    break;
                                }

                            }
                        }

                        if (wasAdKept) {
                            keptAds.add(ad);

                        } else {
                            Timber.w("Skipping ad ID=%s, no playable creative files.", ad.getId());
                        }

                    }
                }
            }
        }

        // Run through the ads a final time, and keep only unplayed ads.
        resolvedAdCue.setResolvedAdList(getUnPlayAds(store.getOnce().getContext(), keptAds));

        // The returned linears and the stored ad list can differ in length, since viewed ads are
        // dropped only from the stored list.
        return linearAds;
    }

    // Get the ids that have already been played and remove them from the list
    private List<Ad> getUnPlayAds(Context context, List<Ad> filteredL) {
        List<Ad> unPlayedAds = new ArrayList<>();
        // Viewed ids are keyed per video source, so the same ad id counts as unplayed under
        // another source URL.
        SharedPreferences prefs = context.getSharedPreferences("com.solroria.androidadinsertion", Context.MODE_PRIVATE);
        String source = store.getOnce(state -> state.getActiveVideoSource().getSourceUrl());
        String oldUsers = prefs.getString(ALREADYVIEWEDIDS + source, "");
        // With no stored entry, the input list itself is returned, not a copy.
        if (oldUsers.equals("")) {
            // No viewed ids stored for this source, return the full list of ads
            return filteredL;
        } else {
            // use gson to parse the prefs
            Gson gson = new Gson();

            CacheUserModel cacheUserModel = gson.fromJson(oldUsers, CacheUserModel.class);
            Set<String> alreadyViewedIds = cacheUserModel.getAlreadyViewedIds();
            for (Ad ad : filteredL) {
                // Ads keep their original order; an ad whose id is in the viewed set is dropped.
                if (!alreadyViewedIds.contains(ad.getId())) {
                    unPlayedAds.add(ad);
                }
            }

        }

        return unPlayedAds;
    }

    /**
     * Builds a client derived from the shared one, using the VAST wrapper timeout in seconds for
     * both connect and read, so wrapper hops get their own limits without changing the shared
     * client. Non-success or bodyless responses are closed and turned into an exception.
     */
    private String fetchWrapperContents(String url) throws Exception{
        Request request = new okhttp3.Request.Builder()
                .url(url)
                .build();

        OkHttpClient.Builder httpBuilder = client.newBuilder();
        httpBuilder.readTimeout(vastConfig.getWrapperTimeout(), TimeUnit.SECONDS);
        httpBuilder.connectTimeout(vastConfig.getWrapperTimeout(), TimeUnit.SECONDS);
        OkHttpClient httpClient = httpBuilder.build();
        Response response = httpClient.newCall(request).execute();

        if (!response.isSuccessful() || response.body() == null) {
            response.close();
            throw new Exception("Unable to fetch contents of url: " + url);
        }

        String str = response.body().string();
        response.body().close();
        return str;
    }

    /**
     * Reports VAST errors to their error URLs.
     *
     * @param errors The errors to report.
     */
    private void sendErrorReport(List<com.solroria.androidadinsertion.model.vast.Error> errors) {
        // Each non-empty error URL is hit with a blocking GET; a failed report is logged and the
        // loop goes on to the next one.
        for (com.solroria.androidadinsertion.model.vast.Error e : errors) {
            String url = e.getText();
            if (!StringUtils.isEmpty(url)) {
                Request request = new okhttp3.Request.Builder()
                        .url(url)
                        .build();

                Timber.i("Reported VAST error to %s", url);

                try {
                    Response response = this.client.newCall(request).execute();
                    response.close();
                } catch (Exception ex) {
                    Timber.e(ex, "There was an error sending a VAST error report.");
                }
            } else {
                Timber.i("VAST error was not reported. Did you set a VAST error url?");
            }
        }
    }

    /**
     * Builds the FreeWheel ad request URL for the current ad cue.
     */
    private String createAdUrl() {
        AdProvider ap = null;

        // Both branches build the same provider type; the cue array is passed only when it is not
        // null.
        if (otherCues != null) {
            ap = new FWAdProvider(options::isUseHttps, otherCues);
        } else {
            ap = new FWAdProvider(options::isUseHttps);
        }

        // Use the asset id of the last cue that is not a preroll.
        String vodTimePosition = null;
        if (otherCues != null) {
            // Scans from the end: for cues [preroll, mid B, mid C], the asset id of C is used;
            // with only prerolls or no cues it stays null.
            int m_ad = otherCues.length - 1;
            while(m_ad >= 0) {
                AdCue ad = otherCues[m_ad];
                if (!ad.getPreroll()) {
                    vodTimePosition = ad.getAssetId();
                    break;
                }
                m_ad--;
            }
        }

        EventConfig eventConfig = this.store.getOnce().getEventConfig();
        // A missing event config sends an empty content type, and a missing content size falls
        // back to 0 by 0.
        String contentType = eventConfig != null ? eventConfig.getContentType() : "";
        ap.setContentType(contentType);
        Vector2Int size = this.store.getOnce(PlayerState::getContentSize, new Vector2Int(0, 0));
        ContentKind playbackType = this.store.getOnce().getResource().getPlaybackType();

        return ap.buildAdTagUrl(adCue, uuid, size.x, size.y, playbackType, vodTimePosition);
    }

    /**
     * Returns the parser's Optional; an empty one makes performVastRequest fall back to an empty
     * VAST and makes resolveWrapper end the chain.
     */
    private Optional<Vast> parseVastContents(String content) {
        VastResponseParser parser = new VastResponseParser(content, new AdInsertionLogger(), vastConfig);
        return parser.performRequest();
    }

    /**
     * Pairs the inline ad that a chain ends in, or null, with the wrappers passed on the way.
     */
    private static class ResolvedWrapper {
        public Ad ad;
        public List<Wrapper> wrappers;
    }
}
