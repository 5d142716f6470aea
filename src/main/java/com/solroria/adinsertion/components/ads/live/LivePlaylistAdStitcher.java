/*
 * Reads an HLS playlist from an input stream, reports parse progress to the PlayerStateStore, and
 * returns ExoPlayer's parsed form of either a master playlist or an ad-stitched media playlist.
 * getPlaylist drains the stream once and chooses the master or the media path by looking for
 * EXT-X-STREAM-INF. The master path may swap in a compiled multi-CDN master and records which
 * rendition URLs are audio or video. The media path turns SCTE ad cues into AdBreaks held in the
 * store, resolves ads through the AdSegmentTracker, and rebuilds the text with
 * HlsManifestRewriter. Settings come partly from the PlayerState fetched in the constructor and
 * partly from fresh store.getOnce() reads that see actions dispatched earlier in the same call.
 */
package com.solroria.adinsertion.components.ads.live;

import android.net.Uri;
import android.text.TextUtils;

import com.google.android.reexoplayer2.source.hls.playlist.HlsMasterPlaylist;
import com.google.android.reexoplayer2.source.hls.playlist.HlsMediaPlaylist;
import com.google.android.reexoplayer2.source.hls.playlist.HlsPlaylist;
import com.google.android.reexoplayer2.source.hls.playlist.HlsPlaylistParser;
import com.solroria.adinsertion.components.REPlayer;
import com.solroria.adinsertion.components.rollingdvr.RollingDVRException;
import com.solroria.adinsertion.events.ParseCompleteEvent;
import com.solroria.adinsertion.events.ParseRequestEvent;
import com.solroria.adinsertion.events.PlayerWarningEvent;
import com.solroria.adinsertion.events.PlaylistReadMasterEvent;
import com.solroria.adinsertion.events.PlaylistReadStreamEvent;
import com.solroria.adinsertion.events.PlaylistReceivedEvent;
import com.solroria.adinsertion.events.RollingDvrEvent;
import com.solroria.adinsertion.events.StartDateTimeDefinedEvent;
import com.solroria.adinsertion.exoplayer.PsshParser;
import com.solroria.adinsertion.exoplayer.model.SeekableRange;
import com.solroria.adinsertion.exoplayer.multicdn.DefaultMultiCdnManifestCompiler;
import com.solroria.adinsertion.exoplayer.multicdn.MultiCdnData;
import com.solroria.adinsertion.exoplayer.multicdn.OkHttpClientMultiCdnSourceFetcher;
import com.solroria.adinsertion.exoplayer.util.TimeUtils;
import com.solroria.adinsertion.exoplayer.util.filewriter.PlaylistFileWriter;
import com.solroria.adinsertion.exoplayer.util.filewriter.PlaylistType;
import com.solroria.adinsertion.store.PlayerState;
import com.solroria.adinsertion.store.PlayerStateStore;
import com.solroria.adinsertion.store.actions.AdBreakDefinedAction;
import com.solroria.adinsertion.store.actions.AdCuesUpdatedAction;
import com.solroria.adinsertion.store.actions.AddPsshInfoAction;
import com.solroria.adinsertion.store.actions.DemuxedStreamTypeMapDefinedAction;
import com.solroria.adinsertion.store.actions.FirstPdtDefinedAction;
import com.solroria.adinsertion.store.actions.MasterPlaylistDefinedAction;
import com.solroria.adinsertion.store.actions.MultiCdnPlaybackDataDefinedAction;
import com.solroria.adinsertion.store.actions.SCTEMessagesUpdatedAction;
import com.solroria.adinsertion.store.actions.SeekableRangeDefinedAction;
import com.solroria.adinsertion.store.actions.StitchedPlaylistContentAction;
import com.solroria.adinsertion.store.actions.StitchingAdInsertedAction;
import com.solroria.adinsertion.store.actions.StitchingEntryIndexDefinedAction;
import com.solroria.adinsertion.store.actions.VastAdDefinedAction;
import com.solroria.androidadinsertion.model.AdCue;
import com.solroria.androidadinsertion.model.AdLevel;
import com.solroria.androidadinsertion.model.AdOptions;
import com.solroria.androidadinsertion.model.DAIType;
import com.solroria.androidadinsertion.model.FileWriteMode;
import com.solroria.androidadinsertion.model.MasterPlaylist;
import com.solroria.androidadinsertion.model.PsshInfo;
import com.solroria.androidadinsertion.model.Resource;
import com.solroria.androidadinsertion.model.vast.Ad;
import com.solroria.androidadinsertion.util.HlsUtils;
import com.solroria.androidadinsertion.util.MasterPlaylistParser;
import com.solroria.androidadinsertion.util.Optional;
import com.solroria.androidadinsertion.util.ScteMessageAdType;
import com.solroria.androidadinsertion.util.ScteTagInfo;
import com.solroria.androidadinsertion.util.TagSet;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import okhttp3.OkHttpClient;

