package com.cylara.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * A view binding for the {@code videos_modal_fullscreen.xml} layout file
 */
public final class VideosModalFullscreenBinding implements ViewBinding {
  /**
   * Nothing in this class assigns the field, so getRoot returns null unless it is set some other
   * way.
   */
  @NonNull
  private RelativeLayout rootView;

  @NonNull
  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }
}
