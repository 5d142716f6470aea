/*
 * Polls a playback configuration for one resource and turns it into VideoSourceResponse objects.
 * responseStream runs resolveLeapIfNeeded at once and then every minute. Each run either builds a
 * one-source clip response by resolving redirects, or gets the config JSON (fetched, or built from
 * a VodResource in the store). It then remaps the version 5 layout into the version 4 shape and
 * assembles the camera and weighted CDN lists. Polling stops after the first response whose
 * playlist type is not "live". The Resource given to the constructor is changed in place and
 * pushed to the PlayerStateStore as ResourceUpdated actions.
 */
package com.solroria.adinsertion.exoplayer;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solroria.adinsertion.events.InitializationErrorEvent;
import com.solroria.adinsertion.exoplayer.model.DataSource;
import com.solroria.adinsertion.exoplayer.model.EventConfig;
import com.solroria.adinsertion.exoplayer.model.LeapConfig;
import com.solroria.adinsertion.exoplayer.model.VideoSourceResponse;
import com.solroria.adinsertion.exoplayer.model.v4.AuthFromLeap;
import com.solroria.adinsertion.exoplayer.model.v4.PlayerVarsFromLeap;
import com.solroria.adinsertion.exoplayer.model.v4.V4DrmConfig;
import com.solroria.adinsertion.exoplayer.model.v4.V4VideoSource;
import com.solroria.adinsertion.exoplayer.model.v5.V5Auth;
import com.solroria.adinsertion.exoplayer.model.v5.V5Cdn;
import com.solroria.adinsertion.exoplayer.multicdn.MultiCdnSourceWeighter;
import com.solroria.adinsertion.leap.LeapConfigBuilderParser;
import com.solroria.adinsertion.store.PlayerState;
import com.solroria.adinsertion.store.PlayerStateActions;
import com.solroria.adinsertion.store.PlayerStateStore;
import com.solroria.androidadinsertion.RedirectResolver;
import com.solroria.androidadinsertion.model.ContentKind;
import com.solroria.androidadinsertion.model.DrmConfig;
import com.solroria.androidadinsertion.model.PlayerVars;
import com.solroria.androidadinsertion.model.Resource;
import com.solroria.androidadinsertion.model.SourceDrm;
import com.solroria.androidadinsertion.model.VideoSource;
import com.solroria.androidadinsertion.model.VodResource;
import com.solroria.androidadinsertion.util.ListExtensions;
import com.solroria.androidadinsertion.util.Optional;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import timber.log.Timber;

public class VideoSourceEventStream {
    private OkHttpClient client;
    private final String pid;
    private final String url;
    private final Integer leapPollingRate;
    /**
     * Wraps the same Resource as the resource field; it is read for the VodResource check in
     * resolveLeapIfNeeded and for the platform lookup in getPlatform.
     */
    private Optional<Resource> optResource;
    /**
     * Read for the queued resource and the primary/backup CDN flag, and written with
     * ResourceUpdated actions and initialization error events.
     */
    private PlayerStateStore store;
    /**
     * checkForUpdatedLeap sets the DAI type, playback type and content type on this object before
     * each ResourceUpdated dispatch.
     */
    private Resource resource;
    /**
     * Token in the config URL template that is replaced by the resource PID before each request.
     */
    private static final String PID_PLACEHOLDER = "{PID}";
    private static final String PLATFORM_PLACEHOLDER = "{PLATFORM}";
    private static final String LIVE_SOURCES = "liveSources";
    /**
     * Matched case-insensitively against DrmConfig types in getAesUrl.
     */
    private static final String DRM_TYPE_AES = "AES128Encryption";
    private static final String HLS_FORMAT = "m3u";

    /**
     * pid and url are copied once here, so later changes to the Resource's PID or URL do not reach
     * the requests.
     */
    public VideoSourceEventStream(Resource resource, OkHttpClient client, Integer leapPollingRate, PlayerStateStore store) {
        this.pid = resource.getPid();
        this.url = resource.getUrl();
        this.client = client;
        this.leapPollingRate = leapPollingRate;
        this.optResource = Optional.of(resource);
        this.store = store;
        this.resource = resource;
    }