import timber.log.Timber;

/**
 * The input stream is read to its end and closed inside getPlaylist, so an instance serves a
 * single read of one playlist.
 */
public class LivePlaylistAdStitcher {

  /**
   * Its string form keys the multi-CDN rendition lookup, the stream type lookup and every outbound
   * event.
   */
  private final Uri uri;
  private final InputStream is;
  private final OkHttpClient httpClient;
  private final RollingDvrOperations rollingDvrOperations;
  private final PlayerStateStore store;
  /**
   * Fetched once in the constructor; it supplies multi-CDN data, the ad level and the stitcher's
   * entry index, entry cue and seek target, while other reads call store.getOnce() again.
   */
  private final PlayerState playerState;

  /**
   * Maps each segment URI line to the last EXT-X-MAP tag seen before it; rebuilt on every media
   * parse and merged into the map handed to the rewriter.
   */
  private final HashMap<String, String> segmentMapTags;
  /**
   * Maps each segment URI line to the last EXT-X-KEY tag containing urn:uuid seen before it;
   * rebuilt on every media parse.
   */
  private final HashMap<String, String> segmentKeyMethodTags;
  private final AdSegmentTracker adSegmentTracker;
  /**
   * May be null, in which case every playlist is treated as video.
   */
  private final DemuxedStreamTypeMap streamTypeMap;
  /**
   * Set after the first EXT-X-PROGRAM-DATE-TIME is reported, so the start time is reported at most
   * once per instance.
   */
  private boolean emittedPdt = false;
  private final REPlayer rePlayer;

  public LivePlaylistAdStitcher(
      Uri uri,
      InputStream is,
      REPlayer rePlayer,
      PlayerStateStore store,
      OkHttpClient httpClient,
      AdSegmentTracker tracker,
      RollingDvrOperations dvrOperations,
      DemuxedStreamTypeMap streamTypeMap) {

    this.uri = uri;
    this.is = is;
    this.rePlayer = rePlayer;
    this.store = store;
    this.httpClient = httpClient;
    this.rollingDvrOperations = dvrOperations;

    this.adSegmentTracker = tracker;
    this.streamTypeMap = streamTypeMap;
    segmentMapTags = new HashMap<>();
    segmentKeyMethodTags = new HashMap<>();
    this.playerState = store.getOnce();
  }

  public HlsPlaylist getPlaylist() throws Exception {
    final String uriStr = uri.toString();
    // Start time for the rewrite duration logged just before returning.
    final Long rewriteStartTime = System.currentTimeMillis();

    MultiCdnData multiCdnData = playerState.getMultiCdnData();
    // When multi-CDN data knows this URI as a rendition, the parse request carries that
    // rendition's CDN source data; otherwise only the URI is sent.
    if (multiCdnData != null && multiCdnData.hasRendition(uriStr)) {
      store.dispatchOutboundEvent(
          ParseRequestEvent.createWithCdnSourceBitrate(
              uriStr, multiCdnData.getRendition(uriStr)));
    } else {
      store.dispatchOutboundEvent(ParseRequestEvent.create(uriStr));
    }

    Timber.i("manifest uri %s", uriStr);

    // read the whole source playlist
    ByteArrayOutputStream os = new ByteArrayOutputStream();
    byte[] b = new byte[128];
    // Copies in 128-byte chunks until read returns -1 at end of stream.
    for (int c; (c = is.read(b)) > 0; ) {
      os.write(b, 0, c);
    }
    is.close();
    // Decodes the bytes with the platform default charset.
    final String data = os.toString();
    store.dispatchOutboundEvent(PlaylistReceivedEvent.createPlaylistReceivedEvent(uriStr, data));

    final HlsPlaylist playlist;
    // Classification is a plain substring test on the whole text.
    if (!isMasterPlaylist(data)) {
      playlist = parseMediaPlaylist(uri, data);
    } else {
      playlist = parseMasterPlaylist(uri, data);
      // A master playlist is stored as read; parseMediaPlaylist stores the stitched media text.
      store.dispatch(new StitchedPlaylistContentAction(data));
    }

    Timber.i(
        "Took %sms to rewrite manifest %s",
        System.currentTimeMillis() - rewriteStartTime, uri);

    return playlist;
  }

