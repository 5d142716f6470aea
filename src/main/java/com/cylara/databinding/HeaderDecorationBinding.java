/*
 * Binds a ConstraintLayout that holds two plain views, primary_line and secondary_line, to typed
 * fields. There is no inflate(), so callers must pass in a view that already exists.
 */
package com.cylara.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cylara.R;

public final class HeaderDecorationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View primaryLine;

  @NonNull
  public final View secondaryLine;

  private HeaderDecorationBinding(@NonNull ConstraintLayout rootView, @NonNull View primaryLine,
      @NonNull View secondaryLine) {
    this.rootView = rootView;
    this.primaryLine = primaryLine;
    this.secondaryLine = secondaryLine;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HeaderDecorationBinding bind(@NonNull View rootView) {
    int id;
    // Both views are required. primary_line is checked first, so if both are absent only it is
    // named in the exception.
    missingId: {
      id = R.id.primary_line;
      View primaryLine = ViewBindings.findChildViewById(rootView, id);
      if (primaryLine == null) {
        break missingId;
      }

      id = R.id.secondary_line;
      View secondaryLine = ViewBindings.findChildViewById(rootView, id);
      if (secondaryLine == null) {
        break missingId;
      }

      // Fails with a ClassCastException if the root passed in is not a ConstraintLayout.
      return new HeaderDecorationBinding((ConstraintLayout) rootView, primaryLine, secondaryLine);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
