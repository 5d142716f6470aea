/*
 * Wraps a Toolbar root and its title text view, the only child it looks up. bind throws a
 * NullPointerException naming the title id when the title is absent.
 */
package com.cylara.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cylara.R;

public final class CustomToolbarBinding implements ViewBinding {
  private final Toolbar rootView;

  public final AppCompatTextView title;

  public final Toolbar toolbar;

  private CustomToolbarBinding(Toolbar rootView, AppCompatTextView title,
      Toolbar toolbar) {
    this.rootView = rootView;
    this.title = title;
    this.toolbar = toolbar;
  }

  @Override
  public Toolbar getRoot() {
    return rootView;
  }

  public static CustomToolbarBinding bind(View rootView) {
    AppCompatTextView title = ViewBindings.findChildViewById(rootView, R.id.title);
    if (title == null) {
      String missingId = rootView.getResources().getResourceName(R.id.title);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The toolbar field is the root itself, so toolbar and getRoot() return the same object. The
    // cast throws ClassCastException for a root that is not a Toolbar.
    Toolbar toolbar = (Toolbar) rootView;
    return new CustomToolbarBinding((Toolbar) rootView, title, toolbar);
  }
}
