/*
 * inflate builds the player from R.layout.pip_player_exomedia and passes the root to bind. bind
 * finds the five children in a fixed order, ad view first and controller last, and throws with the
 * first missing one's resource name. The result matches PipPlayerExoplayerBinding field for field.
 * It differs only in the layout it inflates and in having a no-parent inflate overload.
 */
package com.cylara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.cylara.R;
import com.cylara.views.MobileFreewheelAdView;
import com.cylara.views.NBCMediaController;

/**
 * The ExoMedia picture-in-picture player: video container, captions, ad view, click overlay and media controller.
 */
public final class PipPlayerExomediaBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MobileFreewheelAdView ad;

  @NonNull
  public final AppCompatTextView captionText;

  /**
   * Typed as plain View, so only base View methods such as click listeners are available without a
   * cast.
   */
  @NonNull
  public final View clickOverlay;

  @NonNull
  public final FrameLayout pipVideoContainer;

  /**
   * Typed as the project's media controller class, so the lookup fails with ClassCastException if
   * the view under video_controller is of another class.
   */
  @NonNull
  public final NBCMediaController videoController;

  private PipPlayerExomediaBinding(@NonNull ConstraintLayout rootView, @NonNull MobileFreewheelAdView ad, @NonNull AppCompatTextView captionText, @NonNull View clickOverlay, @NonNull FrameLayout pipVideoContainer, @NonNull NBCMediaController videoController) {
    this.rootView = rootView;
    this.ad = ad;
    this.captionText = captionText;
    this.clickOverlay = clickOverlay;
    this.pipVideoContainer = pipVideoContainer;
    this.videoController = videoController;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PipPlayerExomediaBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout parameters are not resolved against a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PipPlayerExomediaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so bind gets this layout's own root; attaching needs a parent.
    View root = inflater.inflate(R.layout.pip_player_exomedia, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PipPlayerExomediaBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Set before each lookup, so a break reports the ID that was not found. ad is checked first,
      // so a layout missing it is reported under id/ad even if others are also absent.
      id = R.id.ad;
      MobileFreewheelAdView ad = ViewBindings.findChildViewById(rootView, id);
      if (ad == null) {
        break missingId;
      }

      id = R.id.caption_text;
      AppCompatTextView captionText = ViewBindings.findChildViewById(rootView, id);
      if (captionText == null) {
        break missingId;
      }

      id = R.id.click_overlay;
      View clickOverlay = ViewBindings.findChildViewById(rootView, id);
      if (clickOverlay == null) {
        break missingId;
      }

      id = R.id.pip_video_container;
      FrameLayout pipVideoContainer = ViewBindings.findChildViewById(rootView, id);
      if (pipVideoContainer == null) {
        break missingId;
      }

      id = R.id.video_controller;
      NBCMediaController videoController = ViewBindings.findChildViewById(rootView, id);
      if (videoController == null) {
        break missingId;
      }

      // Reached only when all five views exist. rootView must be a ConstraintLayout for the cast.
      return new PipPlayerExomediaBinding((ConstraintLayout) rootView, ad, captionText, clickOverlay, pipVideoContainer, videoController);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
