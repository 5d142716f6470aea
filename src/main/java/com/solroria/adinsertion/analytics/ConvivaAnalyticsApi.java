/*
 * Wraps the Conviva client for one video source: it sets up the SDK once, opens and closes
 * monitoring sessions described by metadata built from the video source and Conviva data, and
 * forwards player, ad, bitrate, seek and error events. initSDKAndClient must run before
 * createSessionWithMetadata, and sessionId holds -2 while no session exists. Event calls queue on
 * a single-thread executor so they reach the SDK in order, while duration, frame rate and CDN
 * updates go straight to the client on the caller's thread. closeSession drains the queue, then
 * releases the session and client.
 */
package com.solroria.adinsertion.analytics;

import android.content.Context;

import com.conviva.api.AndroidSystemInterfaceFactory;
import com.conviva.api.Client;
import com.conviva.api.ClientSettings;
import com.conviva.api.ContentMetadata;
import com.conviva.api.ConvivaException;
import com.conviva.api.SystemFactory;
import com.conviva.api.SystemSettings;
import com.conviva.api.player.PlayerStateManager;
import com.conviva.api.system.SystemInterface;
import com.google.android.reexoplayer2.Player;
import com.solroria.adinsertion.events.ConvivaErrorEvent;
import com.solroria.adinsertion.exoplayer.conviva.AdSupportedExoPlayerInterface;
import com.solroria.adinsertion.exoplayer.conviva.AdSupportedExoPlayerInterfaceImpl;
import com.solroria.adinsertion.store.PlayerStateStore;
import com.solroria.androidadinsertion.model.VideoSource;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

import static com.solroria.adinsertion.analytics.CvConstants.*;

public class ConvivaAnalyticsApi {

    /**
     * -2 marks no current session; set by the constructor and closeSession, replaced by
     * createSession.
     */
    private int sessionId;
    private SystemInterface systemInterface;
    private Client client = null;
    /**
     * Fetched lazily by getNewPlayerStateManager and cleared by releasePlayerStateManager.
     */
    private PlayerStateManager playerStateManager;
    /**
     * One metadata object is kept and mutated for the whole lifetime, so later duration, frame
     * rate and CDN updates resend it with the earlier fields intact.
     */
    private ContentMetadata contentMetadata;
    private Context context;
    private SystemFactory systemFactory;
    private VideoSource videoSource;
    private ConvivaData convivaData;
    private String cdn;
    private PlayerStateStore store;

    //----------------------------------
    // Player interfaces
    private AdSupportedExoPlayerInterface playerInterface;

    //----------------------------------
    // Conviva settings
    private ClientSettings clientSettings;
    private SystemSettings systemSettings;

    /**
     * True once initSDKAndClient has built the client; closeSession sets it false again after a
     * cleanup.
     */
    private boolean initialized = false;
    private boolean attached = false;
    /**
     * Cleared by detachPlayer; together with attachPlayer it decides whether the first ready state
     * re-attaches the player.
     */
    private boolean noPreRollsExist = true;
    /**
     * One-shot flag: the ready-state listener sets it false after re-attaching, and nothing sets
     * it back, so that re-attach happens at most once per instance.
     */
    private boolean attachPlayer = true;

    /**
     * A single thread runs submitted tasks one at a time, in submission order.
     * closeSession shuts this executor down and replaces it with a new one.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();

    /**
     * Last values seen by setBitrate and updateContentDuration, used to skip repeats; because they
     * start at 0, a first value of 0 is dropped.
     */
    private long lastBitrateReceived = 0;
    private long lastDurationReceived = 0;
    private float avgFrameRate = 0;
    private long duration = 0;

    private HashMap<String, String> customMetadataTags;

    /** Constructor */
    public ConvivaAnalyticsApi(
            ConvivaData convivaData, Context context, VideoSource videoSource, PlayerStateStore store
    ) {
        sessionId = -2;
        contentMetadata = new ContentMetadata();
        customMetadataTags = new HashMap<>();

        this.convivaData = convivaData;
        this.context = context;
        this.videoSource = videoSource;
        this.store = store;
    }

