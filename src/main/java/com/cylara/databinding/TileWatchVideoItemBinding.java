/*
 * Exposes a RelativeLayout through getRoot, which returns whatever the private rootView field
 * holds; no factory methods are provided.
 */
package com.cylara.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class TileWatchVideoItemBinding implements ViewBinding {
  @NonNull
  private RelativeLayout rootView;

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }
}
