/*
 * Binds a FrameLayout root whose only child is an included horizontal list layout with the id
 * tile_header_module. bind finds that child, builds its TileHorizontalListModuleBinding and stores
 * it, so callers reach the inner views through tileHeaderModule.
 */
package com.cylara.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cylara.R;

public final class TileSmallShortcutModuleBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TileHorizontalListModuleBinding tileHeaderModule;

  private TileSmallShortcutModuleBinding(@NonNull FrameLayout rootView,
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
  public static TileSmallShortcutModuleBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the exception.
    int id;
    missingId: {
      id = R.id.tile_header_module;
      View tileHeaderModule = ViewBindings.findChildViewById(rootView, id);
      if (tileHeaderModule == null) {
        break missingId;
      }
      // The nested binding is built from the included view's subtree before the outer instance
      // exists.
      TileHorizontalListModuleBinding binding_tileHeaderModule = TileHorizontalListModuleBinding.bind(tileHeaderModule);

      return new TileSmallShortcutModuleBinding((FrameLayout) rootView, binding_tileHeaderModule);
    }
    // Reached only when tile_header_module is absent, so the message always names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