    public Client initSDKAndClient(
            Context context,
            String convivaDefaultUrl,
            String customerKey
    ) {
        // The system interface is rebuilt on every call, but only a call made while not
        // initialized builds the settings and client; later calls return the existing client and
        // ignore a changed URL or key.
        systemInterface = AndroidSystemInterfaceFactory.buildSecure(context);

        if (!initialized) {
            systemSettings = new SystemSettings();
            systemSettings.logLevel = SystemSettings.LogLevel.DEBUG;
            // Log level and the uncaught-exception policy are fixed here, not taken from the
            // caller.
            systemSettings.allowUncaughtExceptions = false;

            systemFactory = new SystemFactory(systemInterface, systemSettings);
            clientSettings = new ClientSettings(customerKey);

            // The gateway is overridden only when the URL differs from the default constant; a
            // null URL throws here because equals is called on it.
            if (!convivaDefaultUrl.equals(DEFAULT_CONVIVA_URL)) {
                clientSettings.gatewayUrl = convivaDefaultUrl;
            }

            client = new Client(clientSettings, systemFactory);
            initialized = true;
        }

        return client;
    }

    private void submitTask(Runnable action) {
        Timber.i("Submitting Task");
        executorService.submit(action);
    }

    private void setContentMetadata() {
        Timber.i("Setting Content Metadata");
        // The asset name joins title, pid and channel with underscores, e.g. title Final, pid 42,
        // channel East gives Final_42_East.
        this.contentMetadata.assetName = String.format("%s_%s_%s",
                videoSource.getTitle(),
                videoSource.getPid(),
                videoSource.getChannel());

        this.contentMetadata.custom = makeCustomMetadataTags();
        this.contentMetadata.defaultResource = null; // CDN will get set, when contentMetadata gets updated
        this.contentMetadata.viewerId = this.convivaData.getViewerId();
        this.contentMetadata.applicationName = convivaData.getApplicationName();
        Timber.i("application name being sent to conviva: %s", convivaData.getApplicationName());
        this.contentMetadata.streamUrl = videoSource.getSourceUrl();

        // Any type other than exactly live, including another casing, maps to VOD; a null type
        // leaves the previous stream type in place.
        if (videoSource.getType() != null) {
            this.contentMetadata.streamType = videoSource.getType().equals("live") ? ContentMetadata.StreamType.LIVE : ContentMetadata.StreamType.VOD;
        }

        // The cast truncates, e.g. 29.97 becomes 29.
        this.contentMetadata.encodedFrameRate = (int) avgFrameRate;
    }

    /**
     * The same map is refilled on every call and returned, so the metadata's custom field and this
     * field share one instance whose keys are overwritten each time.
     */
    private HashMap<String, String> makeCustomMetadataTags() {
        customMetadataTags.put(CUSTOM_IS_OLYMPICS, String.valueOf(convivaData.isOlympics()));
        customMetadataTags.put(CUSTOM_CAMERA, videoSource.getName());
        customMetadataTags.put(CUSTOM_ASSET_ID, videoSource.getAssetID());
        customMetadataTags.put(CUSTOM_ID, videoSource.getId());
        customMetadataTags.put(CUSTOM_SOURCE_URL, videoSource.getSourceUrl());
        customMetadataTags.put(CUSTOM_EVENT_TITLE, videoSource.getTitle());
        customMetadataTags.put(CUSTOM_EVENT_PID, String.valueOf(convivaData.getPid()));
        customMetadataTags.put(CUSTOM_TRACK_NAME, videoSource.getTrackName());
        customMetadataTags.put(CUSTOM_PROVIDER, convivaData.getProvider());
        customMetadataTags.put(CUSTOM_SPORT, videoSource.getSport());
        customMetadataTags.put(CUSTOM_APP_VERSION, convivaData.getAppVersion());
        customMetadataTags.put(CUSTOM_CHANNEL, videoSource.getChannel());
        // Gives the fixed version string 3.10.10.
        customMetadataTags.put(CUSTOM_PLAYER_VERSION, String.format("%s.%s.%s", 3, 10, 10));
        customMetadataTags.put(CUSTOM_LEAGUE, convivaData.getLeague());
        customMetadataTags.put(CUSTOM_APP_NAME, convivaData.getApplicationName());
        return customMetadataTags;
    }

