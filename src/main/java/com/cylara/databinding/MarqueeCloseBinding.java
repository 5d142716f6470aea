/*
 * Wraps a view that is itself the close ImageView, so getRoot and close return the same object.
 */
package com.cylara.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class MarqueeCloseBinding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  @NonNull
  public final ImageView close;

  private MarqueeCloseBinding(@NonNull ImageView rootView, @NonNull ImageView close) {
    this.rootView = rootView;
    this.close = close;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static MarqueeCloseBinding bind(@NonNull View rootView) {
    // A null view throws NullPointerException with the message rootView. A view that is not an
    // ImageView throws ClassCastException at the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    ImageView close = (ImageView) rootView;

    return new MarqueeCloseBinding((ImageView) rootView, close);
  }
}