    /**
     * Emits at once and then every minute on the io scheduler, and each tick resolves one
     * response. A tick whose resolution failed or came back empty is dropped by the filter instead
     * of ending the stream. takeUntil passes the matching item on and then completes, so a "live"
     * stream keeps polling. A clip, a "vod" config or a response with no playlist type ends after
     * one emission.
     */
    public Observable<VideoSourceResponse> responseStream() {
        return Observable.interval(0, 1, TimeUnit.MINUTES)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .flatMapSingle(ignored -> resolveLeapIfNeeded())
            .filter(Optional::isPresent)
            .map(Optional::get)
            .takeUntil(it -> {
                if (it != null && it.getPlaylistType() != null) {
                    return !it.getPlaylistType().equals("live");
                }
                return true;
            });
    }

    /**
     * Chooses how to build this tick's response. A VodResource goes to checkForUpdatedLeap with no
     * URL; a URL with a PID placeholder, or any resource with a PID, fetches the remote config; a
     * resource without a PID is treated as a direct clip URL. An exception becomes an error, and
     * retry(3) answers it by re-running the whole block, for up to four attempts. After that,
     * onErrorReturn logs the error and emits an empty Optional, which responseStream filters out.
     */
    private Single<Optional<VideoSourceResponse>> resolveLeapIfNeeded() {
        return Single.create(emitter -> {
            try {
                //  A VOD resource carries its own LeapConfig builder, so no URL is needed.
                if (optResource.isPresent() && optResource.get() instanceof VodResource) {
                    emitter.onSuccess(Optional.of(checkForUpdatedLeap(null)));
                    //  The URL has a PID placeholder.  Let's do a leap.
                } else if (url.contains(PID_PLACEHOLDER)) {
                    emitter.onSuccess(Optional.of(checkForUpdatedLeap(url)));
                    //  We have All the data.
                } else if (pid != null && !url.contains(PID_PLACEHOLDER)) {
                    emitter.onSuccess(Optional.of(checkForUpdatedLeap(url)));
                    //  Just have a direct clip.  Return it.
                } else if (pid == null) {
                    emitter.onSuccess(Optional.of(formatClipToVideoSource(url)));
                } else {
                    emitter.onSuccess(Optional.ofNull());
                }
            } catch (Exception e) {
                emitter.onError(e);
            }
        })
            .retry(3)
            .onErrorReturn(errorObject -> {
                Timber.e(errorObject);
                return Optional.ofNull();
            });
    }

    /**
     * Fetches the raw leap configuration JSON from the Leap server.
     * @return A single returning the leap configuration JSON
     */
    public Single<String>  leapConfig() {
        // Unlike the polling path there is no retry here. A failed fetch reaches the subscriber as
        // an error, after fetchLeapJson has already dispatched an initialization error event.
        return Single.just(url)
            .subscribeOn(Schedulers.io())
            .map(ignored -> {
                return fetchLeapJson(url);
            });
    }

    /**
     * The redirect lookup blocks the calling io thread until it finishes. The final URL is both
     * the source URL and resolvedUrl, and the "clip" playlist type makes responseStream stop after
     * this one emission.
     */
    private VideoSourceResponse formatClipToVideoSource(String clipUrl) {
        // make sure we resolve any redirects and get a proper url for the clip
        RedirectResolver resolver = new RedirectResolver(client, clipUrl);
        String directUrl = resolver.resolveUrl().blockingGet();

        // configure the one VideoSource
        VideoSource vs = new VideoSource();
        vs.setSourceUrl(directUrl);

        // add that VideoSource to a list of VideoSource
        List<VideoSource> videoSources = new ArrayList<>();
        videoSources.add(vs);

        // setup the VideoSourceResponse
        VideoSourceResponse vsr = new VideoSourceResponse();
        vsr.setVideoSources(videoSources);
        vsr.setPlaylistType("clip");
        vsr.setResolvedUrl(directUrl);
        vsr.setMimeType(resolver.getMimeType());
        return vsr;
    }