    //----------------------------------
    // Conviva session initialization
    public void createSessionWithMetadata() {
        Timber.i("Creating Session With Metadata");
        if (initialized && client != null) {
            try {
                // The existing session is cleaned up here, on the same client, before the new one
                // is created.
                if (sessionId != -2) client.cleanupSession(sessionId);
            } catch (Exception e) {
                store.dispatchOutboundEvent(ConvivaErrorEvent.Companion.create("There was an error cleaning up the session"));
                Timber.e(e, "There was an error cleaning up the session");
            }

            try {
                setContentMetadata();
                // sessionId is replaced only when createSession returns.
                sessionId = client.createSession(contentMetadata);
            } catch (Exception e) {
                store.dispatchOutboundEvent(ConvivaErrorEvent.Companion.create("There was an error cleaning up the session"));
                Timber.e(e, "There was an error cleaning up the session");
            }
            Timber.i("Done Creating Session with Metadata");
        } else {
            store.dispatchOutboundEvent(ConvivaErrorEvent.Companion.create("Unable to create new session because client is null"));
            Timber.e("Unable to create new session because client is null");
        }
    }

    public void closeSession() {
        Timber.i("Closing Session, Killing task executor");
        // The old executor is swapped out first, so events queued after this call go to a fresh
        // executor rather than one that is shutting down.
        ExecutorService closingExecutor = executorService;
        executorService = Executors.newSingleThreadExecutor();
        Single
                .just(true)
                .subscribeOn(Schedulers.trampoline())
                .observeOn(Schedulers.io())
                .map(aBoolean -> {
                    try {
                        closingExecutor.shutdown();
                        boolean result = closingExecutor.awaitTermination(1, TimeUnit.MINUTES);
                        Timber.i("Waited for shutdown. Finished all tasks? %s", result);
                        return result;
                    } catch (Exception e) {
                        store.dispatchOutboundEvent(ConvivaErrorEvent.Companion.create("Error closing conviva session"));
                        Timber.e(e, "Error closing conviva session");
                    }
                    return false;
                })
                .subscribe(aBoolean -> {
                    Timber.i("Shutdown waiting success? %s", aBoolean);
                    if (initialized && client != null) {
                        // With no session, nothing is released and the client stays initialized.
                        if (sessionId != -2) {
                            Timber.d("Conviva session closed: %s", sessionId);
                            try {
                                client.cleanupSession(sessionId);
                            } catch (Exception e) {
                                Timber.e(e, "There was an error closing the session");
                                reportError("error closing the session", true);
                            }

                            try {
                                // The player state manager is released while the client still
                                // exists, since releasePlayerStateManager does nothing once client
                                // is null.
                                releasePlayerStateManager();
                                client.release();

                            } catch (Exception e) {
                                Timber.e(e, "Conviva Client release failed");
                                reportError("Conviva client release failed", true);
                            }

                            // Resetting these lets a later initSDKAndClient build a new client.
                            systemFactory = null;
                            client = null;
                            initialized = false;
                            sessionId = -2;
                            Timber.i("Done Cleaning up Conviva");
                        }
                        Timber.i("Done Closing Session");
                    } else {
                        Timber.e("Unable to close session because client is null");
                    }
                }, throwable -> Timber.e(throwable, "Error closing conviva session"));
    }

    //----------------------------------
    //Player State Manager creation and destruction
    public PlayerStateManager getNewPlayerStateManager() {
        // The manager is fetched only once and cached; later calls return the same object until
        // releasePlayerStateManager clears it. Returns null when there is no client or the fetch
        // throws.
        if (playerStateManager == null) {
            if (client != null) {
                try {
                    playerStateManager = client.getPlayerStateManager();
                } catch (Exception e) {
                    Timber.e(e, "There was an error fetching PlayerStateManager");
                }
            }
        }

        return playerStateManager;
    }

