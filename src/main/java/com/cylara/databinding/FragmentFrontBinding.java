/*
 * Binds the fragment_front layout to typed fields. inflate() builds the view tree from the layout
 * resource and passes its root to bind(). bind() finds every required child by id, wraps the two
 * included sub-layouts in their own bindings, and returns one object that holds them all. Only
 * view references are stored, so a binding belongs to the tree it was built from, and callers
 * reach that tree through getRoot().
 */
package com.cylara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cylara.R;
import com.cylara.views.FragmentSwipeRefreshLayout;

public final class FragmentFrontBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Exposed as a nested binding rather than a raw view, so the header's own children are reached
   * one level down through this object.
   */
  @NonNull
  public final FragmentHeaderBinding fragmentHeader;

  @NonNull
  public final AppCompatTextView lastUpdated;

  @NonNull
  public final LinearLayout offlineLayout;

  @NonNull
  public final RecyclerView recyclerview;

  @NonNull
  public final FragmentSwipeRefreshLayout refresher;

  /**
   * Nested binding for the toolbar include, built by CustomToolbarFrontsBinding.bind while this
   * class's bind() runs.
   */
  @NonNull
  public final CustomToolbarFrontsBinding toolbarContainer;

  private FragmentFrontBinding(@NonNull ConstraintLayout rootView,
      @NonNull FragmentHeaderBinding fragmentHeader, @NonNull AppCompatTextView lastUpdated,
      @NonNull LinearLayout offlineLayout, @NonNull RecyclerView recyclerview,
      @NonNull FragmentSwipeRefreshLayout refresher,
      @NonNull CustomToolbarFrontsBinding toolbarContainer) {
    this.rootView = rootView;
    this.fragmentHeader = fragmentHeader;
    this.lastUpdated = lastUpdated;
    this.offlineLayout = offlineLayout;
    this.recyclerview = recyclerview;
    this.refresher = refresher;
    this.toolbarContainer = toolbarContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFrontBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach. The parent only supplies layout parameters here,
    // and attaching is done by hand below so the root is added once before binding.
    View root = inflater.inflate(R.layout.fragment_front, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFrontBinding bind(@NonNull View rootView) {
    // id is overwritten before every lookup. When the labeled block is left early, it still holds
    // the first required id that was absent. Lookups run in a fixed order, and only that one id is
    // reported.
    int id;
    missingId: {
      id = R.id.fragment_header;
      View fragmentHeader = ViewBindings.findChildViewById(rootView, id);
      if (fragmentHeader != null) {
        // The header sub-binding is built before the later views are checked. If its own child is
        // missing, FragmentHeaderBinding.bind throws its own exception and this method never
        // reaches its message.
        FragmentHeaderBinding binding_fragmentHeader = FragmentHeaderBinding.bind(fragmentHeader);
        id = R.id.last_updated;
        AppCompatTextView lastUpdated = ViewBindings.findChildViewById(rootView, id);
        if (lastUpdated == null) {
          break missingId;
        }

        id = R.id.offline_layout;
        LinearLayout offlineLayout = ViewBindings.findChildViewById(rootView, id);
        if (offlineLayout == null) {
          break missingId;
        }

        id = R.id.recyclerview;
        RecyclerView recyclerview = ViewBindings.findChildViewById(rootView, id);
        if (recyclerview == null) {
          break missingId;
        }

        id = R.id.refresher;
        FragmentSwipeRefreshLayout refresher = ViewBindings.findChildViewById(rootView, id);
        if (refresher == null) {
          break missingId;
        }

        id = R.id.toolbar_container;
        View toolbarContainer = ViewBindings.findChildViewById(rootView, id);
        if (toolbarContainer == null) {
          break missingId;
        }
        CustomToolbarFrontsBinding binding_toolbarContainer = CustomToolbarFrontsBinding.bind(toolbarContainer);

        // The cast assumes the layout's root is a ConstraintLayout. Any other root type fails here
        // with a ClassCastException instead of the missing-view message.
        return new FragmentFrontBinding((ConstraintLayout) rootView, binding_fragmentHeader,
            lastUpdated, offlineLayout, recyclerview, refresher, binding_toolbarContainer);
      }
    }
    // Reached by a break or when the header lookup returns null. getResourceName returns a
    // package:type/entry string, so a layout without last_updated gives a message ending in
    // id/last_updated.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
