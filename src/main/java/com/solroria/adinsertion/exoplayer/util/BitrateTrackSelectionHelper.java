package com.solroria.adinsertion.exoplayer.util;

import com.google.android.reexoplayer2.C;
import com.google.android.reexoplayer2.Format;
import com.google.android.reexoplayer2.SimpleExoPlayer;
import com.google.android.reexoplayer2.source.TrackGroup;
import com.google.android.reexoplayer2.source.TrackGroupArray;
import com.google.android.reexoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.reexoplayer2.trackselection.MappingTrackSelector;
import com.google.android.reexoplayer2.trackselection.TrackSelection;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Utility class to set user configured bitrate values.
 *
 */

public class BitrateTrackSelectionHelper {

    /**
     * Remembered by setReservedMaxBitrate so clearReservedMaxSelectionOverride can undo that
     * override later; shared by all callers because it is static.
     */
    private static TrackGroupArray reservedMaxTrackGroupArray;
    private static int reservedTrackGroupIndex;

    /**
     * With no selector, falls back to default parameters and maxBitrate is ignored.
     */
    public static DefaultTrackSelector.Parameters createMaxBitrateParameters(int maxBitrate, DefaultTrackSelector trackSelector) {

        if (trackSelector == null) {
            return (new DefaultTrackSelector.ParametersBuilder()).build();
        }

        DefaultTrackSelector.ParametersBuilder paramBuilder = trackSelector.getParameters().buildUpon();

        return paramBuilder.setMaxVideoBitrate(maxBitrate).build();
    }

    /**
     *
     * @param trackSelector TrackSelector that handles selection of tracks
     * @param player SimpleExoPlayer
     * @param targetBitrate fixed bitrate any of the available bitrates will be
     *                      closest to but not exceed it.
     */
    public static void setFixedBitrate(DefaultTrackSelector trackSelector,
                                       SimpleExoPlayer player, int targetBitrate) {
        if (player == null || trackSelector == null) {
            return;
        }

        int trackType;
        MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (trackInfo == null) {
            return;
        }

        // Renderer type is looked up with the renderer index i, so every group of a video
        // renderer is overridden.
        for (int i = 0; i < trackInfo.length; i++) {
            TrackGroupArray trackGroupArray = trackInfo.getTrackGroups(i);
            if (trackGroupArray.length == 0) {
                continue;
            }
            for (int j = 0; j < trackGroupArray.length; j++) {
                TrackGroup trackGroup = trackGroupArray.get(j);
                trackType = player.getRendererType(i);

                switch (trackType) {
                    case C.TRACK_TYPE_VIDEO: {
                        int trackIndex = BitrateTrackSelectionHelper.getClosestFixedBitrateIndex(trackGroup, targetBitrate);
                        // Replaces any earlier override for that group with a single fixed track.
                        DefaultTrackSelector.SelectionOverride selectionOverride = new DefaultTrackSelector.SelectionOverride(j, trackIndex);
                        trackSelector.clearSelectionOverride(i, trackGroupArray);
                        trackSelector.setSelectionOverride(i, trackGroupArray, selectionOverride);
                    }
                }
            }
        }
    }

    /**
     * @param trackSelector TrackSelector that handles selection of tracks
     * @param player SimpleExoPlayer
     * @param adaptiveTrackSelectionFactory selection Factory
     * @param minBitrate minimum bitrate, the selected track must have a bitrate higher than this value.
     */
    public static void setMinBitrate(DefaultTrackSelector trackSelector, SimpleExoPlayer player,
                                     TrackSelection.Factory adaptiveTrackSelectionFactory, int minBitrate) {

        if (player == null || trackSelector == null) {
            return;
        }

        int trackType;
        MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (trackInfo == null) {
            return;
        }

        for (int i = 0; i < trackInfo.length; i++) {

            TrackGroupArray trackGroupArray = trackInfo.getTrackGroups(i);
            if (trackGroupArray.length == 0) {
                continue;
            }

            for (int j = 0; j < trackGroupArray.length; j++) {
                try {
                    TrackGroup trackGroup = trackGroupArray.get(j);
                    trackType = player.getRendererType(i);

                    switch (trackType) {
                        case C.TRACK_TYPE_VIDEO: {
                            // When no track exceeds minBitrate, the group is left without an
                            // override; failures per group are logged and the loop continues.
                            int[] indices = getMinBitrateFilteredIndices(trackGroup, minBitrate);
                            DefaultTrackSelector.SelectionOverride selectionOverride = new DefaultTrackSelector.SelectionOverride(j, indices);
                            trackSelector.clearSelectionOverride(i, trackGroupArray);
                            if (indices.length > 0) {
                                trackSelector.setSelectionOverride(i, trackGroupArray, selectionOverride);
                            }
                        }
                    }
                } catch (Exception e) {
                    Timber.w(e, "Could not switch bitrate for track %s", j);
                }
            }
        }

    }