    //Player interface creation and destruction
    public void createPlayerInterface(ConvivaPlaybackDelegate playbackDelegate) {
        try {
            // Uses whatever playerStateManager holds now, so getNewPlayerStateManager should run
            // first; with null, the interface is built but not registered as the measure
            // interface.
            playerInterface = new AdSupportedExoPlayerInterfaceImpl(playerStateManager,playbackDelegate);

            playerInterface.setPlayerVersion(convivaData.getAppVersion());
            playerInterface.setPlayerType(convivaData.getPlayerName());
            playerInterface.setPlayerStateListener(new PlayerStateListener() {
                @Override
                public void onPlayerStateChanged(int state) {
                    // On the first ready state, if detachPlayer has not yet been called, the
                    // player is re-attached once to the session; an earlier detach clears
                    // noPreRollsExist and suppresses this.
                    if(state == Player.STATE_READY) {
                        if(noPreRollsExist && attachPlayer) {
                            detachPlayer();
                            attachPlayer();
                            attachPlayer = false;
                        }
                    }
                }
            });

            if (playerStateManager != null) playerStateManager.setClientMeasureInterface(playerInterface);
        } catch (Exception e) {
            Timber.e(e, "There was an error creating a new Conviva PlayerStateManager");
        }
    }

    public void setPlayerListener(Player player) {
        // Requires createPlayerInterface to have run; otherwise playerInterface is null.
        playerInterface.setPlayerListener(player);
    }

    public void releasePlayerStateManager() {
        try {
            if (playerStateManager != null && client != null) {
                // Cleared after release so the next getNewPlayerStateManager call fetches a fresh
                // one.
                client.releasePlayerStateManager(playerStateManager);
                playerStateManager = null;
            }
        } catch (Exception e) {
            Timber.e(e, "There was an error releasing the PlayerStateManager");
        }
    }

    public void reportError(String msg, boolean fatal) {
        submitTask(() -> {
            Timber.i("Reporting Error");
            // The store event is dispatched even when there is no client to report to.
            store.dispatchOutboundEvent(ConvivaErrorEvent.Companion.create(msg));
            if (initialized && client != null) {
                try {
                    // fatal true gives FATAL, false gives WARNING.
                    Client.ErrorSeverity severity = fatal ? Client.ErrorSeverity.FATAL : Client.ErrorSeverity.WARNING;
                    client.reportError(sessionId, msg, severity);
                    Timber.i("Conviva error reported");
                } catch (Exception e) {
                    Timber.e(e, "There was an error while reporting a fatal error");
                }
                Timber.i("Done Reporting Error");
            } else {
                Timber.e("Unable to report error because client is null");
            }
        });
    }

    //----------------------------------
    // Ad-related metrics
    public void onAdStart(boolean isAdTypeOverlay, boolean isVod) {
        submitTask(() -> {
            if (client == null) return;

            Timber.i("On Ad Start");
            // VOD ads are reported as played in a separate player and others in the content
            // player; overlay ads are reported as pre-roll and all others as mid-roll, while the
            // ad stream is always reported as separate.
            Client.AdPlayer adPlayer = isVod ? Client.AdPlayer.SEPARATE : Client.AdPlayer.CONTENT;
            Client.AdPosition adPosition = isAdTypeOverlay ? Client.AdPosition.PREROLL : Client.AdPosition.MIDROLL;

            try {
                client.adStart(sessionId, Client.AdStream.SEPARATE, adPlayer, adPosition);
                Timber.i("Conviva ad started");
            } catch (Exception e) {
                Timber.e(e, "There was an error with adStart event");
            }
            Timber.i("Done On Ad Start");

        });
    }

    public void onAdEnd() {
        submitTask(() -> {
            Timber.i("On Ad End");
            if (client == null) return;
            try {
                client.adEnd(sessionId);
                Timber.i("Conviva ad ended");
            } catch (Exception e) {
                Timber.e(e, "There was an error with adStart event");
            }

            Timber.i("Done On Ad End");
        });
    }

    public boolean isAttached() {
        return attached;
    }

    public void detachPlayer() {
        attached = false;
        // Clearing this stops the ready-state listener from re-attaching later.
        noPreRollsExist = false;
        if (initialized && client != null) {
            if (sessionId != -2) {
                try {
                    client.detachPlayer(sessionId);
                } catch (Exception e) {
                    Timber.e("Failed to detachPlayer");
                    e.printStackTrace();
                }
            } else {
                Timber.e("adStart() requires a session");
            }
        } else {
            Timber.e("Unable to detach player because client is null");
        }
    }

