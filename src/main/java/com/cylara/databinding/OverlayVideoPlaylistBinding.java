/*
 * Binds the overlay_video_playlist layout, a RelativeLayout root holding the videos RecyclerView
 * and a toolbar. inflate builds the layout and calls bind. bind finds videos_list first and then
 * videos_toolbar, which it wraps in a CustomToolbarOverlayBinding. Callers reach the toolbar's
 * inner views through that nested binding.
 */
package com.cylara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cylara.R;

public final class OverlayVideoPlaylistBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecyclerView videosList;

  @NonNull
  public final CustomToolbarOverlayBinding videosToolbar;

  private OverlayVideoPlaylistBinding(@NonNull RelativeLayout rootView,
      @NonNull RecyclerView videosList, @NonNull CustomToolbarOverlayBinding videosToolbar) {
    this.rootView = rootView;
    this.videosList = videosList;
    this.videosToolbar = videosToolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OverlayVideoPlaylistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent only for layout params; the view is added by hand just when
    // attachToParent is true, and that needs a non-null parent.
    View root = inflater.inflate(R.layout.overlay_video_playlist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OverlayVideoPlaylistBinding bind(@NonNull View rootView) {
    // The id of the last lookup is kept so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.videos_list;
      RecyclerView videosList = ViewBindings.findChildViewById(rootView, id);
      if (videosList == null) {
        break missingId;
      }

      id = R.id.videos_toolbar;
      // The toolbar is found as a plain View and only afterwards handed to
      // CustomToolbarOverlayBinding.bind, so a null check here comes before any nested binding is
      // built.
      View videosToolbar = ViewBindings.findChildViewById(rootView, id);
      if (videosToolbar == null) {
        break missingId;
      }
      CustomToolbarOverlayBinding binding_videosToolbar = CustomToolbarOverlayBinding.bind(videosToolbar);

      // The root must be a RelativeLayout for this cast to succeed.
      return new OverlayVideoPlaylistBinding((RelativeLayout) rootView, videosList,
          binding_videosToolbar);
    }
    // id names whichever lookup failed last; with videos_list missing, the toolbar is never looked
    // up and is not reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
