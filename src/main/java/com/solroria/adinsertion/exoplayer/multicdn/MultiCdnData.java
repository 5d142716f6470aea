/*
 * Indexes the merged bitrate map by rendition playlist url, so a url can be traced back to its
 * CdnSourceBitrate. The constructor builds the index once, and later calls only read it.
 */
package com.solroria.adinsertion.exoplayer.multicdn;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class MultiCdnData {

    private Map<Long, CdnSourceBitrateSet> bitratesToRenditions = new HashMap<>();
    private Map<String, CdnSourceBitrate> urlsToCdnData = new HashMap<>();

    public MultiCdnData(Map<Long, CdnSourceBitrateSet> bitratesToRenditions) {
        this.bitratesToRenditions = bitratesToRenditions;
        this.urlsToCdnData = compileUrlsToCdnData(bitratesToRenditions);
    }

    public boolean hasRendition(String url) {
        return urlsToCdnData.containsKey(url);
    }

    /**
     * Returns null for an unknown url; hasRendition tells the two cases apart beforehand.
     */
    public CdnSourceBitrate getRendition(String url) {
        CdnSourceBitrate cdnSourceBitrate = null;
        if (urlsToCdnData.containsKey(url)) {
            cdnSourceBitrate = urlsToCdnData.get(url);
        }
        return cdnSourceBitrate;
    }

    // Maps every rendition playlist url to its bitrate data.
    public static Map<String, CdnSourceBitrate> compileUrlsToCdnData(Map<Long, CdnSourceBitrateSet> bitratesToRenditions) {
        Timber.v("MultiCDN Have %s bitrates", bitratesToRenditions.size());
        HashMap<String, CdnSourceBitrate> tempMap = new HashMap<>();
        for (long key : bitratesToRenditions.keySet()) {
            List<CdnSourceBitrate> bitrateList = bitratesToRenditions.get(key).getBitrates();
            Timber.v("MultiCDN Have %s variants of %s", bitrateList.size(), key);
            for (CdnSourceBitrate bitrateItem : bitrateList) {
                tempMap.put(bitrateItem.getPlaylistUrl(), bitrateItem);
                Timber.v("MultiCDN Have Rendition %s, %s", bitrateItem.getCdn(), bitrateItem.getPlaylistUrl());
            }
        }
        // If two renditions share a playlist url, the one visited later in the bitrate map's
        // iteration order wins; the returned map is read-only, so callers cannot change the index.
        return Collections.unmodifiableMap(tempMap);
    }
}
