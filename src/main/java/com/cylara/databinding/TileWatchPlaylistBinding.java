/*
 * Binds a watch playlist tile: a LinearLayout root holding an icon image view, an
 * AppCompatTextView, a stroke view and a shadow icon image view. bind finds all four in a fixed
 * order and passes them with the cast root to the private constructor. It builds nothing unless
 * every one of them is present.
 */
package com.cylara.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cylara.R;
import com.cylara.image.NBCImageView;

public final class TileWatchPlaylistBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final NBCImageView itemviewIcon;

  @NonNull
  public final AppCompatTextView itemviewText;

  @NonNull
  public final View stroke;

  @NonNull
  public final NBCImageView videoPlaylistShadowIcon;

  private TileWatchPlaylistBinding(@NonNull LinearLayout rootView,
      @NonNull NBCImageView itemviewIcon, @NonNull AppCompatTextView itemviewText,
      @NonNull View stroke, @NonNull NBCImageView videoPlaylistShadowIcon) {
    this.rootView = rootView;
    this.itemviewIcon = itemviewIcon;
    this.itemviewText = itemviewText;
    this.stroke = stroke;
    this.videoPlaylistShadowIcon = videoPlaylistShadowIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TileWatchPlaylistBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the exception.
    int id;
    // Order is itemview_icon, itemview_text, stroke, video_playlist_shadow_icon. If the first
    // three are found and the shadow icon is not, the message names video_playlist_shadow_icon.
    missingId: {
      id = R.id.itemview_icon;
      NBCImageView itemviewIcon = ViewBindings.findChildViewById(rootView, id);
      if (itemviewIcon == null) {
        break missingId;
      }

      id = R.id.itemview_text;
      AppCompatTextView itemviewText = ViewBindings.findChildViewById(rootView, id);
      if (itemviewText == null) {
        break missingId;
      }

      id = R.id.stroke;
      // Stroke is held as a plain View, so any view type with this id is accepted here.
      View stroke = ViewBindings.findChildViewById(rootView, id);
      if (stroke == null) {
        break missingId;
      }

      id = R.id.video_playlist_shadow_icon;
      NBCImageView videoPlaylistShadowIcon = ViewBindings.findChildViewById(rootView, id);
      if (videoPlaylistShadowIcon == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all four lookups pass; a different root type
      // throws ClassCastException.
      return new TileWatchPlaylistBinding((LinearLayout) rootView, itemviewIcon, itemviewText,
          stroke, videoPlaylistShadowIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
