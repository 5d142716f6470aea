/*
 * Turns ExoPlayer analytics callbacks into calls on abstract reporting hooks that a subclass
 * implements. Before each hook call, a handled callback runs getMetrics, which stores the playhead
 * and buffer length in the shared fields pht and bufferLength, so the subclass can read fresh
 * values when the hook fires. updatePlayerState and updateMetrics run the same sampling on request
 * by posting to mainHandler, so player getters are read on that handler's thread. Audio and video
 * bitrates are kept per track type and reported as one sum in kbps. When checkCSI is set, one
 * background DNS lookup resolves the address of the server for a load URI.
 */
package com.conviva.playerinterface;

import android.os.Handler;
import android.util.Log;
import android.view.Surface;

import com.conviva.api.Client;
import com.conviva.sdk.ConvivaSdkConstants;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

public abstract class CVExoPlayerListener implements AnalyticsListener {

    /**
     * Playhead position in milliseconds from getCurrentPosition, refreshed by getMetrics just
     * before hooks run.
     */
    protected long pht;

    /**
     * Milliseconds buffered ahead of the playhead, computed as buffered position minus current
     * position and narrowed to int.
     */
    protected int bufferLength;

    /**
     * Log tag built from CVExoPlayerInterface's class name rather than this class; only the CDN
     * lookup logs with it.
     */
    private static final String TAG = CVExoPlayerInterface.class.getName();

    /**
     * Last duration in seconds passed to setDuration; it starts at 0, so the first positive
     * duration is reported and equal repeats are suppressed.
     */
    protected int _mDuration;

    /**
     * Version string returned by getPlayerVersion; it is package-private and is not assigned in
     * this class.
     */
    String exoFwVersion;

    /**
     * Latest video bitrate in bits per second taken from a track Format; a muxed (default-type)
     * track also stores its bitrate here.
     */
    protected int mVideoBitrate;

    /**
     * Latest audio bitrate in bits per second; a default-type track zeroes it so a muxed stream is
     * not counted twice.
     */
    protected int mAudioBitrate;

    /**
     * Last summed bitrate in bps sent to setPlayerBitrateKbps; onLoadCompleted acts only while
     * this equals -1.
     */
    protected int mBitrate;

    /**
     * Player that is read for positions, state and duration; every reader checks it for null, and
     * cleanup clears it.
     */
    private ExoPlayer mPlayer;

    /**
     * Arms the one-time CDN address lookup; the first load completion or load error that carries a
     * URI clears it.
     */
    private boolean checkCSI;

    /*
     * We need to get values while making player callbacks on the main thread.
     * exo-player apis make use of handler to post on the correct thread.
     * Maintaining the handler reference.
     */
    private Handler mainHandler;

    public CVExoPlayerListener () {
    }

    public void cleanup() {
        // The null check makes a second cleanup call do nothing; the cast is needed because
        // removeAnalyticsListener is called on SimpleExoPlayer.
        if (null != mPlayer) {
            ((SimpleExoPlayer) mPlayer).removeAnalyticsListener(this);
            mPlayer = null;
        }
    }

    protected String getPlayerVersion() {
        return exoFwVersion;
    }

    @Override
    public void onSeekProcessed(EventTime eventTime) {
        // Sampling first means setPlayerSeekEnd sees the playhead position after the seek.
        getMetrics();
        setPlayerSeekEnd();
    }

    @Override
    public void onPlayerStateChanged(EventTime eventTime, boolean playWhenReady, int playbackState) {
        // Sampling before parsing gives the state hooks current pht and bufferLength.
        getMetrics();
       parsePlayerState(playWhenReady, playbackState);
    }

