/*
 * Merges the HLS master playlists of several CDN sources into one master playlist.
 * getMasterManifest first rewrites untokenized source urls through the multi-CDN auth response,
 * then fetches each source in parallel with a per-source timeout. It folds every fetched manifest
 * into ParsedMultiCdnData through parseMasterPlaylist and sorts each bitrate's renditions by
 * weighted source order. It then writes header lines, audio media lines, variant streams in
 * ascending bitrate, and subtitle and caption lines. Results stay in instance state, so getCdnData
 * works only after getMasterManifest has parsed something.
 */
package com.solroria.adinsertion.exoplayer.multicdn;

import com.solroria.adinsertion.auth.NbcMultiCdnAuthResponse;
import com.solroria.adinsertion.events.HlsParsingErrorEvent;
import com.solroria.adinsertion.multicdn.MultiCdnManfestCompiler;
import com.solroria.adinsertion.store.PlayerState;
import com.solroria.adinsertion.store.PlayerStateStore;
import com.solroria.androidadinsertion.model.VideoSource;
import com.solroria.androidadinsertion.util.HlsUtils;
import com.solroria.androidadinsertion.util.Optional;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.functions.BiConsumer;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import timber.log.Timber;

public class DefaultMultiCdnManifestCompiler implements MultiCdnManfestCompiler {
    private static final String TAG = "MultiCdnManifest";
    // Seconds to wait for a single CDN source to be fetched
    public static final int SOURCE_FETCH_TIMEOUT = 5;

    /**
     * Incremented once per parsed source manifest and never reset, so every source across all
     * calls gets a distinct suffix for its audio group IDs.
     */
    private final AtomicInteger audioGroupCounter = new AtomicInteger(0);
    private String cdn = null;
    /**
     * Read once from the store in the constructor; getMasterManifest rewrites the urls of these
     * same VideoSource objects in place.
     */
    private final List<VideoSource> weightedVideoSources;
    //For video with SUBTITLES label in manifest
    private ArrayList<CdnSourceSubtitles> subtitlesList = new ArrayList<CdnSourceSubtitles>();
    /**
     * One instance handles every line of every source, and its parseFromMaster result replaces
     * each raw line before the line is classified.
     */
    private CdnSourceCCLang cdnSourceCCLang;
    private ArrayList<CdnSourceClosedCaptions> closedCaptionsList = new ArrayList<>();

    private final PlayerStateStore store;

    private final CdnSourceFetcher cdnSourceFetcher;

    // We need this to piece up the new manifest fields
    private ParsedMultiCdnData parsedMultiCdnData;

    public DefaultMultiCdnManifestCompiler(CdnSourceFetcher cdnSourceFetcher, PlayerStateStore store) {
        this.cdnSourceFetcher = cdnSourceFetcher;
        this.weightedVideoSources = store.getOnce().getWeightedMultiCdnSources();
        this.store = store;
        this.cdnSourceCCLang = new CdnSourceCCLang();
    }

    /**
     * Wraps the map from the last successful getMasterManifest; before any such call
     * parsedMultiCdnData is null and this throws NullPointerException.
     */
    public MultiCdnData getCdnData() {
        return new MultiCdnData(parsedMultiCdnData.getBitrateSetMap());
    }