  private static boolean isMasterPlaylist(String masterPlaylistContent) {
    return masterPlaylistContent.contains("#EXT-X-STREAM-INF");
  }

  /** Parses a master playlist, using a compiled multi-CDN master playlist when one is available. */
  public HlsPlaylist parseMasterPlaylist(Uri uri, String data) throws IOException {
    // Reported before any parsing, so listeners see it even if parsing throws.
    store.dispatchOutboundEvent(PlaylistReadMasterEvent.create(uri.toString()));

    // Masters with alternate audio renditions take this path and skip multi-CDN compilation. The
    // parsed master is dispatched to the store here, as on the multi-CDN path.
    if (data.contains("TYPE=AUDIO")) {
      // The library's own master model is dispatched so that later media parses can look up
      // variant bitrates through HlsUtils.getBitrateForUrl.
      MasterPlaylistParser parser = new MasterPlaylistParser();
      MasterPlaylist masterPlaylist = parser.parsePlaylist(uri, data);
      MasterPlaylistDefinedAction mplAction = new MasterPlaylistDefinedAction(masterPlaylist);
      store.dispatch(mplAction);

      HlsPlaylistParser exoplayerMPLparser = new HlsPlaylistParser();
      ByteArrayInputStream is = new ByteArrayInputStream(data.getBytes());
      HlsPlaylist result = exoplayerMPLparser.parse(uri, is);
      // The cast holds because the text was classified as a master by getPlaylist.
      HlsMasterPlaylist exoplayerMasterPlaylist = (HlsMasterPlaylist) result;
      extractDemuxedPlaylistMap(exoplayerMasterPlaylist);
      return result;
    }

    store.getOnce().getWeightedMultiCdnSources();
    // The compiler fetches the weighted CDN sources over httpClient and reads its settings from
    // the store.
    DefaultMultiCdnManifestCompiler cdnManifestCompiler =
        new DefaultMultiCdnManifestCompiler(
            new OkHttpClientMultiCdnSourceFetcher(httpClient), store);

    // When no compiled master is produced, execution falls to the plain parse at the end, which
    // dispatches no master or stream type map; a later media parse that finds no master in the
    // store then keeps bitrate at -1.
    Optional<String> cdnMpl = cdnManifestCompiler.getMasterManifest();
    if (cdnMpl.isPresent()) {
      // From here the compiled text replaces the fetched text for parsing and the returned
      // playlist, while getPlaylist still stores the fetched text as the stitched content.
      data = cdnMpl.get();

      MultiCdnData cdnData = cdnManifestCompiler.getCdnData();
      store.dispatch(new MultiCdnPlaybackDataDefinedAction(cdnData));

      // The CDN map is set directly on the state object rather than through an action.
      store.getOnce().setCdnMap(cdnManifestCompiler.getCdnMap());

      MasterPlaylistParser parser = new MasterPlaylistParser();
      MasterPlaylist mpl = parser.parsePlaylist(uri, data);
      MasterPlaylistDefinedAction mplAction = new MasterPlaylistDefinedAction(mpl);
      store.dispatch(mplAction);

      HlsPlaylistParser exoplayerMPLparser = new HlsPlaylistParser();
      ByteArrayInputStream is = new ByteArrayInputStream(data.getBytes());
      HlsPlaylist result = exoplayerMPLparser.parse(uri, is);
      HlsMasterPlaylist exoplayerMasterPlaylist = (HlsMasterPlaylist) result;

      extractDemuxedPlaylistMap(exoplayerMasterPlaylist);

      return result;
    }

    ByteArrayInputStream is = new ByteArrayInputStream(data.getBytes());
    return new HlsPlaylistParser().parse(uri, is);
  }

