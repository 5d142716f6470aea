/*
 * Wraps an already inflated FrameLayout root together with the nested binding for its horizontal
 * list child. bind finds that child by id and delegates to TileHorizontalListModuleBinding.bind,
 * so the nested layout's own required views are checked as well.
 */
package com.cylara.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cylara.R;

public final class TilePromoModuleBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TileHorizontalListModuleBinding tileHorizontalList;

  private TilePromoModuleBinding(@NonNull FrameLayout rootView,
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
  public static TilePromoModuleBinding bind(@NonNull View view) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.tile_horizontal_list;
      View tileHorizontalList = ViewBindings.findChildViewById(view, id);
      if (tileHorizontalList == null) {
        break missingId;
      }
      // Delegating here means a failure inside the nested layout surfaces from
      // TileHorizontalListModuleBinding.bind, not from this method.
      TileHorizontalListModuleBinding binding_tileHorizontalList = TileHorizontalListModuleBinding.bind(tileHorizontalList);

      // The cast requires the given view to be a FrameLayout.
      return new TilePromoModuleBinding((FrameLayout) view, binding_tileHorizontalList);
    }
    // Reached only after a break, when tile_horizontal_list was not found.
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