    @Override
    public Optional<String> getMasterManifest() {
        String url = "";

        Optional<NbcMultiCdnAuthResponse> nbcMultiCdnAuthResponseData =
                store.getOnce(PlayerState::getMultiCdnAuthResponse);

        // Tokenize every source url that is not tokenized yet
        if(nbcMultiCdnAuthResponseData.isPresent()){
            NbcMultiCdnAuthResponse nbcMultiCdnAuthResponse = nbcMultiCdnAuthResponseData.get();

            for (VideoSource weightedVideoSource : weightedVideoSources) {
                // A url containing the substring token anywhere is treated as already tokenized,
                // so a repeated call leaves the rewritten urls alone.
                if(!weightedVideoSource.getSourceUrl().contains("token")){
                    cdn = weightedVideoSource.getCdn();
                    url = nbcMultiCdnAuthResponse.tokenizedUrl(cdn, weightedVideoSource.getSourceUrl());
                    weightedVideoSource.setSourceUrl(url);
                }
            }
        }

        // Manifest contents are fetched for each URL, keeping the weighted order as the source order
        try {
            subtitlesList.clear();
            closedCaptionsList.clear();
            // Records each source's weighted position, e.g. sources A, B, C get 0, 1, 2; flatMap
            // lets fetches finish in any order, and these numbers let sortBitrateSet restore the
            // weighted order.
            Map<VideoSource, Integer> initialOrder = new HashMap<>();
            int counter = 0;
            for (VideoSource vs : weightedVideoSources) {
                initialOrder.put(vs, counter);
                counter++;
            }
            // Fetches run concurrently; failed or timed-out sources arrive as empty Optionals and
            // are dropped, the rest are folded one at a time into a single ParsedMultiCdnData, and
            // blockingGet holds the caller until every source has finished or timed out.
            parsedMultiCdnData = Observable.fromIterable(weightedVideoSources)
                    .subscribeOn(Schedulers.io())
                    .flatMap(videoSource -> resolveCdnSource(videoSource, initialOrder.get(videoSource)))
                    .filter(Optional::isPresent)
                    .map(Optional::get)
                    .collectInto(new ParsedMultiCdnData(), parseMasterPlaylist())
                    .map(this::sortBitrateSourceMap)
                    .blockingGet();
        } catch (Exception e) {
            Timber.e(e);
            return Optional.ofNull();
        }

        // The map is empty when every source failed or no source had a playlist line, and then no
        // manifest is produced.
        if (parsedMultiCdnData.getBitrateSetMap().isEmpty()) {
            Timber.i("Empty CDN Source Map Detected");
            return Optional.ofNull();
        }

        StringBuilder extHeadersForManifest = new StringBuilder();

        // Header lines come from the first entry the bitrate map yields, which is not sorted by
        // bitrate here; each bitrate set holds the header lines of the source that first produced
        // that bitrate.
        List<String> headerLines = parsedMultiCdnData.getBitrateSetMap().entrySet().iterator().next().getValue().getHeaderLines();
        for (String hl : headerLines) {
            extHeadersForManifest.append(hl);
        }

        for (CdnSourceAudioLang audioLang : parsedMultiCdnData.getAudioLangList()) {
            // Writes one audio media line per audio entry collected from all sources, turning the
            // default and autoselect flags into YES or NO.
            String line = String.format("#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"%s\",LANGUAGE=\"%s\",NAME=\"%s\",DEFAULT=%s,AUTOSELECT=%s,URI=\"%s\"",
                    audioLang.getGroupId(), audioLang.getLang(), audioLang.getName(),
                    audioLang.isDefault() ? "YES" : "NO",
                    audioLang.isAutoselect() ? "YES" : "NO", audioLang.getUri());

            extHeadersForManifest.append(line).append("\n");
        }

        // Variants are written from the lowest bandwidth key upward; within one key the renditions
        // stay in the source order set by sortBitrateSet.
        List<Long> sortedBitrateKeys = new ArrayList<>(parsedMultiCdnData.getBitrateSetMap().keySet());
        Collections.sort(sortedBitrateKeys);

        for (long k : sortedBitrateKeys) {
            List<CdnSourceBitrate> bitrateSources = parsedMultiCdnData.getBitrateSetMap().get(k).getBitrates();

            for (CdnSourceBitrate cdnSourceBitrate : bitrateSources) {

                String extLine = cdnSourceBitrate.getFullBandwidthLine();
                // Switch to unique audio group ID's for each variant stream
                if (extLine.contains("AUDIO=")) {
                    // The +1 skips the opening quote. For AUDIO="aac" from a source with audio
                    // group 2, groupId is aac and becomes aac_2, the same counter value that was
                    // passed for that source to parseFromMaster and CdnSourceAudioLang.
                    int groupIdStartIndex = extLine.indexOf("AUDIO=") + "AUDIO=".length() + 1;
                    int groupIdEndIndex = extLine.indexOf("\"", groupIdStartIndex);
                    String groupId = extLine.substring(groupIdStartIndex, groupIdEndIndex);
                    String uniqueAudioGroupId = String.format("%s_%s", groupId, cdnSourceBitrate.getAudioGroup());
                    // Only the AUDIO value is swapped; the rest of the line is left untouched.
                    String updatedExtLine = extLine.substring(0, groupIdStartIndex) + uniqueAudioGroupId + extLine.substring(groupIdEndIndex);
                    extLine = updatedExtLine;
                }

                String playlistUrl = cdnSourceBitrate.getPlaylistUrl();

                extHeadersForManifest.append(extLine);
                extHeadersForManifest.append(playlistUrl);
            }
        }
        // Subtitle and caption lists are cleared before each fetch, so they hold only this call's
        // entries.
        for (int i = 0; i < subtitlesList.size(); i++) {
            extHeadersForManifest.append(subtitlesList.get(i).getSubtitleString());
            Timber.i("@@@ subtitleString is : %s", subtitlesList.get(i).getSubtitleString());

            // The test is always true inside the loop, so every entry, the last included, is
            // followed by a newline.
            if (i < subtitlesList.size())
                extHeadersForManifest.append("\n");
        }
//Closedcaption:
        for (int i = 0; i < closedCaptionsList.size(); i++) {
            extHeadersForManifest.append(closedCaptionsList.get(i).getClosedCaptionsString());
            Timber.i("@@@ closedCaptionString is : %s", closedCaptionsList.get(i).getClosedCaptionsString());

            if (i < closedCaptionsList.size())
                extHeadersForManifest.append("\n");
        }
        return Optional.of(extHeadersForManifest.toString());
    }

