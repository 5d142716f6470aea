/*
 * Binds a ConstraintLayout root containing one RecyclerView, videos_list. inflate creates the view
 * from video_playlist_view, adds it to parent only when asked, then calls bind. bind finds the
 * list, casts the root and builds the instance.
 */
package com.cylara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cylara.R;

public final class VideoPlaylistViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView videosList;

  private VideoPlaylistViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView videosList) {
    this.rootView = rootView;
    this.videosList = videosList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoPlaylistViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent supplies layout params for the root while attach stays false; a true attachToParent
    // then needs a non-null parent.
    View root = inflater.inflate(R.layout.video_playlist_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The same check runs for attached and detached roots alike.
    return bind(root);
  }

  @NonNull
  public static VideoPlaylistViewBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the exception.
    int id;
    // With one child, any failure names videos_list.
    missingId: {
      id = R.id.videos_list;
      RecyclerView videosList = ViewBindings.findChildViewById(rootView, id);
      if (videosList == null) {
        break missingId;
      }

      return new VideoPlaylistViewBinding((ConstraintLayout) rootView, videosList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
