/*
 * Binds the watch fragment layout, a ConstraintLayout with a header, an offline section, two
 * ViewPagers and a refresh layout. inflate creates the layout and hands it to bind. bind finds
 * each child by id in order and wraps the header and offline sections in their own bindings. It
 * returns the instance only once all five lookups succeed, and otherwise throws with the first
 * missing id.
 */
package com.cylara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.cylara.R;
import com.cylara.views.FragmentSwipeRefreshLayout;

public final class FragmentWatchBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FragmentHeaderBinding header;

  @NonNull
  public final OfflineLayoutLightBinding offlineLayout;

  @NonNull
  public final ViewPager playlistsPager;

  @NonNull
  public final FragmentSwipeRefreshLayout refresher;

  @NonNull
  public final ViewPager videoLists;

  private FragmentWatchBinding(@NonNull ConstraintLayout rootView,
      @NonNull FragmentHeaderBinding header,
      @NonNull OfflineLayoutLightBinding offlineLayout, @NonNull ViewPager playlistsPager,
      @NonNull FragmentSwipeRefreshLayout refresher, @NonNull ViewPager videoLists) {
    this.rootView = rootView;
    this.header = header;
    this.offlineLayout = offlineLayout;
    this.playlistsPager = playlistsPager;
    this.refresher = refresher;
    this.videoLists = videoLists;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWatchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is kept out of the inflate call so bind receives this layout's root, not parent.
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_watch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWatchBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.header;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      // The nested bind calls run in the middle of the sequence. A failure inside the header
      // section is thrown from there, before playlists_pager and the later ids are checked.
      FragmentHeaderBinding binding_header = FragmentHeaderBinding.bind(header);

      id = R.id.offline_layout;
      View offlineLayout = ViewBindings.findChildViewById(rootView, id);
      if (offlineLayout == null) {
        break missingId;
      }
      // Here offline_layout is bound as an OfflineLayoutLightBinding, unlike the discover and home
      // layouts, where the same id is kept as a plain LinearLayout.
      OfflineLayoutLightBinding binding_offlineLayout = OfflineLayoutLightBinding.bind(offlineLayout);

      id = R.id.playlists_pager;
      ViewPager playlistsPager = ViewBindings.findChildViewById(rootView, id);
      if (playlistsPager == null) {
        break missingId;
      }

      id = R.id.refresher;
      FragmentSwipeRefreshLayout refresher = ViewBindings.findChildViewById(rootView, id);
      if (refresher == null) {
        break missingId;
      }

      id = R.id.video_lists;
      ViewPager videoLists = ViewBindings.findChildViewById(rootView, id);
      if (videoLists == null) {
        break missingId;
      }

      // Fails with ClassCastException if the root is not a ConstraintLayout.
      return new FragmentWatchBinding((ConstraintLayout) rootView, binding_header, binding_offlineLayout,
          playlistsPager, refresher, videoLists);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