    // Sorts the renditions of every bitrate by the order of their source.
    private ParsedMultiCdnData sortBitrateSourceMap(ParsedMultiCdnData metaData) {
        // sortBitrateSet sorts each list in place, so the sets are shared between the old and the
        // new wrapper; only the outer map is new.
        Map<Long, CdnSourceBitrateSet> map = new HashMap<Long, CdnSourceBitrateSet>();
        for (Long bkey : metaData.getBitrateSetMap().keySet()) {
            map.put(bkey, sortBitrateSet(metaData.getBitrateSetMap().get(bkey)));
        }

        return new ParsedMultiCdnData(map, metaData.getAudioLangList());
    }

    private BiConsumer<ParsedMultiCdnData, ResolvedCdnSource> parseMasterPlaylist() {
        // Branch order matters: a stream info line that also names AUDIO, SUBTITLES or
        // CLOSED-CAPTIONS contains BANDWIDTH and is caught first, so only media lines reach the
        // later branches, and any line matching none becomes a header.
        return (bitrateSourceMapWrapper, resolvedCdnSource) -> {

            // collectInto feeds sources one at a time, so each source gets one counter value used
            // for all its lines.
            int audioGroupCounterValue = audioGroupCounter.incrementAndGet();

            String manifestContents = resolvedCdnSource.getManifestContents();
            String videoSourceUrl = resolvedCdnSource.getVideoSource().getSourceUrl();

            BufferedReader bufferedReader = new BufferedReader(new StringReader(manifestContents));
            String line = null;
            String returnLine = null;
            // last stream info line, used for the playlist url lines that follow it
            String bandwidthLine = null;
            // Keeps first-seen order and drops duplicate header lines; this one set is shared by
            // every bitrate set this source creates and keeps filling after those sets are made.
            LinkedHashSet<String> headerLines = new LinkedHashSet<>();
            while ((line = bufferedReader.readLine()) != null) {
                returnLine = cdnSourceCCLang.parseFromMaster(line, ("_" + audioGroupCounterValue));
                if (returnLine.contains("BANDWIDTH")) {
                    bandwidthLine = returnLine;
                } else if (!returnLine.startsWith("#") && returnLine.contains("m3u8")) {
                    String cdnDirectory = "";
                    // The directory is the source url up to the last slash before its "m3u8"; a
                    // source url without "m3u8" is searched whole.
                    int m3u8Index = videoSourceUrl.indexOf("m3u8");
                    String sourcePath = m3u8Index < 0 ? videoSourceUrl : videoSourceUrl.substring(0, m3u8Index + 4);
                    int lastSlashIndex= sourcePath.lastIndexOf("/");
                    cdnDirectory= lastSlashIndex < 0 ? "" : videoSourceUrl.substring(0, lastSlashIndex);
                    String url = "";
                    if(returnLine.contains("http")){
                        url = returnLine;
                    }else{
                        url = HlsUtils.getAbsoluteUrl(videoSourceUrl, returnLine);
                    }

                    // If a playlist line comes before any BANDWIDTH line, bandwidthLine is null
                    // and extractBandwidth falls back to 1000.
                    Long bitrate = extractBandwidth(bandwidthLine);
                    CdnSourceBitrate currentCdnSourceBitrate = new CdnSourceBitrate(
                            resolvedCdnSource.getVideoSource(),
                            bitrate,
                            url,
                            resolvedCdnSource.getOrder(),
                            resolvedCdnSource.getName(),
                            cdnDirectory,
                            bandwidthLine,
                            audioGroupCounterValue);

                    // Renditions from different CDNs with the same bandwidth share one set, e.g.
                    // two sources each with BANDWIDTH=800000 give one set holding two entries.
                    if (bitrateSourceMapWrapper.getBitrateSetMap().containsKey(bitrate)) {
                        bitrateSourceMapWrapper.getBitrateSetMap().get(bitrate).getBitrates().add(currentCdnSourceBitrate);
                    } else {
                        List<CdnSourceBitrate> bitrateList = new LinkedList<>();
                        bitrateList.add(currentCdnSourceBitrate);
                        CdnSourceBitrateSet bitrateSet = new CdnSourceBitrateSet(bitrateList, Collections.<AlternateVideoRendition>emptyList(), headerLines);
                        bitrateSourceMapWrapper.getBitrateSetMap().put(bitrate, bitrateSet);
                    }
                } else if (returnLine.contains("TYPE=AUDIO")) {
                    CdnSourceAudioLang audioLang = CdnSourceAudioLang.parseFromManifestLine(returnLine, audioGroupCounterValue, videoSourceUrl);
                    bitrateSourceMapWrapper.getAudioLangList().add(audioLang);
                } else if(returnLine.contains("SUBTITLES")){
                    CdnSourceSubtitles cdnSourceSubtitles = new CdnSourceSubtitles(returnLine);
                    if(null != cdnSourceSubtitles.getUri())
                        cdnSourceSubtitles.setUri(HlsUtils.getAbsoluteUrl(videoSourceUrl, cdnSourceSubtitles.getUri()));
                    // Subtitles and captions go into instance lists, not the per-call data, and
                    // are not sorted, so their order follows fetch completion.
                    this.subtitlesList.add(cdnSourceSubtitles);
                } else if(returnLine.contains("CLOSED-CAPTIONS")) {
                    CdnSourceClosedCaptions cdnSourceClosedCaptions = new CdnSourceClosedCaptions(returnLine);
                    if(null != cdnSourceClosedCaptions.getUri()) {
                        cdnSourceClosedCaptions.setUri(HlsUtils.getAbsoluteUrl(videoSourceUrl, cdnSourceClosedCaptions.getUri()));
                    }
                    this.closedCaptionsList.add(cdnSourceClosedCaptions);
                } else {
                    headerLines.add(returnLine);
                }
            }
        };
    }

