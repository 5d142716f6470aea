/*
 * Gives typed access to a FrameLayout root that has already been inflated, along with the nested
 * binding for its header child. bind finds the child by id, wraps it through
 * TileHorizontalListModuleBinding.bind, and keeps both views for the life of the holder.
 */
package com.cylara.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cylara.R;

public final class TileLargeShortcutModuleBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TileHorizontalListModuleBinding tileHeaderModule;

  private TileLargeShortcutModuleBinding(@NonNull FrameLayout rootView,
      @NonNull TileHorizontalListModuleBinding tileHeaderModule) {
    this.rootView = rootView;
    this.tileHeaderModule = tileHeaderModule;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TileLargeShortcutModuleBinding bind(@NonNull View view) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.tile_header_module;
      View tileHeaderModule = ViewBindings.findChildViewById(view, id);
      if (tileHeaderModule == null) {
        break missingId;
      }
      TileHorizontalListModuleBinding binding_tileHeaderModule = TileHorizontalListModuleBinding.bind(tileHeaderModule);

      // The cast requires the passed view to be a FrameLayout, otherwise this throws
      // ClassCastException instead of the missing-view error.
      return new TileLargeShortcutModuleBinding((FrameLayout) view, binding_tileHeaderModule);
    }
    // Reached only through the break, so id still holds the lookup that failed.
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