    /**
     * The v5 remapping must run before any video source is read, because it fills in the source
     * URLs and asset IDs the loops below use. Cameras come from every video source, while the
     * playable CDN list comes from the first video source only. leapUrl is ignored when the
     * store's resource is a VodResource.
     */
    private VideoSourceResponse checkForUpdatedLeap(String leapUrl) throws Exception {
        LeapConfig onDemandObject = fetchLeapConfig(leapUrl);

        // The DAI type is copied onto the resource only when the config gives one; otherwise the
        // resource keeps its earlier value.
        if (onDemandObject.getEventConfig() != null && onDemandObject.getEventConfig().getDaiType() != null) {
            resource.withDaiType(onDemandObject.getEventConfig().getDaiType());
        }
        multiVersionMap(onDemandObject);

        V4VideoSource[] vs = onDemandObject.getVideoSources();
        List<VideoSource> videoSources = new LinkedList<>();

        for (int camSelect = 0; camSelect < vs.length; camSelect++) {
            V4VideoSource checkedVideoSource = vs[camSelect];

            // Only the first iteration can set the playback type, since the resource has one
            // afterwards. For example, sources typed vod then live give FULL_EVENT_REPLAY. A
            // playback type already on the resource is not overwritten.
            if (resource.getPlaybackType() == null) {
                //  Determine the playback type from the source type
                if (checkedVideoSource.getType().equalsIgnoreCase("vod")) {
                    resource.withPlaybackType(ContentKind.FULL_EVENT_REPLAY);
                }  else {
                    resource.withPlaybackType(ContentKind.LIVE);
                }
            }

            // The content type is overwritten for each camera, so the last source's type remains.
            // A ResourceUpdated action is dispatched once per camera.
            resource.withContentType(checkedVideoSource.getType());
            store.dispatchOutboundEvent(new PlayerStateActions.ResourceUpdated(resource));

            // Each camera is represented by the first primary CDN source of its video source. An
            // empty primary array throws, failing the tick and triggering the retry in
            // resolveLeapIfNeeded.
            VideoSource chosenVideoSource = checkedVideoSource.getCdnSources().getPrimary()[0];
            chosenVideoSource.setName(vs[camSelect].getName());
            chosenVideoSource.setId(vs[camSelect].getId());

            // An empty URL is filled from this source's first DRM config: the primary URL, then
            // the alternate, then the empty string, so this branch never stores null.
            if (chosenVideoSource.getSourceUrl().isEmpty()) {
                // The DRM entry is taken from the first sourceDrm entry of this camera's source.
                V4DrmConfig newDrmURL = checkedVideoSource.getSourceDrm()[0].getDrmConfig()[0];
                String primaryUrl = newDrmURL.getPrimaryUrl();

                //  Use the fallback URL if the primary doesn't exist.
                if (primaryUrl == null || primaryUrl.isEmpty()) {
                    primaryUrl = newDrmURL.getAlternateUrl();
                }

                //  If still missing, fall back to an empty URL
                primaryUrl = primaryUrl == null ? "" : primaryUrl;

                chosenVideoSource.setSourceUrl(primaryUrl);
            }

            chosenVideoSource.setPid(onDemandObject.getPid());
            videoSources.add(chosenVideoSource);
        }

        //  Grab the CDN list
        VideoSource[] currentCdns;
        // The store flag picks the primary or backup array of the first video source. A config
        // with no video sources throws here.
        V4VideoSource v4VideoSource = vs[0];
        boolean useFirstDefault = store.getOnce(PlayerState::getUsePrimaryCdnSource);
        if (useFirstDefault){
            currentCdns = v4VideoSource.getCdnSources().getPrimary();
        } else {
            currentCdns = v4VideoSource.getCdnSources().getBackup();
        }

        // The list built by MultiCdnSourceWeighter from the chosen array is what the loop below
        // annotates and what is finally filtered into videoSources.
        List<VideoSource> currentCdnsList = new MultiCdnSourceWeighter(currentCdns).getWeightedSources();

        VideoSourceResponse toReturn = new VideoSourceResponse();
        toReturn.setRawResponse(onDemandObject.getRawResponse());
        toReturn.setPlaylistType(onDemandObject.getVideoSources()[0].getType());
        toReturn.setPlayerVars(onDemandObject.getPlayerVars());
        toReturn.setAnalytics(onDemandObject.getAnalytics());
        // A null data source list throws here and fails the tick.
        toReturn.setDataSources(onDemandObject.getDataSources().toArray(new DataSource[onDemandObject.getDataSources().size()]));
        toReturn.setStatusConfig(onDemandObject.getStatusConfig());
        toReturn.setEventStatus(onDemandObject.getEventStatus());
        // Cameras are stored unfiltered, so a camera whose URL ended as an empty string stays in
        // this list, unlike videoSources below.
        toReturn.setCameras(videoSources);
        EventConfig onDemandObjectEventConfig = onDemandObject.getEventConfig();
        if (onDemandObjectEventConfig != null) {
            // The event config is changed in place to carry the PID and is then attached to the
            // response.
            onDemandObjectEventConfig.setEventPid(onDemandObject.getPid());
        }

        for (VideoSource videoSource : currentCdnsList) {
            if (onDemandObjectEventConfig != null) {
                videoSource.setDescription(onDemandObjectEventConfig.getEventTitle());
            }
            videoSource.setPid(onDemandObject.getPid());
            videoSource.setAssetID(onDemandObject.getVideoSources()[0].getAssetID());

            // Fallback order for a missing URL: the alternate URL is copied first; if that is also
            // null or empty, getAesUrl may overwrite it with an AES128 DRM URL. With none, the
            // source keeps the null or empty value and is dropped by the final filter.
            if (videoSource.getSourceUrl() == null || videoSource.getSourceUrl().isEmpty()) {
                videoSource.setSourceUrl(videoSource.getSourceUrlAlt());
                //  If no alt URL to fallback to then just get the AES URL instead
                if (videoSource.getSourceUrlAlt() == null || videoSource.getSourceUrlAlt().isEmpty()) {
                    getAesUrl(videoSource);
                }
            }

            // Title, channel, sport and track name come from the first video source for every CDN
            // entry.
            videoSource.setTitle(v4VideoSource.getName());
            videoSource.setChannel(v4VideoSource.getChannel());
            videoSource.setSport(v4VideoSource.getSport());
            videoSource.setTrackName(v4VideoSource.getTrackName());
        }

        toReturn.setEventConfig(onDemandObjectEventConfig);
        if (onDemandObjectEventConfig != null) {
            toReturn.setAuditude(onDemandObjectEventConfig.getAuditude());
        }
        toReturn.setAuth(onDemandObject.getAuth());
        toReturn.setAssetId(v4VideoSource.getAssetID());

        // Ad settings are set only when present; otherwise this method leaves them unset.
        if (onDemandObjectEventConfig != null && onDemandObjectEventConfig.getAdSettings() != null) {
            toReturn.setAdSettings(onDemandObjectEventConfig.getAdSettings());
        }

        toReturn.setLiveSources(onDemandObject.getLiveSources());
        // Only CDN sources with a non-empty URL are exposed as videoSources; weighted sources with
        // URLs "a", "" and null leave just the one with "a".
        toReturn.setVideoSources(
            ListExtensions.filter(currentCdnsList,
                source -> source.getSourceUrl() != null && !source.getSourceUrl().isEmpty()));
        return toReturn;
    }

