/*
 * Binds the pip_player_playmaker layout: a ConstraintLayout root holding an overlay view, a
 * FrameLayout video container and an NBCMediaController. inflate builds the layout and hands it to
 * bind. bind looks up each required child by ID and either returns a binding holding all of them
 * or throws, naming the first one it could not find. The binding keeps only these references and
 * no other state, so callers read the public fields once either factory returns.
 */
package com.cylara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cylara.R;
import com.cylara.views.NBCMediaController;

public final class PipPlayerPlaymakerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View pipModeOverlay;

  @NonNull
  public final FrameLayout pipVideoContainer;

  @NonNull
  public final NBCMediaController videoController;

  private PipPlayerPlaymakerBinding(@NonNull ConstraintLayout rootView,
      @NonNull View pipModeOverlay, @NonNull FrameLayout pipVideoContainer,
      @NonNull NBCMediaController videoController) {
    this.rootView = rootView;
    this.pipModeOverlay = pipModeOverlay;
    this.pipVideoContainer = pipVideoContainer;
    this.videoController = videoController;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PipPlayerPlaymakerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false still lets the parent supply layout params but does not
    // add the view. The view is added explicitly below, so attachToParent true with a null parent
    // fails at addView.
    View root = inflater.inflate(R.layout.pip_player_playmaker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PipPlayerPlaymakerBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    // id always holds the ID being checked, so after a break it names the failing view. If both
    // the container and the controller are missing, only pip_video_container is reported, because
    // it is checked first.
    missingId: {
      id = R.id.pip_mode_overlay;
      View pipModeOverlay = ViewBindings.findChildViewById(rootView, id);
      if (pipModeOverlay == null) {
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

      // The cast throws ClassCastException if the root is not a ConstraintLayout, and that happens
      // only after all three children were found.
      return new PipPlayerPlaymakerBinding((ConstraintLayout) rootView, pipModeOverlay,
          pipVideoContainer, videoController);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
