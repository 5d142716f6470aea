/*
 * Binds a snack menu module: a ConstraintLayout root holding an included secondary header, a
 * RecyclerView of subitems and a FrameLayout container for a horizontal header. bind wraps the
 * included header in its own binding as soon as it is found. It then looks up the list and the
 * container, and builds the instance only when all three exist.
 */
package com.cylara.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cylara.R;

public final class TileSnackMenuModuleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ModuleHeaderSecondaryBinding headerSecondary;

  @NonNull
  public final RecyclerView subitems;

  @NonNull
  public final FrameLayout tileHorizontalHeaderContainer;

  private TileSnackMenuModuleBinding(@NonNull ConstraintLayout rootView,
      @NonNull ModuleHeaderSecondaryBinding headerSecondary, @NonNull RecyclerView subitems,
      @NonNull FrameLayout tileHorizontalHeaderContainer) {
    this.rootView = rootView;
    this.headerSecondary = headerSecondary;
    this.subitems = subitems;
    this.tileHorizontalHeaderContainer = tileHorizontalHeaderContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TileSnackMenuModuleBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the exception.
    int id;
    // Lookups run header_secondary, subitems, tile_horizontal_header_container; the first null
    // exits here. For example, a missing subitems view produces a message naming subitems even if
    // the container is also absent.
    missingId: {
      id = R.id.header_secondary;
      View headerSecondary = ViewBindings.findChildViewById(rootView, id);
      if (headerSecondary == null) {
        break missingId;
      }
      // The nested header binding is built before subitems is checked.
      ModuleHeaderSecondaryBinding binding_headerSecondary = ModuleHeaderSecondaryBinding.bind(headerSecondary);

      id = R.id.subitems;
      // The RecyclerView type is fixed by this assignment, so a non-RecyclerView with this id
      // fails with ClassCastException.
      RecyclerView subitems = ViewBindings.findChildViewById(rootView, id);
      if (subitems == null) {
        break missingId;
      }

      id = R.id.tile_horizontal_header_container;
      FrameLayout tileHorizontalHeaderContainer = ViewBindings.findChildViewById(rootView, id);
      if (tileHorizontalHeaderContainer == null) {
        break missingId;
      }

      return new TileSnackMenuModuleBinding((ConstraintLayout) rootView, binding_headerSecondary,
          subitems, tileHorizontalHeaderContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
