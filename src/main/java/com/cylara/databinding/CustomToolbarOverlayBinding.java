/*
 * Binds an overlay toolbar layout whose ConstraintLayout root contains a MediaRouteButton, a title
 * and a Toolbar. bind resolves these three by id in that order and throws on the first one
 * missing, naming it. The root also serves as toolbarContainer.
 */
package com.cylara.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cylara.R;

public final class CustomToolbarOverlayBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final MediaRouteButton castButton;

  public final AppCompatTextView title;

  public final Toolbar toolbar;

  public final ConstraintLayout toolbarContainer;

  private CustomToolbarOverlayBinding(ConstraintLayout rootView,
      MediaRouteButton castButton, AppCompatTextView title,
      Toolbar toolbar, ConstraintLayout toolbarContainer) {
    this.rootView = rootView;
    this.castButton = castButton;
    this.title = title;
    this.toolbar = toolbar;
    this.toolbarContainer = toolbarContainer;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static CustomToolbarOverlayBinding bind(View rootView) {
    // id holds the view looked up last, so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.cast_button;
      // MediaRouteButton comes from the androidx mediarouter library. Its lookup runs first, so a
      // layout without cast_button fails before title and toolbar are checked.
      MediaRouteButton castButton = ViewBindings.findChildViewById(rootView, id);
      if (castButton == null) {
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

      // The root is reused as toolbarContainer because the child search never returns rootView, so
      // both fields and getRoot() share one object.
      ConstraintLayout toolbarContainer = (ConstraintLayout) rootView;

      return new CustomToolbarOverlayBinding((ConstraintLayout) rootView, castButton, title, toolbar,
          toolbarContainer);
    }
    // getResourceName turns the numeric id into its resource name. A missing title, for example,
    // yields a message ending in ":id/title".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