  /**
   * Marks every audio rendition URL as AUDIO and every variant URL as VIDEO, then dispatches the
   * map to the store in one action.
   */
  private void extractDemuxedPlaylistMap(HlsMasterPlaylist masterPlaylist) {
    DemuxedStreamTypeMap demuxedPlaylistStreamTypeMap = new DemuxedStreamTypeMap();

    if (masterPlaylist.audios != null) {
      for (HlsMasterPlaylist.HlsUrl hlsAudioPlaylistUrl : masterPlaylist.audios) {
        demuxedPlaylistStreamTypeMap.acceptStreamType(
            hlsAudioPlaylistUrl.url, PlaylistType.AUDIO);
      }
    }

    if (masterPlaylist.variants != null) {
      for (HlsMasterPlaylist.HlsUrl hlsVideoPlaylistUrl : masterPlaylist.variants) {
        demuxedPlaylistStreamTypeMap.acceptStreamType(
            hlsVideoPlaylistUrl.url, PlaylistType.VIDEO);
      }
    }
    DemuxedStreamTypeMapDefinedAction demuxedStreamTypeMapAction =
        new DemuxedStreamTypeMapDefinedAction(demuxedPlaylistStreamTypeMap);
    store.dispatch(demuxedStreamTypeMapAction);
  }

  /**
   * Returns VIDEO when no map was supplied; otherwise the type recorded for this URL.
   */
  private PlaylistType findPlaylistType(String uri) {
    if (streamTypeMap == null) {
      return PlaylistType.VIDEO;
    }
    return streamTypeMap.typeForUrl(uri);
  }

  /** Verify if the DRM are present in manifest playlist. */
  private void checkForDrmKey(HlsMediaPlaylist playlist) {
    PsshInfo pssh;

    boolean isDrmFound = false;
    for (String tag : playlist.tags) {
      // Only key tags that carry an inline base64 data URI are examined.
      if (tag.contains("#EXT-X-KEY") && tag.contains("data:text/plain;base64")) {
        String splitTag[] = tag.split(",");
        // Tags that split into fewer than four comma-separated fields are skipped; otherwise the
        // fourth field, with quotes removed, is handed to the Widevine PSSH parser.
        if (splitTag.length > 3) {
          String keyString = splitTag[3].replace("\"", "");
          pssh = PsshParser.Companion.getWidevinePSSH(keyString);
          if (pssh != null) {
            isDrmFound = true;
            Timber.d("DRM key is found!");
            store.dispatch(new AddPsshInfoAction(pssh));
            // The first tag that yields a PSSH wins; later key tags are ignored.
            break;
          }
        }
      }
    }
    // A null PsshInfo is dispatched when nothing matched, so every media parse sends the store an
    // update either way.
    if (!isDrmFound) {
      Timber.d("No DRM key found!");
      store.dispatch(new AddPsshInfoAction(null));
    }
  }

  /**
   * Writes playlist (audio or video) to storage.
   *
   * @param playlist text data
   * @param inputPlaylist yes for input playlist, no for stitched playlist
   */
  private void writePlaylistToStorage(String playlist, Boolean inputPlaylist) {

    final FileWriteMode fileWriteMode = this.store.getOnce().getResource().getFileWriteMode();
    // ALL allows writing input and stitched playlists; STITCHED_PLAYLISTS_ONLY allows only stitched
    // playlists.
    final boolean writingAllowed =
        (fileWriteMode == FileWriteMode.ALL
            || (fileWriteMode == FileWriteMode.STITCHED_PLAYLISTS_ONLY && !inputPlaylist));

    if (writingAllowed) {
      // Writing needs the Android context held in the store; without it nothing is written and
      // only a warning is logged.
      if (this.store.getOnce().getContext() != null) {
        new PlaylistFileWriter(playlist, store.getOnce().getContext(), inputPlaylist).write();
      } else {
        Timber.w("Unable to write STITCHED playlists despite user's request! "
            + "Context object is null!");
      }
    }
  }

