/*
 * Binds the overlay_video_single layout: a header, a live dot, a summary, a video placeholder
 * image and a toolbar under a RelativeLayout root. inflate builds the layout and calls bind. bind
 * looks the five children up in order and wraps the toolbar in a CustomToolbarPlaymakerBinding.
 * The first missing id stops the search and is named in the thrown exception.
 */
package com.cylara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cylara.R;
import com.cylara.image.NBCImageView;
import com.cylara.views.AspectRatioImageView;

public final class OverlayVideoSingleBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatTextView header;

  @NonNull
  public final NBCImageView liveDot;

  @NonNull
  public final AppCompatTextView summary;

  @NonNull
  public final AspectRatioImageView videoPlaceholder;

  @NonNull
  public final CustomToolbarPlaymakerBinding videoToolbar;

  private OverlayVideoSingleBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatTextView header, @NonNull NBCImageView liveDot,
      @NonNull AppCompatTextView summary, @NonNull AspectRatioImageView videoPlaceholder,
      @NonNull CustomToolbarPlaymakerBinding videoToolbar) {
    this.rootView = rootView;
    this.header = header;
    this.liveDot = liveDot;
    this.summary = summary;
    this.videoPlaceholder = videoPlaceholder;
    this.videoToolbar = videoToolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OverlayVideoSingleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is false here so the view is added at most once below, and only to a non-null parent.
    View root = inflater.inflate(R.layout.overlay_video_single, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OverlayVideoSingleBinding bind(@NonNull View rootView) {
    // The id of the last lookup is kept so a missing view can be named in the exception.
    int id;
    missingId: {
      // Lookups run header, live_dot, summary, video_placeholder, video_toolbar; a missing summary
      // is reported even if video_placeholder is also absent.
      id = R.id.header;
      AppCompatTextView header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.live_dot;
      NBCImageView liveDot = ViewBindings.findChildViewById(rootView, id);
      if (liveDot == null) {
        break missingId;
      }

      id = R.id.summary;
      AppCompatTextView summary = ViewBindings.findChildViewById(rootView, id);
      if (summary == null) {
        break missingId;
      }

      id = R.id.video_placeholder;
      AspectRatioImageView videoPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (videoPlaceholder == null) {
        break missingId;
      }

      id = R.id.video_toolbar;
      View videoToolbar = ViewBindings.findChildViewById(rootView, id);
      if (videoToolbar == null) {
        break missingId;
      }
      // The toolbar view is wrapped only after its null check passes, and its nested binding
      // becomes the videoToolbar field instead of the raw view.
      CustomToolbarPlaymakerBinding binding_videoToolbar = CustomToolbarPlaymakerBinding.bind(videoToolbar);

      // The root must be a RelativeLayout or this cast throws a ClassCastException.
      return new OverlayVideoSingleBinding((RelativeLayout) rootView, header, liveDot, summary,
          videoPlaceholder, binding_videoToolbar);
    }
    // id holds the failing lookup's id, so the message carries that resource's full name, for
    // example one ending in id/live_dot.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
