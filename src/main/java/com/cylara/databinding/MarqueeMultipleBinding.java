/*
 * Binds a ConstraintLayout holding a close button, a gallery ViewPager and a TabLayout of page
 * dots. bind looks these up by id in order and wraps the close view in MarqueeCloseBinding. It
 * throws a NullPointerException naming the first id it did not find.
 */
package com.cylara.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.cylara.R;

public final class MarqueeMultipleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MarqueeCloseBinding close;

  @NonNull
  public final ViewPager itemviewGalleryPager;

  @NonNull
  public final TabLayout pageDots;

  private MarqueeMultipleBinding(@NonNull ConstraintLayout rootView,
      @NonNull MarqueeCloseBinding close, @NonNull ViewPager itemviewGalleryPager,
      @NonNull TabLayout pageDots) {
    this.rootView = rootView;
    this.close = close;
    this.itemviewGalleryPager = itemviewGalleryPager;
    this.pageDots = pageDots;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MarqueeMultipleBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.close;
      // The view with id close is passed to MarqueeCloseBinding.bind, which casts it to ImageView.
      // This child must therefore be an ImageView, or binding fails with ClassCastException.
      View close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }
      MarqueeCloseBinding binding_close = MarqueeCloseBinding.bind(close);

      id = R.id.itemview_gallery_pager;
      ViewPager itemviewGalleryPager = ViewBindings.findChildViewById(rootView, id);
      if (itemviewGalleryPager == null) {
        break missingId;
      }

      // The instance is built only if both the pager and the dots are present. For example, a
      // missing pageDots leaves id at R.id.pageDots, and the message ends in package:id/pageDots.
      id = R.id.pageDots;
      TabLayout pageDots = ViewBindings.findChildViewById(rootView, id);
      if (pageDots == null) {
        break missingId;
      }

      return new MarqueeMultipleBinding((ConstraintLayout) rootView, binding_close,
          itemviewGalleryPager, pageDots);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