  /** Create a new segment list for audio or video with ad segments present. */
  public HlsPlaylist parseMediaPlaylist(Uri uri, String playlist) throws IOException, RollingDVRException {

    // The entry point sits this many segments before the live edge. With 10 segments the entry
    // index is 7. A playlist with fewer segments than this enters at the first segment.
    Integer minSegmentsFromPlayhead = 3;

    // Starts as the input text, may be replaced by the rolling-DVR version and then by the
    // rewritten text; its final value is stored, parsed and returned.
    String updatedPlaylist = playlist;

    // Passed to every TagSet so that SCTE messages of these types are filtered when cues are
    // detected.
    final List<ScteMessageAdType> ignoredAdTypes =
        store.getOnce(PlayerState::getResource).getIgnoredSCTEAdMessageTypes();

    // The input copy is written before any change, subject to the file write mode.
    writePlaylistToStorage(playlist, true);

    final PlaylistType playlistType = findPlaylistType(uri.toString());

    // Built from the original text, so its keys are the segment URI lines as they appear before
    // any DVR update.
    constructSegmentMapsWith(playlist);

    store.dispatchOutboundEvent(PlaylistReadStreamEvent.create(uri.toString()));

    Resource resource = this.store.getOnce().getResource();

    DAIType daiType = resource.getDaiType();

    if (rollingDvrOperations.isRollingDvr(playlist)) {
      store.dispatchOutboundEvent(RollingDvrEvent.createEvent());
      // Media playlist update for rolling dvr
      updatedPlaylist = rollingDvrOperations.updateDVRManifest(playlist, playlistType);
    }

    MasterPlaylist masterPlaylist = store.getOnce().getMasterPlaylist();
    // Stays -1 for audio playlists or when no master is in the store; the value is passed to ad
    // resolution and to the rewriter.
    long bitrate = -1;
    if (masterPlaylist != null && playlistType != PlaylistType.AUDIO) {
      bitrate = HlsUtils.getBitrateForUrl(uri.toString(), masterPlaylist);
    }

    if (updatedPlaylist != null) {
      HlsPlaylistParser exoplayerPlaylistParser = new HlsPlaylistParser();
      ByteArrayInputStream is = new ByteArrayInputStream(updatedPlaylist.getBytes());
      HlsMediaPlaylist exoplayerPlaylist =
          (HlsMediaPlaylist) exoplayerPlaylistParser.parse(uri, is);
      // Run on the DVR-adjusted text when one was produced, otherwise on the input.
      checkForDrmKey(exoplayerPlaylist);
    } else {
      Timber.e("Playlist is null inside LivePlaylistAdStitcher!");
    }

    final int selectedAdLevel = playerState.getResource().getVastConfig().getAdLevel();

    // Stitching runs only for ALL_ADS and MIDROLLS_ONLY; at any other level the playlist is still
    // stored, scanned for a PDT and parsed, but without ad rewriting.
    if (selectedAdLevel == AdLevel.ALL_ADS.getAdLevel() ||
        selectedAdLevel == AdLevel.MIDROLLS_ONLY.getAdLevel()) {

      HlsPlaylistParser parser = new HlsPlaylistParser();
      ByteArrayInputStream byteStream = new ByteArrayInputStream(updatedPlaylist.getBytes());
      HlsMediaPlaylist mediaPlaylist = (HlsMediaPlaylist) parser.parse(uri, byteStream);
      List<HlsMediaPlaylist.Segment> originalSegments = mediaPlaylist.segments;

      // Set only once per tracker, from the playlist's start time converted from microseconds to
      // milliseconds.
      if (adSegmentTracker.getProgramDateTime() == null) {
        long _pdt = mediaPlaylist.startTimeUs / 1000;
        adSegmentTracker.setProgramDateTime(_pdt);
      }

      // These three values come from the PlayerState fetched in the constructor; -1 marks the
      // entry index or seek target as not yet set.
      int segmentIndex = playerState.getAdStitcherState().getEntryIndex();
      String entryAdCueId = Integer.toString(playerState.getAdStitcherState().getEntryAdCue());
      long targetStartSeconds = playerState.getAdStitcherState().getSeekTarget();

      // if the index hasn't been set yet, then set it to the segment three from the end
      if (segmentIndex == -1) {
        segmentIndex = Math.max(0, originalSegments.size() - minSegmentsFromPlayhead);
        // Dispatched so the store keeps the chosen entry index.
        store.dispatch(new StitchingEntryIndexDefinedAction(segmentIndex));
        // use that same entry segment to find the adCueId of the segment.
        HlsMediaPlaylist.Segment entrySegment = originalSegments.get(segmentIndex);
        TagSet entryTagSet = new TagSet(
            entrySegment.tags,
            0L,
            ignoredAdTypes
        );
        // Segments of the cue already running at the entry point share this id and are skipped by
        // the check below, so a break the viewer joins midway is left as broadcast.
        entryAdCueId = entryTagSet.getAdCueId();
      }
      // else if we seeked, we need to reset the entry index based on how far back the seek
      // was
      else if (targetStartSeconds != -1) {
        // A seek only moves the entry back: with entry 7, a seek landing on segment 4 gives 4,
        // while one landing on 9 or not found keeps 7.
        int segmentIndexForTime = HlsUtils.getIndexOfSegmentAtSeconds(
            mediaPlaylist, targetStartSeconds);
        if (segmentIndexForTime >= 0 && segmentIndexForTime < segmentIndex) {
          segmentIndex = segmentIndexForTime;
        }
      }

      // adBreaks gets one entry per cue that starts in this playlist, while segmentFragments gets
      // every segment, both for the rewriter.
      List<AdBreak> adBreaks = new ArrayList<>();
      List<HlsFragment> segmentFragments = new ArrayList<>();

      HlsMediaPlaylist.Segment firstSegment = originalSegments.get(0);

      TagSet firstTagSet = new TagSet(firstSegment.tags, 0L, ignoredAdTypes);
      // The target duration is read from the first segment's tags only.
      double targetDuration = firstTagSet.getTargetDuration();

      final ArrayList<AdCue> adCuesUpdate = new ArrayList<>();

      // Offset in milliseconds from the first segment, not wall-clock time: with two 6-second
      // segments the third segment starts at 12000.
      long currentPdtMs = 0;

      final AdOptions adOptions = store.getOnce().getAdOptions();

      final List<ScteTagInfo> scteTagInfos = new ArrayList<>();

      // running count of ad cues found in this playlist
      int adCueCount = 0;

      // for each segment in the media playlist...
      for (int i = 0; i < originalSegments.size(); i++) {
        HlsMediaPlaylist.Segment segment = originalSegments.get(i);

        // get the current segment's tag set...
        HlsFragment fragment = new HlsFragment(segment, currentPdtMs, ignoredAdTypes);

        segmentFragments.add(fragment);

        TagSet tagSet = fragment.tagSet;

        // the segment's ad cue id
        String adCueId = tagSet.getAdCueId();

        // Splices are collected from every segment, whether or not its cue passes the DAI filter.
        scteTagInfos.addAll(tagSet.getSplices());

        // A cue-start segment that passes the DAI filter becomes an AdBreak at index i and is
        // dispatched at once, so the store lookup below finds it on this same segment.
        if (tagSet.isAdCue() && tagSet.passesDaiFilter(daiType)) {

          AdBreak adBreak = new AdBreak(i, adCueId);
          final AdCue adCue =
              tagSet
                  .toAdCue(
                      adOptions,
                      currentPdtMs,
                      ++adCueCount)
                  .get();
          adCuesUpdate.add(adCue);

          adBreak.setAdCue(adCue);

          final AdBreakDefinedAction adBreakDefinedAction =
              new AdBreakDefinedAction(adCueId, adBreak);

          store.dispatch(adBreakDefinedAction);
        }

        // if the segment belongs to an ad cue other than the entry one and lies past the entry index...
        if (!TextUtils.equals(adCueId, "-1") && !TextUtils.equals(adCueId, entryAdCueId) && i > segmentIndex) {
          // Dispatched only when the segment starts the cue, though it is built for every later
          // segment of an ad.
          StitchingAdInsertedAction action = new StitchingAdInsertedAction(adCueId);
          // Can be null when no break with this id has been dispatched, which the null checks that
          // follow allow for.
          AdBreak adBreak = this.store.getOnce().getAdBreaks().get(adCueId);

          // if the segment is an ad cue...
          if (tagSet.isAdCue() && tagSet.passesDaiFilter(daiType)) {
            Timber.i("Preparing ads for adCue %s, i=%s, entry=%s", adCueId, i, segmentIndex);
            store.dispatch(action);

            // copy the cue's tags into a new tag set used for ad resolution
            List<String> newTags = copyStrings(tagSet.getTags());
            TagSet adTagSet = new TagSet(newTags, currentPdtMs, ignoredAdTypes);

            // The stitch timestamp is the cue's start time from its original tag set.
            adBreak.setStitchTimestamp(tagSet.getStartTime());

            // start tracking the ad segments for the current ad break, which will create
            // individual segments if there are multiple creative files, otherwise
            // simply construct segment(s) for the one creative
            adSegmentTracker.beginTracking(
                adTagSet, adBreak, adOptions, updatedPlaylist, currentPdtMs);

            // resolve the ad segment(s)
            adSegmentTracker.resolveAds(adTagSet, httpClient, bitrate);

            // Each resolved VAST ad is dispatched under its own id.
            List<Ad> ads = adBreak.getResolvedAdCue().getVastResponse().getAds();

            for (Ad ad : ads) {
              VastAdDefinedAction vastAdDefinedAction = new VastAdDefinedAction(ad.getId(), ad);
              store.dispatch(vastAdDefinedAction);
            }
          }
          // Refreshed on every segment of the cue past the entry point, not only on the cue start.
          if (adBreak != null) {
            adBreak.setSegmentsByManifestUrl(
                adSegmentTracker.getSegmentsByManifestUrl());
          }

          /*
           * if we are stitching an audio playlist, add only the currently generated
           * silent audio segments
           */
          if (playlistType == PlaylistType.AUDIO) {
            final List<HlsMediaPlaylist.Segment> audioAdSegments = adSegmentTracker.getAudioSegmentsForId(adCueId);
            final List<String> audioAdPlaylists = adSegmentTracker.getAudioPlaylistUrlsForId(adCueId);
            // The empty check attaches the silent audio segments and playlist URLs once per break,
            // so later segments of the same cue add no duplicates.
            if (adBreak != null && adBreak.getIndividualAudioAdSegments().isEmpty()) {
              adBreak.addAudioSegments(audioAdSegments);
              adBreak
                  .setIndividualAudioAdSegments(adSegmentTracker.getIndividualAudioAdSegmentsForCueId(adCueId));
              adBreak.addAudioAdPlaylistUrls(audioAdPlaylists);
            }

            /*
             * if we are stitching a video playlist, add both the "real" ad segments AND
             * any generated blackframe segments
             */
          } else {
            LinkedList<HlsMediaPlaylist.Segment> segmentsForAd = adSegmentTracker.getSegmentsForId(adCueId);
            List<String> adPlaylists = adSegmentTracker.getPlaylistUrlsForId(adCueId);

            // The empty check attaches the ad and blackframe segments and playlist URLs once per
            // break, so later segments of the same cue add no duplicates.
            if (adBreak != null && adBreak.getIndividualAdSegments().isEmpty()) {
              adBreak.addSegments(segmentsForAd);
              adBreak
                  .setIndividualVideoAdSegments(adSegmentTracker.getIndividualVideoAdSegmentsForCueId(adCueId));
              adBreak.addAdPlaylistUrls(adPlaylists);
            }
          }

          // Only the cue-start segment adds the break to the rewriter's list and dispatches the
          // now-filled break, so each cue appears once.
          if (tagSet.isAdCue() && tagSet.passesDaiFilter(daiType)) {
            adBreaks.add(adBreak);
            store.dispatch(new AdBreakDefinedAction(adBreak.adCueId, adBreak));
          }
        }

        // Integer division drops any fraction of a millisecond from each segment's duration.
        currentPdtMs += (segment.durationUs / 1000);
      }

      AdCue[] adCues = new AdCue[adCuesUpdate.size()];
      adCues = adCuesUpdate.toArray(adCues);

      // checking if there is any new ad cue. If so, update
      if (adCues.length > store.getOnce().getAdCues().length) {
        AdCuesUpdatedAction adCuesUpdatedAction = new AdCuesUpdatedAction(adCues);
        store.dispatch(adCuesUpdatedAction);
      }

      // Sent on every stitched parse, even when no splices were found.
      SCTEMessagesUpdatedAction splicesAction = new SCTEMessagesUpdatedAction(scteTagInfos);
      store.dispatch(splicesAction);

      // the playlist has ended if its last line is the end tag
      String line = null;
      String lastLine = null;
      BufferedReader manifestReader = new BufferedReader(new StringReader(updatedPlaylist));
      while ((line = manifestReader.readLine()) != null) {
        lastLine = line;
      }
      // Only the final line counts, so a blank line after EXT-X-ENDLIST makes hasEndTag false.
      boolean hasEndTag = lastLine != null && lastLine.contains("EXT-X-ENDLIST");
      // The map-tag argument starts from the tracker's ad segment map and then adds
      // segmentMapTags, so source-playlist entries win when a key appears in both.
      updatedPlaylist =
          new HlsManifestRewriter(
              adBreaks,
              segmentFragments,
              bitrate,
              targetDuration,
              null,
              hasEndTag,
              new HashMap<String, String>(adSegmentTracker.getAdSegmentsToMapTagMap()) {
                {
                  putAll(segmentMapTags);
                }
              },
              segmentKeyMethodTags,
              playlistType == PlaylistType.AUDIO)
              .rewrite();

      String manifestEnd = updatedPlaylist;
      // Keeps only the last 1800 characters for the log; shorter playlists are logged whole.
      manifestEnd = manifestEnd.substring(Math.max(0, manifestEnd.length() - 1800));

      Timber.i("End of manifest:");
      Timber.i(manifestEnd);

      writePlaylistToStorage(updatedPlaylist, false);
    }

    // Holds the rewritten text, or the unrewritten text when the ad level skipped stitching, and
    // is what gets parsed and returned.
    store.dispatch(new StitchedPlaylistContentAction(updatedPlaylist));
    HlsPlaylistParser exoplayerPlaylistParser = new HlsPlaylistParser();
    ByteArrayInputStream is = new ByteArrayInputStream(updatedPlaylist.getBytes());
    HlsMediaPlaylist exoplayerPlaylist = (HlsMediaPlaylist) exoplayerPlaylistParser.parse(uri, is);

    // Scans the playlist-level tags for the first program date time, reporting it both as an
    // outbound event and as a store action.
    if (!emittedPdt) {
      for (String tag : exoplayerPlaylist.tags) {
        if (tag.contains("EXT-X-PROGRAM-DATE-TIME")) {
          StartDateTimeDefinedEvent pdtAction = StartDateTimeDefinedEvent.createEvent(tag);
          store.dispatchOutboundEvent(pdtAction);
          store.dispatch(new FirstPdtDefinedAction(tag));
          emittedPdt = true;
          break;
        }
      }
    }

    store.dispatchOutboundEvent(new ParseCompleteEvent());

    long durationMs = exoplayerPlaylist.durationUs / 1000;

    // The seekable range spans from zero to the duration of the returned playlist, expressed in
    // seconds.
    SeekableRange seekableRange =
        new SeekableRange(0, TimeUtils.millisToSecondsAsFloat(durationMs));
    store.dispatch(new SeekableRangeDefinedAction(seekableRange));

    return exoplayerPlaylist;
  }

