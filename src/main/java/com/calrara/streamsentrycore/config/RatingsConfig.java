/*
 * Carries display settings for a ratings image: a lifetime value, top and left margins, a fade-out
 * flag, an alignment string, an opacity, two image heights and the image URL. Every field sits
 * behind a final get/set pair whose name keeps the field's underscores, and no setter checks its
 * input.
 */
package com.calrara.streamsentrycore.config;

public final class RatingsConfig {
    /**
     * Primitive fields default to 0, 0.0f or false and the two String fields to null, so an
     * unpopulated instance reports zero sizes and no URL.
     */
    private int ttl;
    private int margin_top;
    private int margin_left;
    private boolean fade_out;
    /**
     * Any String is accepted here; no set of allowed values is enforced.
     */
    private String align;
    private float opacity;
    private int image_height_large;
    private int image_height_mid;
    private String rating_url;

    public final int getTtl() {
        return ttl;
    }

    public final void setTtl(int ttl) {
        this.ttl = ttl;
    }

    public final int getMargin_top() {
        return margin_top;
    }

    public final void setMargin_top(int margin_top) {
        this.margin_top = margin_top;
    }

    public final int getMargin_left() {
        return margin_left;
    }

    public final void setMargin_left(int margin_left) {
        this.margin_left = margin_left;
    }

    public final boolean getFade_out() {
        return fade_out;
    }

    public final void setFade_out(boolean fade_out) {
        this.fade_out = fade_out;
    }

    public final String getAlign() {
        return align;
    }

    public final void setAlign(String align) {
        this.align = align;
    }

    public final float getOpacity() {
        return opacity;
    }

    public final void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public final int getImage_height_large() {
        return image_height_large;
    }

    public final void setImage_height_large(int image_height_large) {
        this.image_height_large = image_height_large;
    }

    public final int getImage_height_mid() {
        return image_height_mid;
    }

    public final void setImage_height_mid(int image_height_mid) {
        this.image_height_mid = image_height_mid;
    }

    public final String getRating_url() {
        return rating_url;
    }

    public final void setRating_url(String rating_url) {
        this.rating_url = rating_url;
    }
}
