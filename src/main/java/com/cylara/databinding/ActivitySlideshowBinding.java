/*
 * Gives typed access to the five required children of a slideshow layout: a share button, a
 * progress text, a ViewPager, a toolbar and the container around the toolbar. inflate builds the
 * view tree and passes its root to bind. bind resolves the children in a fixed order and stops at
 * the first one that is absent. A binding over the ConstraintLayout root is built only when all
 * five resolve.
 */
package com.cylara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.cylara.R;

public final class ActivitySlideshowBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final ImageButton share;

  public final AppCompatTextView slideshowProgress;

  public final ViewPager slideshowViewPager;

  public final Toolbar toolbar;

  public final ConstraintLayout toolbarContainer;

  private ActivitySlideshowBinding(ConstraintLayout rootView,
      ImageButton share, AppCompatTextView slideshowProgress,
      ViewPager slideshowViewPager, Toolbar toolbar,
      ConstraintLayout toolbarContainer) {
    this.rootView = rootView;
    this.share = share;
    this.slideshowProgress = slideshowProgress;
    this.slideshowViewPager = slideshowViewPager;
    this.toolbar = toolbar;
    this.toolbarContainer = toolbarContainer;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ActivitySlideshowBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivitySlideshowBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_slideshow, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in the order share, slideshowProgress, slideshowViewPager, toolbar,
   * toolbar_container. If both slideshowViewPager and toolbar are absent, the exception names
   * slideshowViewPager, because it is checked first.
   */
  public static ActivitySlideshowBinding bind(View rootView) {
    // id holds the view looked up last, so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.share;
      ImageButton share = ViewBindings.findChildViewById(rootView, id);
      if (share == null) {
        break missingId;
      }

      id = R.id.slideshowProgress;
      AppCompatTextView slideshowProgress = ViewBindings.findChildViewById(rootView, id);
      if (slideshowProgress == null) {
        break missingId;
      }

      id = R.id.slideshowViewPager;
      ViewPager slideshowViewPager = ViewBindings.findChildViewById(rootView, id);
      if (slideshowViewPager == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // toolbar_container is searched among the descendants of rootView, not rootView itself, so
      // the container must be a child view rather than the layout root.
      id = R.id.toolbar_container;
      ConstraintLayout toolbarContainer = ViewBindings.findChildViewById(rootView, id);
      if (toolbarContainer == null) {
        break missingId;
      }

      return new ActivitySlideshowBinding((ConstraintLayout) rootView, share, slideshowProgress,
          slideshowViewPager, toolbar, toolbarContainer);
    }
    // This code is reached only through a break, since the success path returns inside the block.
    // id still holds the lookup that failed, giving a message such as "Missing required view with
    // ID: <package>:id/share".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