  /**
   * Records, for each segment URI, the last EXT-X-MAP tag and the last EXT-X-KEY tag with a
   * urn:uuid seen before it.
   */
  private void constructSegmentMapsWith(String currentManifest) {
    // Cleared first so the maps reflect only the manifest passed in.
    segmentMapTags.clear();
    segmentKeyMethodTags.clear();
    String line;

    BufferedReader manifestReader = new BufferedReader(new StringReader(currentManifest));
    String lastSeenMapTag = null;
    String lastSeenMethodTag = null;
    try {
      while ((line = manifestReader.readLine()) != null) {
        // Every line not starting with # is treated as a segment URI and tied to the tags seen so
        // far.
        if (!line.startsWith("#")) {
          if (lastSeenMapTag != null) {
            segmentMapTags.put(line, lastSeenMapTag);
          }
          if (lastSeenMethodTag != null) {
            segmentKeyMethodTags.put(line, lastSeenMethodTag);
          }
        }
        else if (line.startsWith("#EXT-X-MAP")) {
          // With MAP A, segment 1, MAP B, segment 2, segment 1 maps to A and segment 2 to B.
          lastSeenMapTag = line;
        }
        else if (line.startsWith("#EXT-X-KEY")
            && line.contains("urn:uuid")) {
          lastSeenMethodTag = line;
        }
      }
      manifestReader.close();
    } catch (IOException e) {
      // On a read error the maps keep whatever was gathered so far and a warning event is sent
      // instead of throwing.
      String message = "Error constructing segment maps, DRM ad "
          + "stitching may not work correctly.";
      Timber.e(e, message);
      store.dispatchOutboundEvent(PlayerWarningEvent.create(message));
    }
  }

  /**
   * Builds a new list of newly constructed strings, so changes to the ad tag set's list do not
   * affect the original tag set's list.
   */
  private static List<String> copyStrings(List<String> current) {
    ArrayList<String> strings = new ArrayList<String>(current.size());
    for (String thisString : current) {
      strings.add(new String(thisString.toCharArray()));
    }
    return strings;
  }
}
