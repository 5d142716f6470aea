/*
 * Wrapper interface that takes metadata maps, ID3 strings and playhead positions, with stop and
 * end calls to close tracking.
 */
package com.sky.core.player.sdk.addon.nielsen.internal;

import java.util.Map;

public interface NielsenWrapper {
    void end();

    void loadMetadata(Map<String, ? extends Object> metadata);

    void play(Map<String, ? extends Object> metadata);

    void sendID3(String id3);

    void setPlayheadPosition(long position);

    void stop();
}
