/*
 * Binds the vertical video player layout, whose root is an aspect-ratio frame and whose one child
 * looked up by id is the player view. Callers inflate it or bind an existing view, then reach the
 * player through the public field and the frame through getRoot.
 */
package com.cylara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.cylara.R;
import com.cylara.video.NBCPlayerView;

/**
 * The vertical video player: an aspect-ratio frame holding the player view.
 */
public final class VerticalVideoPlayerBinding implements ViewBinding {
  @NonNull
  private final AspectRatioFrameLayout rootView;

  @NonNull
  public final NBCPlayerView verticalVideoPlayer;

  private VerticalVideoPlayerBinding(@NonNull AspectRatioFrameLayout rootView, @NonNull NBCPlayerView verticalVideoPlayer) {
    this.rootView = rootView;
    this.verticalVideoPlayer = verticalVideoPlayer;
  }

  @Override
  @NonNull
  public AspectRatioFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VerticalVideoPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, nothing is attached and the caller adds the root to a view tree itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VerticalVideoPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so bind gets this layout's own root; attaching needs a parent.
    View root = inflater.inflate(R.layout.vertical_video_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VerticalVideoPlayerBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets a missing view break out to the one error path below, while a found
    // view returns from inside it.
    missingId: {
      id = R.id.vertical_video_player;
      NBCPlayerView verticalVideoPlayer = ViewBindings.findChildViewById(rootView, id);
      if (verticalVideoPlayer == null) {
        break missingId;
      }

      // The cast expects the layout's root to be an AspectRatioFrameLayout, so any other root type
      // throws ClassCastException here.
      return new VerticalVideoPlayerBinding((AspectRatioFrameLayout) rootView, verticalVideoPlayer);
    }
    // The id's resource name makes the error message name the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
