/*
 * Binds the home fragment layout: a ConstraintLayout holding a header section, a last-updated text
 * view, an offline LinearLayout, a RecyclerView, a refresh layout and a toolbar section. inflate
 * inflates the layout and calls bind. bind looks up the six children by id in a fixed order and
 * binds the two included sections through their own bind methods. It then builds the instance, or
 * throws a NullPointerException naming the first id that was not found.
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

public final class HomeFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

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

  @NonNull
  public final CustomToolbarFrontsBinding toolbarContainer;

  private HomeFragmentBinding(@NonNull ConstraintLayout rootView,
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
  public static HomeFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the new root detached while still using parent for layout params, so bind
    // receives the layout root. A true flag with a null parent throws at addView.
    View root = inflater.inflate(R.layout.home_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Each step sets id before searching, so a break leaves the failing id behind. For example,
      // with fragment_header present but last_updated absent, the thrown message ends in
      // package:id/last_updated.
      id = R.id.fragment_header;
      View fragmentHeader = ViewBindings.findChildViewById(rootView, id);
      if (fragmentHeader == null) {
        break missingId;
      }
      // FragmentHeaderBinding.bind expects an itemview_text child in this section and throws with
      // that id otherwise, before last_updated is checked.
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
      // toolbar_container is exposed only through CustomToolbarFrontsBinding, built from the found
      // view before the instance is created.
      CustomToolbarFrontsBinding binding_toolbarContainer = CustomToolbarFrontsBinding.bind(toolbarContainer);

      // The ConstraintLayout cast throws ClassCastException if the layout's root is another type.
      return new HomeFragmentBinding((ConstraintLayout) rootView, binding_fragmentHeader,
          lastUpdated, offlineLayout, recyclerview, refresher, binding_toolbarContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
