/*
 * Binds a ConstraintLayout toolbar container with a cast MediaRouteButton, an NBCImageView logo, a
 * title and a Toolbar. bind resolves those four children by id, in the order castButton, logo,
 * title, toolbar, and constructs the binding only when all are present. The root is stored both as
 * rootView and as toolbarContainer. Any missing child aborts bind with a NullPointerException
 * naming it.
 */
package com.cylara.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cylara.R;
import com.cylara.image.NBCImageView;

@SuppressWarnings({"unused", "UiComponent"})
public final class CustomToolbarPlaymakerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MediaRouteButton castButton;

  @NonNull
  public final NBCImageView logo;

  @NonNull
  public final AppCompatTextView title;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ConstraintLayout toolbarContainer;

  private CustomToolbarPlaymakerBinding(@NonNull ConstraintLayout rootView,
      @NonNull MediaRouteButton castButton, @NonNull NBCImageView logo,
      @NonNull AppCompatTextView title, @NonNull Toolbar toolbar,
      @NonNull ConstraintLayout toolbarContainer) {
    this.rootView = rootView;
    this.castButton = castButton;
    this.logo = logo;
    this.title = title;
    this.toolbar = toolbar;
    this.toolbarContainer = toolbarContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomToolbarPlaymakerBinding bind(@NonNull View rootView) {
    // On a missing child view, id holds the resource id that was not found.
    int id;
    // id is overwritten before each lookup, so on break it holds the id whose lookup inside
    // rootView came back null.
    missingId: {
      id = R.id.cast_button;
      MediaRouteButton castButton = ViewBindings.findChildViewById(rootView, id);
      if (castButton == null) {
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

      // No lookup is needed because the container is the root; getRoot and toolbarContainer return
      // this same object.
      ConstraintLayout toolbarContainer = (ConstraintLayout) rootView;

      return new CustomToolbarPlaymakerBinding((ConstraintLayout) rootView, castButton, logo, title,
          toolbar, toolbarContainer);
    }
    // Converts the failing numeric id into its resource name. For example, a missing logo gives a
    // message ending in the logo id's name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
