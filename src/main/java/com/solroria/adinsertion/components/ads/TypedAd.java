/*
 * Wraps a VAST ad with two labels, an ad type and a playback type, copying the ad's id, sequence,
 * inline and wrapper values into itself. Equality and hash codes cover exactly those six values,
 * so two instances built from the same ad but with different labels stay distinct in sets and
 * maps.
 */
package com.solroria.adinsertion.components.ads;

import com.solroria.androidadinsertion.model.vast.Ad;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class TypedAd extends Ad {
    public static final String PREROLL = "preroll";
    public static final String MIDROLL = "midroll";
    public static final String DUALPLAYER = "dualplayer";
    public static final String STITCHED = "stitched";

    private final String adType;
    private final String playbackType;

    /**
     * Creates a TypedAd instance in order to be able to identify the type of ad (preroll, mid-roll)
     * from an {@link Ad} instance.
     */
    public TypedAd(String type, String playbackType, Ad ad) {
        this.adType = type;
        this.playbackType = playbackType;
        // Only these four values are taken from the source ad; the labels come from the
        // constructor arguments.
        this.id = ad.getId();
        this.sequence = ad.getSequence();
        this.inLine = ad.getInLine();
        this.wrapper = ad.getWrapper();
    }

    public String getPlaybackType() {
        return playbackType;
    }

    public String getAdType() {
        return adType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The instanceof check lets a subclass instance compare equal when all six values match.
        if (!(o instanceof TypedAd)) return false;

        TypedAd other = (TypedAd) o;
        EqualsBuilder eb = new EqualsBuilder();
        eb.append(this.getAdType(), other.getAdType());
        eb.append(this.getPlaybackType(), other.getPlaybackType());
        eb.append(this.getId(), other.getId());
        eb.append(this.getSequence(), other.getSequence());
        eb.append(this.getInLine(), other.getInLine());
        eb.append(this.getWrapper(), other.getWrapper());
        return eb.isEquals();
    }

    @Override
    public int hashCode() {
        // Uses the same six values as equals, in the same order, so equal instances always share a
        // hash code; 17 and 37 are the seed and multiplier.
        return new HashCodeBuilder(17, 37)
                .append(this.getAdType())
                .append(this.getPlaybackType())
                .append(this.getId())
                .append(this.getSequence())
                .append(this.getInLine())
                .append(this.getWrapper())
                .toHashCode();
    }
}
