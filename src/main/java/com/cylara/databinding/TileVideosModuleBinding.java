/*
 * Binds a FrameLayout root whose single child is an included horizontal list layout with id
 * tile_horizontal_list. bind looks that view up, wraps it in a TileHorizontalListModuleBinding and
 * stores the result, so the list's views are reached through tileHorizontalList.
 */
package com.cylara.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cylara.R;

public final class TileVideosModuleBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TileHorizontalListModuleBinding tileHorizontalList;

  private TileVideosModuleBinding(@NonNull FrameLayout rootView,
      @NonNull TileHorizontalListModuleBinding tileHorizontalList) {
    this.rootView = rootView;
    this.tileHorizontalList = tileHorizontalList;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TileVideosModuleBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the exception.
    int id;
    missingId: {
      id = R.id.tile_horizontal_list;
      View tileHorizontalList = ViewBindings.findChildViewById(rootView, id);
      if (tileHorizontalList == null) {
        break missingId;
      }
      // The included layout gets its own binding before the outer object is built.
      TileHorizontalListModuleBinding binding_tileHorizontalList = TileHorizontalListModuleBinding.bind(tileHorizontalList);

      // The FrameLayout cast is checked only after the child lookup succeeds.
      return new TileVideosModuleBinding((FrameLayout) rootView, binding_tileHorizontalList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
