/*
 * Exposes an AppCompatTextView as the root view that ViewBinding callers receive from getRoot.
 */
package com.cylara.databinding;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

public final class EyebrowTextBinding implements ViewBinding {
  @NonNull
  private AppCompatTextView rootView;

  @NonNull
  @Override
  public AppCompatTextView getRoot() {
    return rootView;
  }
}
