/*
 * Binds the related content container, a FrameLayout root holding one RecyclerView. inflate builds
 * it from R.layout.related_content_container and hands the root to bind. bind throws with the
 * resource name of related_content_table if that view is missing.
 */
package com.cylara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cylara.R;

public final class RelatedContentContainerBinding implements ViewBinding {
  /**
   * Typed as FrameLayout, unlike most bindings here, so getRoot returns that type.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView relatedContentTable;

  private RelatedContentContainerBinding(@NonNull FrameLayout rootView,
      @NonNull RecyclerView relatedContentTable) {
    this.rootView = rootView;
    this.relatedContentTable = relatedContentTable;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RelatedContentContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent lends layout parameters only. Attaching is done below and requires a non-null parent.
    View root = inflater.inflate(R.layout.related_content_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RelatedContentContainerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.related_content_table;
      RecyclerView relatedContentTable = ViewBindings.findChildViewById(rootView, id);
      if (relatedContentTable == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a FrameLayout.
      return new RelatedContentContainerBinding((FrameLayout) rootView, relatedContentTable);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
