/*
 * Binds a watch video list tile: a ConstraintLayout root with a click overlay view and a
 * VideoPlaylistViewImpl. bind looks up the overlay and then the playlist view, and builds the
 * instance only when both are found.
 */
package com.cylara.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cylara.R;
import com.cylara.views.VideoPlaylistViewImpl;

public final class TileWatchVideoListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View clickOverlay;

  @NonNull
  public final VideoPlaylistViewImpl videoPlaylistView;

  private TileWatchVideoListBinding(@NonNull ConstraintLayout rootView, @NonNull View clickOverlay,
      @NonNull VideoPlaylistViewImpl videoPlaylistView) {
    this.rootView = rootView;
    this.clickOverlay = clickOverlay;
    this.videoPlaylistView = videoPlaylistView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TileWatchVideoListBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the exception.
    int id;
    // A missing click_overlay stops the search before video_playlist_view is checked, so only the
    // first missing view is reported.
    missingId: {
      id = R.id.click_overlay;
      View clickOverlay = ViewBindings.findChildViewById(rootView, id);
      if (clickOverlay == null) {
        break missingId;
      }

      id = R.id.video_playlist_view;
      // The generic lookup takes VideoPlaylistViewImpl from this assignment, so a view of another
      // type with this id throws ClassCastException.
      VideoPlaylistViewImpl videoPlaylistView = ViewBindings.findChildViewById(rootView, id);
      if (videoPlaylistView == null) {
        break missingId;
      }

      return new TileWatchVideoListBinding((ConstraintLayout) rootView, clickOverlay,
          videoPlaylistView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
