/*
 * Binds a toolbar layout rooted in a ConstraintLayout container that holds a Toolbar, a logo
 * image, a title and a tier text view. bind looks up the four children in order and fails on the
 * first missing one. toolbarContainer is taken from the root itself rather than searched for.
 */
package com.cylara.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cylara.R;
import com.cylara.image.NBCImageView;

public final class CustomToolbarFrontsBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final TextView feedTier;

  public final NBCImageView logo;

  public final AppCompatTextView title;

  public final Toolbar toolbar;

  public final ConstraintLayout toolbarContainer;

  private CustomToolbarFrontsBinding(ConstraintLayout rootView,
      TextView feedTier, NBCImageView logo, AppCompatTextView title,
      Toolbar toolbar, ConstraintLayout toolbarContainer) {
    this.rootView = rootView;
    this.feedTier = feedTier;
    this.logo = logo;
    this.title = title;
    this.toolbar = toolbar;
    this.toolbarContainer = toolbarContainer;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static CustomToolbarFrontsBinding bind(View rootView) {
    // id holds the view looked up last, so a missing one can be reported by name.
    int id;
    missingId: {
      // feedTier is a plain TextView, unlike title. Its lookup runs first, so its absence is
      // reported even when other children are missing too.
      id = R.id.feedTier;
      TextView feedTier = ViewBindings.findChildViewById(rootView, id);
      if (feedTier == null) {
        break missingId;
      }

      id = R.id.logo;
      NBCImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // findChildViewById only searches below rootView, so the container, being the root, is
      // assigned directly, and toolbarContainer and getRoot() return the same object. A root that
      // is not a ConstraintLayout throws ClassCastException at this cast.
      ConstraintLayout toolbarContainer = (ConstraintLayout) rootView;

      return new CustomToolbarFrontsBinding((ConstraintLayout) rootView, feedTier, logo, title,
          toolbar, toolbarContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
