/*
 * Binds a layout whose root is itself the related content item view. bind does no child lookup and
 * exposes that single view both as the root and as relatedContentView.
 */
package com.cylara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.cylara.R;
import com.cylara.views.RelatedContentItemView;

public final class RelatedContentViewBinding implements ViewBinding {
  @NonNull
  private final RelatedContentItemView rootView;

  /**
   * Refers to the same object as rootView, so either field may be used.
   */
  @NonNull
  public final RelatedContentItemView relatedContentView;

  private RelatedContentViewBinding(@NonNull RelatedContentItemView rootView,
      @NonNull RelatedContentItemView relatedContentView) {
    this.rootView = rootView;
    this.relatedContentView = relatedContentView;
  }

  @Override
  @NonNull
  public RelatedContentItemView getRoot() {
    return rootView;
  }

  @NonNull
  public static RelatedContentViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.related_content_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RelatedContentViewBinding bind(@NonNull View rootView) {
    // An explicit check, so a null argument fails here with the message rootView rather than at
    // the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other class fails with ClassCastException here.
    RelatedContentItemView relatedContentView = (RelatedContentItemView) rootView;

    return new RelatedContentViewBinding((RelatedContentItemView) rootView, relatedContentView);
  }
}
