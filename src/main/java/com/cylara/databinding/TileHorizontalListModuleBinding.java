/*
 * Binds a ConstraintLayout-rooted horizontal list module: two header sections wrapped in nested
 * bindings, an accessibility overlay, a RecyclerView of subitems and a FrameLayout header
 * container. bind finds each child by id in a fixed order and throws a NullPointerException naming
 * the first missing one. Only after every lookup succeeds does it build the instance, so all
 * fields are non-null. The nested header bindings are created inside bind, so any exception from
 * their own bind calls also propagates out of this call.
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
import com.cylara.views.AccessibilityOverlay;

public final class TileHorizontalListModuleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Stores the result of ModuleHeaderBinding.bind for the header child, not the raw view.
   */
  @NonNull
  public final ModuleHeaderBinding header;

  @NonNull
  public final ModuleHeaderSecondaryBinding headerSecondary;

  @NonNull
  public final AccessibilityOverlay horizontalListModuleAccessibilityOverlay;

  @NonNull
  public final RecyclerView subitems;

  @NonNull
  public final FrameLayout tileHorizontalHeaderContainer;

  private TileHorizontalListModuleBinding(@NonNull ConstraintLayout rootView,
      @NonNull ModuleHeaderBinding header,
      @NonNull ModuleHeaderSecondaryBinding headerSecondary,
      @NonNull AccessibilityOverlay horizontalListModuleAccessibilityOverlay,
      @NonNull RecyclerView subitems, @NonNull FrameLayout tileHorizontalHeaderContainer) {
    this.rootView = rootView;
    this.header = header;
    this.headerSecondary = headerSecondary;
    this.horizontalListModuleAccessibilityOverlay = horizontalListModuleAccessibilityOverlay;
    this.subitems = subitems;
    this.tileHorizontalHeaderContainer = tileHorizontalHeaderContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TileHorizontalListModuleBinding bind(@NonNull View rootView) {
    // A missing required view breaks out to the error below with its id.
    int id;
    missingId: {
      id = R.id.header;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      // The header is looked up as a plain View and then handed to ModuleHeaderBinding.bind. That
      // call runs before the remaining lookups, so an exception from it stops bind before
      // header_secondary is checked.
      ModuleHeaderBinding binding_header = ModuleHeaderBinding.bind(header);

      id = R.id.header_secondary;
      View headerSecondary = ViewBindings.findChildViewById(rootView, id);
      if (headerSecondary == null) {
        break missingId;
      }
      // Same pattern as the header: the secondary header is bound only after its view was found,
      // and the nested binding is what gets stored.
      ModuleHeaderSecondaryBinding binding_headerSecondary = ModuleHeaderSecondaryBinding.bind(headerSecondary);

      id = R.id.horizontal_list_module_accessibility_overlay;
      AccessibilityOverlay horizontalListModuleAccessibilityOverlay = ViewBindings.findChildViewById(rootView, id);
      if (horizontalListModuleAccessibilityOverlay == null) {
        break missingId;
      }

      id = R.id.subitems;
      RecyclerView subitems = ViewBindings.findChildViewById(rootView, id);
      if (subitems == null) {
        break missingId;
      }

      id = R.id.tile_horizontal_header_container;
      FrameLayout tileHorizontalHeaderContainer = ViewBindings.findChildViewById(rootView, id);
      if (tileHorizontalHeaderContainer == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root, otherwise ClassCastException is thrown.
      return new TileHorizontalListModuleBinding((ConstraintLayout) rootView, binding_header,
          binding_headerSecondary, horizontalListModuleAccessibilityOverlay, subitems,
          tileHorizontalHeaderContainer);
    }
    // id holds whichever lookup failed, for example R.id.subitems when the RecyclerView is absent,
    // and getResourceName expands it for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