    public void attachPlayer(){
        Timber.i("Attaching Player");
        if (initialized && client != null) {
            if (sessionId != -2) {
                try {
                    // The player is detached before attaching, as in the ready-state listener;
                    // attached becomes true only when both calls succeed.
                    client.detachPlayer(sessionId);
                    client.attachPlayer(sessionId, getNewPlayerStateManager());
                    attached = true;
                } catch (Exception e) {
                    Timber.e("Failed to attachPlayer");
                    e.printStackTrace();
                }
                Timber.i("Done Attaching Player");
            } else {
                Timber.e("adStart() requires a session");
            }
        } else {
            Timber.e("Unable to attach player because client is null");
        }
    }

    public void setBitrate(long bitrateKbps) {
        // Repeats of the last bitrate are dropped on the caller's thread, e.g. 3000, 3000, 4500
        // queues two tasks.
        if(lastBitrateReceived != bitrateKbps) {
            lastBitrateReceived = bitrateKbps;
            submitTask(() -> {
                Timber.i("On Set Bitrate");
                if (playerInterface != null) playerInterface.setBitrateKbps(bitrateKbps);
                Timber.i("Done On Set Bitrate");
            });
        }
    }

    public void setDuration(long duration) {
        this.duration = duration;
        // Runs on the caller's thread, not the executor, and checks only the client, not the
        // session. The int cast keeps the low 32 bits, so a value above Integer.MAX_VALUE wraps.
        contentMetadata.duration = (int) duration;
        if(client != null) {
            try {
                client.updateContentMetadata(sessionId, contentMetadata);
            } catch (ConvivaException e) {
                Timber.w("Conviva exception while setting duration: %s", e.getMessage());
                e.printStackTrace();
            }
        }
    }

    public void setAvgFrameRate(float avgFrameRate) {
        this.avgFrameRate = avgFrameRate;
        // Also kept in avgFrameRate so a later setContentMetadata reuses it; the cast drops the
        // fraction.
        contentMetadata.encodedFrameRate = (int) avgFrameRate;
        if(client != null) {
            try {
                client.updateContentMetadata(sessionId, contentMetadata);
            } catch (ConvivaException e) {
                Timber.w("Conviva exception while setting frame rate: %s", e.getMessage());
                e.printStackTrace();
            }
        }
    }

    public void playerSeekStart(long positionMillis) {
        submitTask(() -> {
            Timber.i("On Player Seek Start");
            if (playerInterface != null) playerInterface.playerSeekStart(positionMillis);
            Timber.i("Done On Player Seek Start");
        });
    }

    public void playerSeekEnd() {
        submitTask(() -> {
            Timber.i("On Player Seek End");
            if (playerInterface != null) playerInterface.playerSeekEnd();
            Timber.i("Done On Player Seek End");
        });
    }

    public void updateContentDuration(long durationMs) {
        if (lastDurationReceived != durationMs) {
            // The previous value is captured before it is overwritten so the queued log line can
            // show both.
            long lastDuration = lastDurationReceived;
            lastDurationReceived = durationMs;

            submitTask(() -> {
                Timber.i("On Content Metadata %s, %s", lastDuration, durationMs);
                // Same truncating int cast as setDuration.
                contentMetadata.duration = (int) durationMs;

                if (initialized && client != null) {
                    if (sessionId != -2) {
                        try {
                            client.updateContentMetadata(sessionId, contentMetadata);
                        } catch (Exception e) {
                            Timber.e("Failed to update content metadata");
                            e.printStackTrace();
                        }
                        Timber.i("Done On Content Metadata");
                    } else {
                        Timber.e("Updating content metadata requires a session");
                    }
                } else {
                    Timber.e("Unable to update metadata because client is null");
                }
            });
        }
    }

    public void setCDN(String cdn) {
        // defaultResource is reset to null by setContentMetadata, so a CDN set before
        // createSessionWithMetadata does not carry into the new session's metadata.
        this.cdn = cdn;
        // update content metadata
        contentMetadata.defaultResource = cdn;
        if(client != null) {
            try {
                client.updateContentMetadata(sessionId, contentMetadata);
            } catch (ConvivaException e) {
                Timber.w("Conviva exception while setting CDN: %s", e.getMessage());
                e.printStackTrace();
            }
        }
    }
}
