/*
 * Listener told about added, removed and updated ad breaks, as raw collections, along with the
 * timing source behind the change.
 */
package com.sky.core.player.sdk.addon.mediaTailor.analytics;

import com.sky.core.player.addon.common.ads.SSAIAdBreakSource;

import java.util.Collection;

public interface MediaTailorAdRepositoryListener {
    void adBreakListDidChange(Collection added, Collection removed, Collection updated, SSAIAdBreakSource timingSource);
}
