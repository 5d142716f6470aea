/*
 * Reads and sets caption tracks through a DefaultTrackSelector and the player's renderer types.
 * findTextTrack locates the first renderer with track groups whose type is text.
 * getAvailableLanguages, getCurrentCcLanguage and setCaptionsLang all work on that renderer index,
 * either listing CEA-608 languages or installing a selection override for a matching WebVTT or
 * CEA-608 track. ccLangIsAvailable checks a given TrackGroupArray, getCCLangPairs gathers code and
 * name pairs from manifest tags, and disableClosedCaptions turns off a fixed renderer index.
 */
package com.solroria.adinsertion.exoplayer.lang;

import com.google.android.reexoplayer2.C;
import com.google.android.reexoplayer2.Format;
import com.google.android.reexoplayer2.SimpleExoPlayer;
import com.google.android.reexoplayer2.source.TrackGroup;
import com.google.android.reexoplayer2.source.TrackGroupArray;
import com.google.android.reexoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.reexoplayer2.trackselection.MappingTrackSelector;
import com.solroria.androidadinsertion.model.MasterManifestTag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import timber.log.Timber;

public class CaptionUtils {

    public static void disableClosedCaptions(DefaultTrackSelector trackSelector) {
        // buildUponParameters starts from the current parameters, so only the disabled flag of
        // that one renderer changes.
        DefaultTrackSelector.ParametersBuilder builder = trackSelector.buildUponParameters();
        // renderer index 2
        builder.setRendererDisabled(2, true);
        trackSelector.setParameters(builder.build());
    }

    public static Integer findTextTrack(DefaultTrackSelector trackSelector, SimpleExoPlayer exoPlayer) {
        // A null selector or missing mapped info gives null, the same result as finding no text
        // renderer.
        MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector != null ? trackSelector.getCurrentMappedTrackInfo() : null;

        if (trackInfo == null) {
            return null;
        }

        for (int i = 0; i < trackInfo.length; i++) {
            TrackGroupArray trackGroups = trackInfo.getTrackGroups(i);

            // Renderers with no track groups are skipped even if they are text renderers, so a
            // returned index always has groups to read.
            if (trackGroups.length == 0) {  continue;   }

            Timber.i("--- track info %s = %s",i,exoPlayer.getRendererType(i));
            if (exoPlayer.getRendererType(i) == C.TRACK_TYPE_TEXT) {
                Timber.i("--- selecting %s",i);
                // The first matching renderer wins, so with non-empty text renderers at 2 and 3, 2
                // is returned.
                return i;
            }

        }
        return null;
    }

    public static String getCurrentCcLanguage(DefaultTrackSelector trackSelector, SimpleExoPlayer exoPlayer) {
        MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();

        if (trackInfo == null) {
            return null;
        }

        for (int i = 0; i < trackInfo.length; i++) {
            TrackGroupArray trackGroups = trackInfo.getTrackGroups(i);

            if (trackGroups.length == 0) {  continue;   }

            if (exoPlayer.getRendererType(i) == C.TRACK_TYPE_TEXT) {
                // This reads the first format of the first group, which is not necessarily the
                // selected track.
                TrackGroup currentTrackGroup = trackGroups.get(0);
                return currentTrackGroup.getFormat(0).language;
            }

        }
        return null;
    }