    /**
     * We need to get values while making player callbacks on the main thread.
     * exo-player apis make use of handler to post on the correct thread.
     */
    protected void updatePlayerState() {
        // With no player, or with no handler to post to, nothing is read at all.
        if (null == mPlayer) {
            return;
        }

        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // This runs later on the handler's thread, so state and playWhenReady are read
                    // from the player as they are at that moment, not when the post was made.
                    if (null == mPlayer) {
                        return;
                    }
                    int state = mPlayer.getPlaybackState();
                    getMetrics();
                    parsePlayerState(mPlayer.getPlayWhenReady(),state );
                }
            });
        }
    }

    /**
     * Maps ExoPlayer states to the SDK state: BUFFERING to BUFFERING, READY to PLAYING or PAUSED,
     * ENDED to STOPPED; IDLE reports nothing.
     */
    protected void parsePlayerState(boolean playWhenReady, int state) {
        switch (state) {
            case Player.STATE_IDLE:
                break;
            case Player.STATE_BUFFERING:
                setPlayerState(ConvivaSdkConstants.PlayerState.BUFFERING);
                break;
            case Player.STATE_READY:
                // A ready player with playWhenReady false, or a missing player reference, is
                // reported as PAUSED.
                if (playWhenReady && mPlayer != null) {
                    setPlayerState(ConvivaSdkConstants.PlayerState.PLAYING);
                    // Converts milliseconds to whole seconds by integer division: for example,
                    // 125400 ms gives 125.
                    int totalDuration = (int) (mPlayer.getDuration()) / 1000;
                    // Reports only a positive duration that differs from the last one, so two
                    // READY events with 125 give a single setDuration(125).
                    if (_mDuration != totalDuration && totalDuration > 0) {
                        setDuration((int) mPlayer.getDuration() / 1000);
                        _mDuration = totalDuration;
                    }
                } else {
                    setPlayerState(ConvivaSdkConstants.PlayerState.PAUSED);
                }
                break;
            case Player.STATE_ENDED:
                setPlayerState(ConvivaSdkConstants.PlayerState.STOPPED);
                break;
        }
    }

    /**
     * We need to get values while making player callbacks on the main thread.
     * exo-player apis make use of handler to post on the correct thread.
     */
    protected void updateMetrics() {
        // Same guard as updatePlayerState: nothing is posted without both a player and a handler.
        if ((null == mPlayer) || (mainHandler == null)) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {

                // Refreshes pht and bufferLength before updatedMetrics, so the subclass pushes
                // current values.
                getMetrics();
                updatedMetrics();
            }
        });
    }


    /**
     * Any exception from the getters is swallowed and leaves the previous pht and bufferLength in
     * place; for example, current 10000 and buffered 25000 give bufferLength 15000.
     */
    private void getMetrics() {
        try {
            if (mPlayer != null) {
                pht = mPlayer.getCurrentPosition();
                bufferLength = (int) (mPlayer.getBufferedPosition() - mPlayer.getCurrentPosition());
            }
        }catch (Exception e) {
        }
    }

    private void reportCDNServerIP(final String ipAddress) {
        Handler handler = mainHandler;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    getMetrics();
                    setCDNServerIP(ipAddress);
                }
            });
        } else {
            setCDNServerIP(ipAddress);
        }
    }

    @Override
    public void onPlayerError(EventTime eventTime, ExoPlaybackException exception) {
        String errMsg;
        // Only renderer errors are told apart, by whether the cause is a decoder initialization
        // failure; source, unexpected and other types all become the generic message.
        switch (exception.type) {
            case ExoPlaybackException.TYPE_SOURCE:
                errMsg = "Player Error";
                break;
            case ExoPlaybackException.TYPE_RENDERER:
                Exception ex = exception.getRendererException();
                if(ex instanceof MediaCodecRenderer.DecoderInitializationException){
                    errMsg = "Decoder Initialization Error";
                } else {
                    errMsg = "Render Initialization Error";
                }

                break;
            case ExoPlaybackException.TYPE_UNEXPECTED:
                errMsg = "Player Error";
                break;

            default:
                errMsg = "Player Error";
        }
        // Order matters: sample the metrics, mark STOPPED, then report the error as FATAL.
        getMetrics();
        setPlayerState(ConvivaSdkConstants.PlayerState.STOPPED);
        sendPlayerError(errMsg, Client.ErrorSeverity.FATAL);
    }

    @Override
    public void onVideoSizeChanged(EventTime eventTime, int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        getMetrics();
        // Width and height go to the hook as given, without applying the rotation or the pixel
        // aspect ratio.
        setVideoResolution(width, height);
    }

    @Override
    public void onDownstreamFormatChanged(EventTime eventTime, MediaSourceEventListener.MediaLoadData mediaLoadData) {
        // A bitrate of -1 means the format has no bitrate value, so nothing changes; track types
        // other than default, audio and video leave both fields as they were.
        if (null!= mediaLoadData && null != mediaLoadData.trackFormat) {
            int bitrate = mediaLoadData.trackFormat.bitrate;

            if (-1 != bitrate) {
                switch (mediaLoadData.trackType) {
                    case C.TRACK_TYPE_DEFAULT:
                        mVideoBitrate = bitrate;
                        mAudioBitrate = 0;
                        break;
                    case C.TRACK_TYPE_AUDIO:
                        mAudioBitrate = bitrate;
                        break;
                    case C.TRACK_TYPE_VIDEO:
                        mVideoBitrate = bitrate;
                        break;
                }

                // Only pass data if more than one bit rate has been got
                if (mAudioBitrate >= 0 && mVideoBitrate >=0) {
                    getMetrics();
                    setPlayerBitrateKbps((mAudioBitrate + mVideoBitrate) / 1000);
                    // Stores the sum in bps so that onLoadCompleted can compare against it.
                    mBitrate = mAudioBitrate + mVideoBitrate;
                }
            }
        }

    }

    @Override
    public void onDecoderEnabled(EventTime eventTime, int i, DecoderCounters decoderCounters) {
        // NA
    }

    @Override
    public void onDecoderInitialized(EventTime eventTime, int i, String s, long l) {
        // NA
    }

    @Override
    public void onDecoderInputFormatChanged(EventTime eventTime, int i, Format format) {
        // NA
    }

    @Override
    public void onLoadCompleted(EventTime eventTime, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData) {
        if (null!= mediaLoadData && null != mediaLoadData.trackFormat) {
            int bitrate = mediaLoadData.trackFormat.bitrate;
            // Fills in bitrates from completed loads only while mBitrate is -1 and the format
            // carries a bitrate of zero or more.
            if ((-1 == mBitrate) && (bitrate >= 0)) {
                switch (mediaLoadData.trackType) {
                    case C.TRACK_TYPE_DEFAULT:
                        mVideoBitrate = bitrate;
                        mAudioBitrate = 0;
                        break;
                    case C.TRACK_TYPE_AUDIO:
                        mAudioBitrate = bitrate;
                        break;
                    case C.TRACK_TYPE_VIDEO:
                        mVideoBitrate = bitrate;
                        break;
                }

                // Only pass data if more than one bit rate has been got
                if (mAudioBitrate >= 0 && mVideoBitrate >= 0) {
                    // Unlike onDownstreamFormatChanged, this reports only when the sum differs
                    // from the last reported one.
                    if(mBitrate != (mAudioBitrate + mVideoBitrate)) {
                        getMetrics();
                        setPlayerBitrateKbps((mAudioBitrate + mVideoBitrate) / 1000);
                        mBitrate = mAudioBitrate + mVideoBitrate;
                    }
                }
            }
        }
        // The host is resolved on a new thread because InetAddress.getByName can block on DNS;
        // checkCSI is cleared right after the start, so later loads do not start more lookups.
        if(checkCSI && null != loadEventInfo && null != loadEventInfo.uri) {
            Runnable csiRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        // An unresolvable host throws UnknownHostException, which is swallowed, so
                        // no address is reported; when the lookup succeeds, getMetrics and
                        // setCDNServerIP are posted to mainHandler when there is one.
                        InetAddress addr =  InetAddress.getByName(loadEventInfo.uri.getHost());
                        String ipAddress;
                        if (null != addr) {
                            ipAddress = addr.getHostAddress();
                            Log.d( CVExoPlayerListener.TAG,  "[CDN IP Addr] " + addr.getHostAddress() + " [Host] " + addr.getHostName());
                            if (null != ipAddress && !ipAddress.isEmpty()) {
                                reportCDNServerIP(ipAddress);
                            }
                        }
                    }
                    catch (UnknownHostException e) {
                    }
                }
            };
            Thread csiThread = new Thread(csiRunnable);
            csiThread.start();
            checkCSI = false;
        }
    }

    @Override
    public void onLoadError(AnalyticsListener.EventTime eventTime, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData, IOException e, boolean b) {
        // Runs the same one-time lookup as onLoadCompleted, so a first load that fails still
        // reports the server address if the host resolves; bitrates are not touched here.
        if(checkCSI && null != loadEventInfo && null != loadEventInfo.uri) {
            Runnable csiRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        InetAddress addr =  InetAddress.getByName(loadEventInfo.uri.getHost());
                        String ipAddress;
                        if (null != addr) {
                            ipAddress = addr.getHostAddress();
                            Log.d( CVExoPlayerListener.TAG,  "[CDN IP Addr] " + addr.getHostAddress() + " [Host] " + addr.getHostName());
                            if (null != ipAddress && !ipAddress.isEmpty()) {
                                reportCDNServerIP(ipAddress);
                            }
                        }
                    }
                    catch (UnknownHostException e) {
                    }
                }
            };
            Thread csiThread = new Thread(csiRunnable);
            csiThread.start();
            checkCSI = false;
        }
    }

    @Override
    public void onDecoderDisabled(EventTime eventTime, int i, DecoderCounters decoderCounters) {
        // NA
    }

    @Override
    public void onAudioSessionId(EventTime eventTime, int i) {
        // NA
    }

    @Override
    public void onAudioUnderrun(EventTime eventTime, int i, long l, long l1) {
        // NA
    }

    @Override
    public void onDroppedVideoFrames(EventTime eventTime, int i, long l) {
        //NA
    }

    @Override
    public void onDrmKeysLoaded(EventTime eventTime) {
        // NA
    }

    @Override
    public void onDrmSessionManagerError(EventTime eventTime, Exception e) {
        // NA
    }

    @Override
    public void onDrmKeysRestored(EventTime eventTime) {
        // NA
    }

    @Override
    public void onDrmSessionAcquired(EventTime eventTime) {
        // NA
    }

    @Override
    public void onDrmSessionReleased(EventTime eventTime) {
        // NA
    }

    @Override
    public void onLoadStarted(EventTime eventTime, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData) {
        // NA
    }

    @Override
    public void onLoadCanceled(EventTime eventTime, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData) {
        // NA
    }

    @Override
    public void onMediaPeriodCreated(EventTime eventTime) {
        // NA
    }

    @Override
    public void onMediaPeriodReleased(EventTime eventTime) {
        // NA
    }

    @Override
    public void onReadingStarted(EventTime eventTime) {
        // NA
    }

    @Override
    public void onBandwidthEstimate(EventTime eventTime, int i, long l, long l1) {
        // NA
    }

    @Override
    public void onLoadingChanged(EventTime eventTime, boolean b) {
        // NA
    }

    @Override
    public void onPositionDiscontinuity(EventTime eventTime, int i) {
        // NA
    }

    @Override
    public void onSurfaceSizeChanged(EventTime eventTime, int i, int i1) {
        // NA
    }

    @Override
    public void onMetadata(EventTime eventTime, Metadata metadata) {
        // NA
    }

    @Override
    public void onPlaybackParametersChanged(EventTime eventTime, PlaybackParameters playbackParameters) {
        // NA
    }

    @Override
    public void onRenderedFirstFrame(EventTime eventTime, Surface surface) {
        // NA
    }

    @Override
    public void onRepeatModeChanged(EventTime eventTime, int repeatMode) {
        // NA
    }

    @Override
    public void onShuffleModeChanged(EventTime eventTime, boolean b) {
        // NA
    }

    @Override
    public void onTimelineChanged(EventTime eventTime, int i) {
        // NA
    }

    @Override
    public void onTracksChanged(EventTime eventTime, TrackGroupArray trackGroupArray, TrackSelectionArray trackSelectionArray) {
        // NA
    }

    @Override
    public void onSeekStarted(EventTime eventTime) {
        // NA
    }

    @Override
    public void onIsPlayingChanged(EventTime eventTime, boolean b) {
        // NA
    }

    @Override
    public void onVolumeChanged(EventTime eventTime, float v) {
        // NA
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(EventTime eventTime, int i) {
        // NA
    }

    /**
     * Fixed name returned for the player; a subclass may override it.
     */
    protected String getPlayerName() {
        return "ExoPlayer";
    }

    /**
     * Receives the resolved numeric address string; it is called on mainHandler's thread, or
     * from the lookup thread when there is no handler.
     */
    protected abstract void setCDNServerIP(String url);

    /**
     * Called on mainHandler's thread right after updateMetrics refreshes pht and bufferLength.
     */
    protected abstract void updatedMetrics();

    /**
     * Receives whole seconds, always positive, and only when the value changes.
     */
    protected abstract void setDuration(int duration);

    protected abstract void setPlayerState(ConvivaSdkConstants.PlayerState playerState);

    /**
     * Called after getMetrics, so pht already holds the position after the seek.
     */
    protected abstract void setPlayerSeekEnd();

    protected abstract void setVideoResolution(int width, int height);

    /**
     * Receives the audio plus video bitrate in kbps, integer-divided from bps.
     */
    protected abstract void setPlayerBitrateKbps(int i);

    /**
     * Called with FATAL severity from onPlayerError, after the state has been set to STOPPED.
     */
    protected abstract void sendPlayerError(String str, Client.ErrorSeverity errorSeverity);
}
