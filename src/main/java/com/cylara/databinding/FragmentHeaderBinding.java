/*
 * Wraps an already inflated header view, a ConstraintLayout with one text child, which other
 * bindings in this package pass in from their included header sections.
 */
package com.cylara.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cylara.R;

public final class FragmentHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView itemviewText;

  private FragmentHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView itemviewText) {
    this.rootView = rootView;
    this.itemviewText = itemviewText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHeaderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // If the text child is absent, the break leaves id at R.id.itemview_text, and
      // getResourceName turns it into a package:id/itemview_text string for the
      // NullPointerException message.
      id = R.id.itemview_text;
      AppCompatTextView itemviewText = ViewBindings.findChildViewById(rootView, id);
      if (itemviewText == null) {
        break missingId;
      }

      // Throws ClassCastException when the view passed in is not a ConstraintLayout.
      return new FragmentHeaderBinding((ConstraintLayout) rootView, itemviewText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
