/*
 * Decides which authentication type applies to a video source and hands the work to
 * NbcsAuthApplier. apply() first reports that auth started, then takes the type from the player
 * vars' provider or, without one, from the leap auth data. It returns the source unchanged when
 * neither calls for auth. Otherwise it gathers the leap response's video sources and the stored
 * camera sources, removes duplicates by source URL, and returns the Single from NbcsAuthApplier
 * built with that list, the type and any entitlement data.
 */
package com.solroria.adinsertion.auth;

import com.solroria.adinsertion.auth.model.EntitlementData;
import com.solroria.adinsertion.events.AuthErrorEvent;
import com.solroria.adinsertion.events.AuthRequestStartedEvent;
import com.solroria.adinsertion.exoplayer.model.EventConfig;
import com.solroria.adinsertion.exoplayer.model.v4.AuthFromLeap;
import com.solroria.adinsertion.store.PlayerState;
import com.solroria.adinsertion.store.PlayerStateStore;
import com.solroria.androidadinsertion.model.PlayerVars;
import com.solroria.androidadinsertion.model.VideoSource;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

public class AuthApplier {
   private final VideoSource videoSource;
   private final EventConfig eventConfig;
   private final AuthFromLeap authFromLeap;
   private final PlayerVars playerVars;
   private final PlayerStateStore store;
   private OkHttpClient okHttpClient;
   private final EntitlementData entitlementData;

   public AuthApplier(AuthFromLeap authFromLeap, VideoSource videoSource, EventConfig eventConfig, PlayerVars playerVars,
                      EntitlementData entitlementData, OkHttpClient okHttpClient, PlayerStateStore store) {
      this.authFromLeap = authFromLeap;
      this.videoSource = videoSource;
      this.eventConfig = eventConfig;
      this.playerVars = playerVars;
      this.okHttpClient = okHttpClient;
      this.store = store;
      this.entitlementData = entitlementData;
   }

   /**
    * The started event is dispatched on every call, including calls that then skip authentication.
    */
   public Single<VideoSource> apply() {
      store.dispatchOutboundEvent(AuthRequestStartedEvent.create(videoSource.getSourceUrl()));
      String authType = null;

      if (playerVars.getAuthProvider() != null) {
         switch (playerVars.getAuthProvider()) {
            case ADOBE:
               authType = "adobe-pass";
               break;
            case PIANO:
               authType = "piano";
               break;
            // An unrecognized provider reports an error event but does not stop, so authType stays
            // null and processing continues.
            default:
               store.dispatchOutboundEvent(AuthErrorEvent.createAuthErrorEvent("Unknown auth type"));
               break;
         }

      } else {
         // With no provider, a missing leap auth object, a null type or the string "false" means
         // no auth is needed, so the source is returned as is.
         if (authFromLeap == null || authFromLeap.getAuthenticationType() == null || authFromLeap.getAuthenticationType().equals("false")) {
            return Single.just(videoSource);
         }

         authType = authFromLeap.getAuthenticationType();
      }

      final List<VideoSource> leapVideoSources = store.getOnce(state -> {
         return state.getLeapResponse().getVideoSources();
      });

      // A missing camera list is treated as empty, so the camera loop below adds nothing.
      List<VideoSource> cameras = store.getOnce(PlayerState::getCameras);
      if (cameras == null) {
         cameras = new ArrayList<>();
      }

      // filter duplicates by source URL
      List<VideoSource> combinedVideoSources = new ArrayList<>();

      // Leap sources are kept in order, and any source whose URL is already present is skipped,
      // including repeats within the leap list. Example: leap [A, B, A] then cameras [B, C] gives
      // [A, B, C].
      for (VideoSource candidate : leapVideoSources) {
         boolean isDuplicate = false;

         for (VideoSource inner : combinedVideoSources) {
            if (inner.getSourceUrl().equals(candidate.getSourceUrl())) {
               isDuplicate = true;
               break;
            }
         }

         if (isDuplicate)
            continue;
         combinedVideoSources.add(candidate);
      }

      // Cameras are appended after all leap sources, so a camera sharing a leap source's URL is
      // dropped.
      for (VideoSource candidate : cameras) {
         boolean isDuplicate = false;

         for (VideoSource inner : combinedVideoSources) {
            if (inner.getSourceUrl().equals(candidate.getSourceUrl())) {
               isDuplicate = true;
               break;
            }
         }

         if (isDuplicate)
            continue;
         combinedVideoSources.add(candidate);
      }

      // Entitlement data, when present, is forwarded to NbcsAuthApplier along with the combined
      // sources.
      if (entitlementData != null) {
         return new NbcsAuthApplier(
               authFromLeap,
               videoSource,
               new NbcsHttpExecutor(okHttpClient),
               eventConfig,
               playerVars,
               authType,
               combinedVideoSources,
               entitlementData,
               store
         ).apply();
      }

      // Without entitlement data, the same applier is built with null in that position.
      return new NbcsAuthApplier(
            authFromLeap,
            videoSource,
            new NbcsHttpExecutor(okHttpClient), // delegate the network execution to the http executor
            eventConfig,
            playerVars,
            authType,
            combinedVideoSources,
            null,
            store
      ).apply();
   }
}
