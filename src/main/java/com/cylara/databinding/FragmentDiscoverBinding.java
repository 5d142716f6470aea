/*
 * Binds the discover fragment layout, a ConstraintLayout holding a header, an offline
 * LinearLayout, a RecyclerView, a refresh layout and a second offline section. inflate creates the
 * layout and calls bind. bind finds each child by id in a fixed order and wraps the two included
 * sections in their own bindings. It builds the instance only once all five are found, and
 * otherwise throws with the first missing id.
 */
package com.cylara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cylara.R;
import com.cylara.views.FragmentSwipeRefreshLayout;

public final class FragmentDiscoverBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FragmentHeaderBinding headerLayout;

  @NonNull
  public final LinearLayout offlineLayout;

  @NonNull
  public final RecyclerView recyclerview;

  @NonNull
  public final FragmentSwipeRefreshLayout refresher;

  @NonNull
  public final OfflineLayoutLightBinding viewOffline;

  private FragmentDiscoverBinding(@NonNull ConstraintLayout rootView,
      @NonNull FragmentHeaderBinding headerLayout, @NonNull LinearLayout offlineLayout,
      @NonNull RecyclerView recyclerview, @NonNull FragmentSwipeRefreshLayout refresher,
      @NonNull OfflineLayoutLightBinding viewOffline) {
    this.rootView = rootView;
    this.headerLayout = headerLayout;
    this.offlineLayout = offlineLayout;
    this.recyclerview = recyclerview;
    this.refresher = refresher;
    this.viewOffline = viewOffline;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDiscoverBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false and then adding to parent by hand keeps parent's layout params while bind
    // still receives the layout's own root. A true flag needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_discover, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDiscoverBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.header_layout;
      View headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }
      // The header include is bound before the later lookups run. If its own itemview_text is
      // absent, FragmentHeaderBinding.bind throws with that inner id, even when views further down
      // are also missing.
      FragmentHeaderBinding binding_headerLayout = FragmentHeaderBinding.bind(headerLayout);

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

      id = R.id.view_offline;
      View viewOffline = ViewBindings.findChildViewById(rootView, id);
      if (viewOffline == null) {
        break missingId;
      }
      // viewOffline is exposed only through OfflineLayoutLightBinding, while offlineLayout stays a
      // plain LinearLayout.
      OfflineLayoutLightBinding binding_viewOffline = OfflineLayoutLightBinding.bind(viewOffline);

      // The cast requires the layout root to be a ConstraintLayout; any other root type throws
      // ClassCastException here.
      return new FragmentDiscoverBinding((ConstraintLayout) rootView, binding_headerLayout,
          offlineLayout, recyclerview, refresher, binding_viewOffline);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
