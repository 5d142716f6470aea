/*
 * Lists and selects audio languages for an ExoPlayer-based player. getAvailableLanguages walks the
 * track selector's mapped renderers, keeps those of audio type and collects each format's
 * language. setAudioLang checks a requested code against that list before setting it as the
 * preferred audio language. audioLangIsAvailable answers the same question for a given
 * TrackGroupArray, and getAudioLangPairs gathers code and name pairs from manifest tags.
 */
package com.solroria.adinsertion.exoplayer.lang;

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

public class AudioUtils {

    public static List<String> getAvailableLanguages(DefaultTrackSelector trackSelector, SimpleExoPlayer exoPlayer) {
        Set<String> langs = new HashSet<>();
        if (exoPlayer == null || trackSelector == null) {
            // Null inputs give an empty list, but a selector with no mapped track info yet gives
            // null, so callers must handle both.
            return Collections.emptyList();
        }

        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();

        if (mappedTrackInfo == null) {
            return null;
        }

        // The renderer index i is shared between mappedTrackInfo and exoPlayer, so the type check
        // applies to the same renderer whose groups are read.
        for (int i = 0; i < mappedTrackInfo.length ; i++) {
            TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);
            if (trackGroups.length == 0) {   continue;  }

            // only audio renderers
            int type = exoPlayer.getRendererType(i);
            if (type != 1) {    continue;   }

            for (int j = 0; j< trackGroups.length; j++) {
                langs.addAll(extractLangsFromTrackGroup(trackGroups.get(j)));
            }
        }

        // The set removes duplicates across groups and renderers. The list order follows HashSet
        // iteration, not track order.
        return new ArrayList<String>(langs);
    }

    private static Set<String> extractLangsFromTrackGroup(TrackGroup trackGroup) {
        Set<String> trackGroupLangs = new HashSet<>();

        for (int i = 0; i < trackGroup.length; i++) {
            Format format = trackGroup.getFormat(i);
            // A format without a language adds null to the set.
            trackGroupLangs.add(format.language);
        }

        return trackGroupLangs;
    }

    public static ArrayList<com.solroria.androidadinsertion.model.Pair<String>> getAudioLangPairs(List<MasterManifestTag> manifestTags) {
        ArrayList<com.solroria.androidadinsertion.model.Pair<String>> langs = new ArrayList();

        if (manifestTags != null) {
            for (MasterManifestTag tag : manifestTags) {

                if (tag != null && tag.getLanguages() != null) {

                    for (com.solroria.androidadinsertion.model.Pair<String> pair : tag.getLanguages()) {
                        // Only pairs with both a non-empty code and a non-empty name are kept.
                        // Equal pairs from different tags are all kept.
                        if (!pair.getCode().isEmpty() && !pair.getName().isEmpty()) {
                            langs.add(pair);
                        }
                    }

                }

            }
        }

        return langs;
    }

    public static boolean setAudioLang(DefaultTrackSelector trackSelector, String langCode, SimpleExoPlayer exoPlayer) {
        if (trackSelector == null) {    return false;    }

        // langCode must equal a listed language exactly, so "en" does not match "eng".
        List<String> availableLangs = AudioUtils.getAvailableLanguages(trackSelector, exoPlayer);
        // The builder starts from the current parameters, so other selector settings are kept.
        if (availableLangs == null || !availableLangs.contains(langCode)) {    return false;   }

        DefaultTrackSelector.ParametersBuilder builder = trackSelector.getParameters().buildUpon();
        builder.setPreferredAudioLanguage(langCode);
        trackSelector.setParameters(builder.build());
        return true;
    }

    public static boolean audioLangIsAvailable(String langCode, TrackGroupArray trackGroups) {
        try {
            for (int i = 0; i < trackGroups.length; i++) {
                TrackGroup trackGroup = trackGroups.get(i);

                for (int j = 0; j < trackGroup.length; j++) {
                    Format format = trackGroup.getFormat(j);

                    // Formats missing either a language or a MIME type are skipped. A match needs
                    // both the exact code and a MIME type containing "audio".
                    if (format.language == null || format.sampleMimeType == null) {
                        continue;
                    }

                    if (format.language.equals(langCode) && format.sampleMimeType.contains("audio")) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception in the scan is logged, and the method then reports false.
            Timber.e(e);
        }


        return false;
    }
}
