/*
 * Presents a SingleVideoOverlay as the root of a ViewBinding, with getRoot returning the rootView
 * field.
 */
package com.cylara.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.cylara.views.SingleVideoOverlay;

public final class OverlayVideoSingleStubBinding implements ViewBinding {
  @NonNull
  private SingleVideoOverlay rootView;

  @Override
  @NonNull
  public SingleVideoOverlay getRoot() {
    return rootView;
  }

}
