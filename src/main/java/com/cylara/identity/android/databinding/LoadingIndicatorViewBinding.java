/*
 * Binds the loading_indicator_view layout, a LinearLayout root holding three ImageView fields for
 * left, middle and right. inflate creates the layout, attaches it only when asked, and sends the
 * root to bind. bind finds the images in left, middle, right order and throws a
 * NullPointerException naming the first missing id. Unlike the ConstraintLayout-rooted bindings
 * beside it, getRoot here returns a LinearLayout.
 */
package com.cylara.identity.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cylara.identity.android.R;

/**
 * Only holds references to the three images; showing or animating them is up to whoever owns the
 * binding.
 */
public final class LoadingIndicatorViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView loadingImageViewLeft;

  @NonNull
  public final ImageView loadingImageViewMiddle;

  @NonNull
  public final ImageView loadingImageViewRight;

  private LoadingIndicatorViewBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView loadingImageViewLeft, @NonNull ImageView loadingImageViewMiddle,
      @NonNull ImageView loadingImageViewRight) {
    this.rootView = rootView;
    this.loadingImageViewLeft = loadingImageViewLeft;
    this.loadingImageViewMiddle = loadingImageViewMiddle;
    this.loadingImageViewRight = loadingImageViewRight;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoadingIndicatorViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflated LinearLayout itself is returned for bind; with true
    // the parent would come back and the cast in bind would fail.
    View root = inflater.inflate(R.layout.loading_indicator_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoadingIndicatorViewBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the error.
    int id;
    missingId: {
      id = R.id.loading_image_view_left;
      ImageView loadingImageViewLeft = ViewBindings.findChildViewById(rootView, id);
      if (loadingImageViewLeft == null) {
        break missingId;
      }

      id = R.id.loading_image_view_middle;
      ImageView loadingImageViewMiddle = ViewBindings.findChildViewById(rootView, id);
      if (loadingImageViewMiddle == null) {
        break missingId;
      }

      id = R.id.loading_image_view_right;
      ImageView loadingImageViewRight = ViewBindings.findChildViewById(rootView, id);
      if (loadingImageViewRight == null) {
        break missingId;
      }

      // Casting to LinearLayout means the layout's root element must be a LinearLayout; the
      // constructor receives the images in the same left, middle, right order as the lookups.
      return new LoadingIndicatorViewBinding((LinearLayout) rootView, loadingImageViewLeft,
          loadingImageViewMiddle, loadingImageViewRight);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
