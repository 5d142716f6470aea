/*
 * Orders CDN sources by repeated weighted random draws: getWeightedSources picks one of the
 * remaining sources with probability proportional to its weight, appends it, removes it and
 * repeats until none remain.
 */
package com.solroria.adinsertion.exoplayer.multicdn;

import com.solroria.androidadinsertion.model.VideoSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.apache.commons.lang3.ArrayUtils;

public class MultiCdnSourceWeighter {
    private final VideoSource[] videoSources;

    public MultiCdnSourceWeighter(VideoSource[] videoSources) {
        this.videoSources = videoSources;
    }

    // Orders the sources by repeated weighted random picks.
    public List<VideoSource> getWeightedSources() {
        VideoSource[] sources = videoSources.clone();
        VideoSource defaultSource;

        List<VideoSource> modifiedVideoSources = new ArrayList<>();
        while (sources.length > 0) {
            defaultSource = getDefaultSource(sources);
            if (defaultSource != null) {
                modifiedVideoSources.add(defaultSource);
                sources = ArrayUtils.removeElement(sources, defaultSource);
            }
        }

        // Reached only with an empty input, which is returned as a fixed-size list view.
        if (modifiedVideoSources.size() <= 0) {
            return Arrays.asList(videoSources);
        }
        return modifiedVideoSources;
    }

    private VideoSource getDefaultSource(VideoSource[] videoSources) {
        int totalWeight;
        int randomIndex;
        totalWeight = 0;
        for (VideoSource sourceJSON : videoSources) {
            // Weights are text parsed with Integer.parseInt, so a non-numeric weight throws
            // NumberFormatException.
            totalWeight += Integer.parseInt(sourceJSON.getWeight());
        }
        int maxRandom = totalWeight;
        Random random = new Random();
        // Example: weights 3 and 1 give a total of 4 and a draw from 1 to 4, where 1 to 3 select
        // the first source and 4 the second. With a total of 0 the draw is 1, no weight brings it
        // to zero, and the first source is kept.
        randomIndex = random.nextInt(Math.max(maxRandom, 1)) + 1;

        VideoSource match = videoSources.length > 0 ? videoSources[0] : null;
        for (VideoSource videoSource : videoSources) {
            randomIndex -= Integer.parseInt(videoSource.getWeight());
            if (randomIndex <= 0) {
                match = videoSource;
                break;
            }
        }
        return match;
    }
}