    /**
     * Scans every DRM config of every sourceDrm entry and sets the URL on each AES128Encryption
     * match, so with several matches the last one wins. With no match or a null list the URL is
     * left as it was.
     */
    private void getAesUrl(VideoSource videoSource) {
        List<SourceDrm> sourceDrm = videoSource.getSourceDrm();
        if (sourceDrm != null) {
            for (SourceDrm srcDrm : sourceDrm) {
                if (srcDrm.getDrmConfig() != null) {
                    for (DrmConfig drmConfig : srcDrm.getDrmConfig()) {
                        if (drmConfig.getType().equalsIgnoreCase(DRM_TYPE_AES)) {
                            videoSource.setSourceUrl(drmConfig.getPrimaryUrl());
                        }
                    }
                }
            }
        }
    }

    //  Fetches and parses the leap config, or builds it from a VodResource override.
    private LeapConfig fetchLeapConfig(String configUrl) throws Exception {
        // The override depends on the resource currently in the store, not the one given to the
        // constructor. For a VodResource the URL argument is ignored and no request is made.
        Resource queuedResource = store.getOnce(PlayerState::getResource);
        if (queuedResource instanceof VodResource) {
            Timber.i("Leap override found in Resource.  Using that");

            try {
                VodResource vodResource = (VodResource) queuedResource;
                LeapConfigBuilderParser parser = new LeapConfigBuilderParser(vodResource.getLeapConfigBuilder());
                return parser.getLeapConfig();
            } catch (Exception e) {
                // Any failure while building from the VodResource is reported as a missing
                // LeapConfigBuilder, both as an event and as the thrown exception, without the
                // original exception.
                store.dispatchOutboundEvent(InitializationErrorEvent.Companion.create("VodResource specified but LeapConfigBuilder is not present"));
                throw new RuntimeException("VodResource specified but LeapConfigBuilder is not present");
            }
        }

        AtomicBoolean logged = new AtomicBoolean(false);
        // blockingFirst makes the caller's thread wait for the response. An error from the emitter
        // is rethrown here and reaches resolveLeapIfNeeded and its retry.
        return Observable.just(configUrl)
            .observeOn(Schedulers.io())
            .flatMapSingle(url -> {
                return Single.create((SingleOnSubscribe<LeapConfig>) emitter -> {
                    try {
                        String config;

                        // The PLATFORM token is replaced only when present; a template
                        // "{PID}/{PLATFORM}" with PID "abc" and platform name "tv" becomes
                        // "abc/tv".
                        if (url.contains(PLATFORM_PLACEHOLDER)) {
                            config = url.replace(PID_PLACEHOLDER, pid)
                                    .replace(PLATFORM_PLACEHOLDER, getPlatform());
                        } else {
                            config = url.replace(PID_PLACEHOLDER, pid);
                        }

                        Request.Builder builder = new Request.Builder();
                        builder.url(config);
                        Request request = builder.build();
                        Response response = this.client
                                .newCall(request)
                                .execute();

                        // The body is read once into a string and parsed twice: here for the
                        // videoSources check and the version estimate, and again for the Gson
                        // mapping.
                        String responseString = response.body().string();
                        JsonObject tempJson =
                                new JsonParser().parse(responseString).getAsJsonObject();
                        //  Fails if the response has no videoSources
                        tempJson.get("videoSources").toString();

                        //  parse and return the object
                        LeapConfig onDemandObject =
                                new Gson().fromJson(new JsonParser().parse(responseString).getAsJsonObject(), LeapConfig.class);
                        onDemandObject.setRawResponse(responseString);
                        // Stored so multiVersionMap can later decide whether to remap the config.
                        onDemandObject.setEstimatedLeapVersion(estimateLeapVersion(tempJson));
                        response.body().close();
                        emitter.onSuccess(onDemandObject);
                    } catch (Exception e) {
                        Timber.e(e, "There was a problem fetching the leap config.  Retrying");
                        if (!logged.get()) {
                            logged.set(true);
                        }

                        emitter.onError(e);
                    }
                });
            })
            .blockingFirst();
    }

