/*
 * Presents a PlaylistVideoOverlay as the root of a ViewBinding, with getRoot returning the
 * rootView field.
 */
package com.cylara.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.cylara.views.PlaylistVideoOverlay;

public final class OverlayVideoPlaylistStubBinding implements ViewBinding {
  @NonNull
  private PlaylistVideoOverlay rootView;

  @Override
  @NonNull
  public PlaylistVideoOverlay getRoot() {
    return rootView;
  }

}
