/*
 * Exposes an ImageView as the root view that ViewBinding callers receive from getRoot.
 */
package com.cylara.databinding;

import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class EyebrowContentTypeBinding implements ViewBinding {
  @NonNull
  private ImageView rootView;

  @NonNull
  @Override
  public ImageView getRoot() {
    return rootView;
  }
}