    /**
     * Example: for BANDWIDTH=800000,RESOLUTION=640x360 the start is just past the equals sign and
     * the end at the comma, giving 800000; without a following comma it parses to the end. A null,
     * missing or non-numeric value sends an error event and returns 1000, so all such variants
     * share key 1000.
     */
    private Long extractBandwidth(String line) {
        try {
            Integer i = (line.indexOf("BANDWIDTH") + "BANDWIDTH".length()) + 1;
            int endIndex = line.indexOf(",", i);
            if (endIndex > -1) {
                return Long.parseLong(line.substring(i, endIndex));
            } else {
                return Long.parseLong(line.substring(i));
            }
        } catch (Exception e) {
            store.dispatchOutboundEvent(HlsParsingErrorEvent.Companion.create("Unable to parse bandwidth"));
            Timber.e(e, "Could not parse bandwidth");
            return 1000L;
        }
    }

    /**
     * @param set not null
     * @return the same set, its bitrates sorted by source order
     */
    private CdnSourceBitrateSet sortBitrateSet(CdnSourceBitrateSet set) {
        // sort by source order
        Collections.sort(set.getBitrates(), (cdnSourceBitrate1, cdnSourceBitrate2) -> cdnSourceBitrate1.getOrder()
                .compareTo(cdnSourceBitrate2.getOrder()));

        return set;
    }

    /**
     * Fetches on an io thread, fails with a timeout after SOURCE_FETCH_TIMEOUT seconds, and turns
     * any error or timeout into an error event plus an empty Optional, so one failing CDN drops
     * out without failing the whole merge.
     */
    private Observable<Optional<ResolvedCdnSource>> resolveCdnSource(VideoSource videoSource, Integer order) {
        return Observable.create((ObservableEmitter<Optional<ResolvedCdnSource>> emitter) -> {
            String fetchedManifest = cdnSourceFetcher.fetchSource(videoSource.getSourceUrl());
            emitter.onNext(Optional.of(new ResolvedCdnSource(fetchedManifest, videoSource, order, videoSource.getCdn())));
            emitter.onComplete();
        })
                .subscribeOn(Schedulers.io())
                .timeout(SOURCE_FETCH_TIMEOUT, TimeUnit.SECONDS)
                .onErrorResumeNext(e -> {
                    Timber.e(e, "Error resolving CDN source");
                    store.dispatchOutboundEvent(HlsParsingErrorEvent.Companion.create("Missing CDN source for URL: " + videoSource.getSourceUrl()));
                    return Observable.just(Optional.ofNull());
                });
    }

    /**
     * Lists url-to-CDN pairs only for sources whose current url lacks token; since
     * getMasterManifest rewrites urls in place, the result depends on whether and how it ran
     * first.
     */
    @Override
    public HashMap getCdnMap() {
        HashMap map = new HashMap();
        for (VideoSource weightedVideoSource : weightedVideoSources) {
            if(!weightedVideoSource.getSourceUrl().contains("token")){
                map.put(weightedVideoSource.getSourceUrl(),weightedVideoSource.getCdn());
            }
        }

        return map;

    }
}