    /**
     * Guesses the schema from top-level keys. "auth" is checked first, so a document with both
     * keys counts as 4; "security" alone gives 5, and neither gives -1.
     */
    private int estimateLeapVersion(JsonObject tempJson) {
        if (tempJson.has("auth")) {
            return 4;
        } else if (tempJson.has("security")) {
            return 5;
        } else {
            return -1;
        }
    }

    /**
     * Only version 5 is remapped; 4, -1 and any other value leave the config as parsed.
     */
    private void multiVersionMap(LeapConfig onDemandObject) {
        switch (onDemandObject.getEstimatedLeapVersion()) {
            case 5:
                mapLeapV5toV4(onDemandObject);
                break;
            case 4:
            default:
                //  Do nothing
                break;
        }
    }

    /**
     * Rewrites a version 5 config in place into the shape checkForUpdatedLeap reads. Each primary
     * and backup CDN URL becomes the host URL plus the source's relative path, so host "h/" and
     * path "p.m3u8" give "h/p.m3u8". The v5 asset id is copied into the v4 field.
     */
    private void mapLeapV5toV4(LeapConfig onDemandObject) {
        for (V4VideoSource v4VideoSource : onDemandObject.getVideoSources()) {
            for (VideoSource cdnSource : v4VideoSource.getCdnSources().getPrimary()) {
                cdnSource.setSourceUrl(cdnSource.getHostUrl() + v4VideoSource.getRelPath());
            }

            for (VideoSource cdnSource : v4VideoSource.getCdnSources().getBackup()) {
                cdnSource.setSourceUrl(cdnSource.getHostUrl() + v4VideoSource.getRelPath());
            }

            //  Copy the v5 asset id into the v4 field
            v4VideoSource.setAssetID(v4VideoSource.getAssetId());
        }

        // The v4 auth object is rebuilt from the security block and replaces the config's auth,
        // which checkForUpdatedLeap copies to the response.
        AuthFromLeap reshapedConfig = new AuthFromLeap();

        V5Auth v5Auth = onDemandObject.getSecurity().getAuth();
        V5Cdn v5Cdn = onDemandObject.getSecurity().getCdn();
        PlayerVarsFromLeap playerVars = onDemandObject.getPlayerVars();

        //  Check multiple locations for the key
        if (v5Auth.getAuthenticationType() != null) {
            reshapedConfig.setAuthenticationType(v5Auth.getAuthenticationType());
        } else if (playerVars.getAuthenticationType() != null) {
            reshapedConfig.setAuthenticationType(playerVars.getAuthenticationType());
        }

        //  Check multiple locations for the key
        if (v5Cdn.getCdnTokenService() != null) {
            reshapedConfig.setCdnTokenService(v5Cdn.getCdnTokenService());
        } else if (playerVars.getCdnTokenService() != null) {
            reshapedConfig.setCdnTokenService(playerVars.getCdnTokenService());
        }

        reshapedConfig.setEntitlementId(onDemandObject.getSecurity().getAuth().getEntitlementId());
        reshapedConfig.setRequestorId(onDemandObject.getSecurity().getAuth().getRequestorId());
        reshapedConfig.setBlackoutID(onDemandObject.getSecurity().getBlackoutId());

        reshapedConfig.setFree(onDemandObject.getSecurity().getFree());

        onDemandObject.setAuth(reshapedConfig);

        Timber.i("Auth Type: %s, CdnToken: %s", reshapedConfig.getAuthenticationType(), reshapedConfig.getCdnTokenService());
    }