    /**
     * Sets the minimum bitrate of the selected track to match the current max
     * bitrate (excllding the reserver offet). This is used for setting a max bitrate
     * that assures there will always be a view amount of bits available above to switch
     * up to avoid switching down to the lowest bitrate track.
     *
     * @param bitrateReserveOffset The number of tracks
     */
    public static void setReservedMaxBitrate(DefaultTrackSelector trackSelector, SimpleExoPlayer player,
                                             TrackSelection.Factory adaptiveTrackSelectionFactory, int bitrateReserveOffset) {

        if (player == null || trackSelector == null) {
            return;
        }

        int trackType;
        MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (trackInfo == null) {
            return;
        }

        for (int i = 0; i < trackInfo.length; i++) {
            TrackGroupArray trackGroupArray = trackInfo.getTrackGroups(i);
            if (trackGroupArray.length == 0) {
                continue;
            }

            for (int j = 0; j < trackGroupArray.length; j++) {
                TrackGroup trackGroup = trackGroupArray.get(j);
                trackType = player.getRendererType(i);

                switch (trackType) {
                    case C.TRACK_TYPE_VIDEO: {
                        int[] indices = getReservedMaxBitrateIndices(trackGroup, bitrateReserveOffset);
                        DefaultTrackSelector.SelectionOverride selectionOverride = new DefaultTrackSelector.SelectionOverride(j, indices);
                        // Only the last video group index is kept; earlier overrides are not
                        // recorded.
                        reservedTrackGroupIndex = i;
                        reservedMaxTrackGroupArray = trackGroupArray;
                        trackSelector.clearSelectionOverride(i, trackGroupArray);
                        trackSelector.setSelectionOverride(i, trackGroupArray, selectionOverride);
                    }
                }
            }
        }
    }

    /**
     * Must follow setReservedMaxBitrate; before that the stored group array is null.
     */
    public static void clearReservedMaxSelectionOverride(DefaultTrackSelector trackSelector) {
        trackSelector.clearSelectionOverride(reservedTrackGroupIndex, reservedMaxTrackGroupArray);
    }

    /**
     * Picks the highest bitrate not above maxBitrate; ties go to the later track. If none
     * qualifies, index 0 is returned. E.g. bitrates 800, 1200, 2000 with max 1500 gives index 1.
     */
    protected static int getClosestFixedBitrateIndex(TrackGroup trackGroup, int maxBitrate) {
        int trackIndex = 0;
        int matchBitrate = 0;

        for (int k = 0; k < trackGroup.length; k++) {
            Format format = trackGroup.getFormat(k);
            if (format.bitrate <= maxBitrate && format.bitrate >= matchBitrate) {
                trackIndex = k;
                matchBitrate = format.bitrate;
                continue;
            }
        }
        return trackIndex;
    }

    protected static int[] getMinBitrateFilteredIndices(TrackGroup trackGroup, int minBitrate) {
        List<Integer> indices = new ArrayList<>();

        for (int i = 0; i < trackGroup.length; i++) {
            // Strictly greater, so a track exactly at minBitrate is excluded.
            if ((trackGroup.getFormat(i)).bitrate > minBitrate) {
                indices.add(i);
            }
        }

        int[] arr = new int[indices.size()];
        for (int i = 0; i < indices.size(); i++) {
            arr[i] = indices.get(i);
        }
        return arr;
    }

    /**
     * Filters out all track with a bitrate lower than the max by the given number of tracks
     *
     * ==> NOTE: The TrackGroup MUST be ordered by bitrare in descending order.
     *
     * @param index The number of tracks (preceding the max input one) that will remain in the filter before any others are remove,
     *              irregardles of if they bitrate is lower than the max or not.
     */
    protected static int[] getReservedMaxBitrateIndices(TrackGroup trackGroup, int index) {
        // Example with bitrates 3000, 2000, 1000, 500 and index 2: the first two lower tracks each
        // drop the head, leaving indices 2, 3. An empty group throws on getFormat(0).
        boolean insertedNewOff = false;
        int indexOffset = 0;
        int maxBitrate = trackGroup.getFormat(0).bitrate;
        List<Integer> indices = new ArrayList<>();

        for (int i = 0; i < trackGroup.length; i++) {
            Format format = trackGroup.getFormat(i);
            int currentBitrate = format.bitrate;

            indices.add(i);

            if (currentBitrate > maxBitrate) {
                maxBitrate = currentBitrate;
                insertedNewOff = true;
                indexOffset += 1;
            } else if (currentBitrate < maxBitrate && indexOffset < index) {
                indices.remove(0);
                indexOffset += 1;
            }
        }

        // Only runs after an ascending step; removing index entries may throw if fewer than index
        // remain.
        if(insertedNewOff) {
            for (int i = 0; i < index; i++) {
                indices.remove(indices.size() - 1);
            }
        }

        int[] arr = new int[indices.size()];
        for (int i = 0; i < indices.size(); i++) {
            arr[i] = indices.get(i);
        }

        return arr;
    }
}