    public static boolean ccLangIsAvailable(String langCode, TrackGroupArray trackGroups) {
        try {
            for (int i = 0; i < trackGroups.length; i++) {
                TrackGroup trackGroup = trackGroups.get(i);

                for (int j = 0; j < trackGroup.length; j++) {
                    Format format = trackGroup.getFormat(j);

                    // Formats missing a language or an id are skipped. A match needs the exact
                    // code and an id containing "cc:".
                    if (format.language == null || format.id == null) {
                        continue;
                    }

                    if (format.language.equals(langCode) && format.id.contains("cc:")) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Timber.e(e);
        }


        return false;
    }

    public static List<String> getAvailableLanguages(DefaultTrackSelector trackSelector, SimpleExoPlayer exoPlayer) {
        Set<String> langs = new HashSet<>();

        if (exoPlayer == null || trackSelector == null) {
            return Collections.emptyList();
        }

        Integer ccRenderer = findTextTrack(trackSelector, exoPlayer);
        if (ccRenderer == null) {
            // Both null inputs and the absence of a text renderer give an empty list.
            return Collections.emptyList();
        }

        // Mapped track info is fetched again here. If it has become null, the still-empty set
        // comes back as an empty list.
        TrackGroupArray trackGroups = trackSelector.getCurrentMappedTrackInfo() != null ?  trackSelector.getCurrentMappedTrackInfo().getTrackGroups(ccRenderer) : null;

        if (trackGroups == null) {    return new ArrayList<>(langs);   }

        for (int i = 0; i < trackGroups.length; i++) {
            TrackGroup trackGroup = trackGroups.get(i);

            for (int j = 0; j < trackGroup.length; j++) {
                Format format = trackGroup.getFormat(j);
                String mimeType = format.sampleMimeType;

                // Only CEA-608 formats are listed, so WebVTT tracks that setCaptionsLang can
                // select do not appear here.
                if (mimeType != null && mimeType.contains("cea-608")) {
                    langs.add(format.language);
                }
            }
        }

        return new ArrayList<>(langs);
    }

    public static Boolean setCaptionsLang(DefaultTrackSelector trackSelector, SimpleExoPlayer exoPlayer, String langCode) {
        if (exoPlayer == null || trackSelector == null) {
            return false;
        }

        Integer ccRenderer = findTextTrack(trackSelector, exoPlayer);
        if (ccRenderer == null) {
            return false;
        }

        TrackGroupArray trackGroups = trackSelector.getCurrentMappedTrackInfo() != null ?  trackSelector.getCurrentMappedTrackInfo().getTrackGroups(ccRenderer) : null;

        // An empty group array returns false before the scan.
        if (trackGroups == null || trackGroups.isEmpty()) {   return false;   }

        for (int i = 0; i < trackGroups.length; i++) {
            TrackGroup trackGroup = trackGroups.get(i);

            for (int j = 0; j < trackGroup.length; j++) {
                Format format = trackGroup.getFormat(j);
                String mimeType = format.sampleMimeType;

                // WebVTT and CEA-608 formats are handled alike. The first format in
                // group-then-track order whose language matches wins, and formats of other MIME
                // types are never chosen.
                if (mimeType != null && mimeType.contains("vtt")) {
                    if (format.language != null && format.language.equals(langCode)) {
                        // The override names group i and track j within the text renderer's
                        // groups, so the second track of the first group is (0, 1).
                        DefaultTrackSelector.SelectionOverride override = new DefaultTrackSelector.SelectionOverride(i, j);

                        // Any existing override for this renderer and these groups is cleared
                        // before the new one is set.
                        trackSelector.clearSelectionOverride(ccRenderer, trackGroups);
                        trackSelector.setSelectionOverride(ccRenderer, trackGroups, override);
                        return true;
                    }
                }
                else if (mimeType != null && mimeType.contains("cea-608")) {
                    if (format.language != null && format.language.equals(langCode)) {
                        DefaultTrackSelector.SelectionOverride override = new DefaultTrackSelector.SelectionOverride(i, j);
                        trackSelector.clearSelectionOverride(ccRenderer, trackGroups);
                        trackSelector.setSelectionOverride(ccRenderer, trackGroups, override);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static ArrayList<com.solroria.androidadinsertion.model.Pair<String>> getCCLangPairs(List<MasterManifestTag> manifestTags) {
        ArrayList<com.solroria.androidadinsertion.model.Pair<String>> langs = new ArrayList();

        if (manifestTags != null) {
            for (MasterManifestTag tag : manifestTags) {

                if (tag != null && tag.getClosedCaptionLanguages() != null) {

                    for (com.solroria.androidadinsertion.model.Pair<String> pair : tag.getClosedCaptionLanguages()) {
                        // Only pairs with a non-empty code and a non-empty name are kept, in
                        // manifest order.
                        if (!pair.getCode().isEmpty() && !pair.getName().isEmpty()) {
                            langs.add(pair);
                        }
                    }

                }

            }
        }

        return langs;
    }
}
