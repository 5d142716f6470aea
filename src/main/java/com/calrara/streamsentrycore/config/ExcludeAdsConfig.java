/*
 * Keeps three independent primitive flags for shortform, longform and linear content behind final
 * accessors; each starts false, so a new instance has all three off until a setter runs.
 */
package com.calrara.streamsentrycore.config;

public final class ExcludeAdsConfig {

    private boolean shortform;

    private boolean longform;

    private boolean linear;

    public final boolean getShortform() {
        return shortform;
    }

    public final void setShortform(boolean shortform) {
        this.shortform = shortform;
    }

    public final boolean getLongform() {
        return longform;
    }

    public final void setLongform(boolean longform) {
        this.longform = longform;
    }

    public final boolean getLinear() {
        return linear;
    }

    public final void setLinear(boolean linear) {
        this.linear = linear;
    }
}
