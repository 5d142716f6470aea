/*
 * Binds a ConstraintLayout-rooted banner layout to its two text children, an AppCompatTextView and
 * a TextView sub-header. bind resolves both by ID and fails fast if either is absent. Otherwise it
 * builds the instance, whose public final fields and getRoot give callers direct access without
 * further lookups.
 */
package com.cylara.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cylara.R;

public final class TileBannerModuleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView itemviewText;

  @NonNull
  public final TextView subHeader;

  private TileBannerModuleBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView itemviewText, @NonNull TextView subHeader) {
    this.rootView = rootView;
    this.itemviewText = itemviewText;
    this.subHeader = subHeader;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TileBannerModuleBinding bind(@NonNull View rootView) {
    // Set before each lookup so that after a break it names the view that was missing. With both
    // views absent, itemview_text is reported because it is checked first and the block exits
    // there.
    int id;
    missingId: {
      id = R.id.itemview_text;
      AppCompatTextView itemviewText = ViewBindings.findChildViewById(rootView, id);
      if (itemviewText == null) {
        break missingId;
      }

      id = R.id.sub_header;
      TextView subHeader = ViewBindings.findChildViewById(rootView, id);
      if (subHeader == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout.
      return new TileBannerModuleBinding((ConstraintLayout) rootView, itemviewText, subHeader);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
