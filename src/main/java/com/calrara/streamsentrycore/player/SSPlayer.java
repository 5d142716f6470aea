/*
 * Declares the playback contract: init binds a Context, video type, URL, optional start time and
 * MVPD and returns the player, createPlayer attaches it to a ViewGroup, then play, pause, seek,
 * volume, caption and session calls act on it until release. The nested DefaultImpls supply static
 * bodies an implementation can delegate to.
 */
package com.calrara.streamsentrycore.player;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.calrara.streamsentrycore.config.AppDataProtection;
import com.calrara.streamsentrycore.model.ExternalMetadataObject;
import com.calrara.streamsentrycore.model.MVPD;
import com.calrara.streamsentrycore.shared.StreamSentryShared;
import com.sky.core.player.sdk.common.DVRWindowMode;

import java.util.List;

public interface SSPlayer{

    /**
     * Returns an SSPlayer rather than void so init and createPlayer can be chained in one
     * expression.
     */
    SSPlayer init(Context context, StreamSentryShared.videoType videoType, String videoUrl, Long startTime, MVPD mvpd);

    SSPlayer createPlayer(Context context, ViewGroup view);
    void release();
    boolean isPlayerInitialized();
    boolean isPlaying();
    boolean isPaused();

    void play();
    void pause();
    void restoreSession(Long startTime, AppDataProtection CPL,
                        String CPID);

    void seekToLive();
    void mute();
    void unMute();
    boolean isMuted();
    void setVolume(int volume);

    boolean isClosedCaptioningEnabled();
    void setClosedCaptioningEnabled(boolean shouldEnable);

    void moveSubtitleVertically(int percent);
    void setDVRWindowMode(DVRWindowMode dvrWindowMdode);



    void resume(boolean forward);

    /**
     * startSession takes metadata, protection data and a custom play id together;
     * updateAppDataProtection later replaces only the protection data and play id.
     */
    void startSession(ExternalMetadataObject externalMetadataObject,
                      AppDataProtection appDataProtection,
                      String customPlayId);

    void updateAppDataProtection(AppDataProtection appDataProtection,
                                 String customPlayId);

    void setFriendlyObstructionViews(List<View> views);

    /** Default no-op implementations that implementers may delegate to. */
    abstract class DefaultImpls {
        /**
         * Every query here returns false whatever player is passed, so a delegating implementation
         * reports itself uninitialized, not playing, not paused and with captions off.
         */
        public static boolean isClosedCaptioningEnabled(SSPlayer player) {
            return false;
        }

        public static boolean isPaused(SSPlayer player) {
            return false;
        }

        public static boolean isPlayerInitialized(SSPlayer player) {
            return false;
        }

        public static boolean isPlaying(SSPlayer player) {
            return false;
        }

        /**
         * Action defaults ignore all their arguments and do nothing.
         */
        public static void mute(SSPlayer player) {}

        public static void pause(SSPlayer player) {}

        public static void play(SSPlayer player) {}

        public static void release(SSPlayer player) {}

        public static void restoreSession(SSPlayer player, Long startTime, AppDataProtection CPL, String CPID) {}

        public static void resume(SSPlayer player, boolean forward) {}

        public static void seekToLive(SSPlayer player) {}

        public static void setClosedCaptioningEnabled(SSPlayer player, boolean shouldEnable) {}

        public static void setVolume(SSPlayer player, int volume) {}

        public static void stop(SSPlayer player) {}

        public static void unMute(SSPlayer player) {}
    }

}