    /**
     * Supplies the PLATFORM token value: the platform name when the resource implements
     * PlayerVars, else the literal "UNKNOWN PLATFORM", which goes into the URL unchanged.
     */
    private String getPlatform() {
        if (optResource.isPresent()) {
            Resource resource = optResource.get();
            if (resource instanceof PlayerVars) {
                return ((PlayerVars) resource).getPlatform().getName();
            }
        }

        return "UNKNOWN PLATFORM";
    }

    //  Fetches the raw leap config JSON.
    private String fetchLeapJson(String configUrl) throws Exception {
        // Any failure, including a null body, is logged, reported to the store as an
        // initialization error event and rethrown as a new Exception with only the PID message;
        // the original cause is not chained.
        try {
            //  fetch the leap.json file
            Request.Builder builder = new Request.Builder();
            String config = null;

            // Same placeholder substitution as fetchLeapConfig, but the body is returned unparsed,
            // with no videoSources check.
            if (configUrl.contains(PLATFORM_PLACEHOLDER)) {
                config = configUrl.replace(PID_PLACEHOLDER, pid)
                        .replace(PLATFORM_PLACEHOLDER, getPlatform());
            } else {
                config = configUrl.replace(PID_PLACEHOLDER, pid);
            }

            builder.url(config);
            Request request = builder.build();
            Response response = this.client
                    .newCall(request)
                    .execute();

            if (response.body() == null) {
                throw new Exception("Failed to load LEAP config for PID " + pid);
            }

            String leapJson = response.body().string();
            response.body().close();
            return leapJson;
        } catch (Exception e) {
            Timber.e(e, "There was a problem fetching the LEAP config");
            store.dispatchOutboundEvent(InitializationErrorEvent.Companion.create("Failed to load LEAP config for PID " + pid));
            throw new Exception("Failed to load LEAP config for PID " + pid);
        }
    }

    /**
     * Reads the CDN name by text search, not JSON parsing. Without "cdnSources" in the text it
     * returns "unknown". Otherwise it keeps the text from the first "sourceUrl" on, then takes the
     * span from three characters past the next "cdn" to three characters before the first "type".
     * For sourceUrl":"x","cdn":"abc","type" that span starts at a and ends after c, giving abc.
     */
    public String findCDN(String leapJson) {

        String targetText = "cdnSources";
        String cdn_name = "unknown";
        if (leapJson.contains(targetText)) {
            targetText = "sourceUrl";
            String tempJson = leapJson.substring(leapJson.indexOf(targetText));
            targetText = "cdn";
            cdn_name = tempJson.substring(tempJson.indexOf(targetText) + targetText.length() + 3, tempJson.indexOf("type") - 3);
        }

        return cdn_name;
    }
}
