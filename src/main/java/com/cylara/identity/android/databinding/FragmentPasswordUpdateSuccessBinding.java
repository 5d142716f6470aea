/*
 * Holds typed references to the views of a success screen: a close button, an explore button, logo
 * images, a logo anchor view, and title and subtitle text. The static bind looks up each required
 * child under an already inflated root, in alphabetical order of field name. It calls the private
 * constructor only after every lookup succeeds, so each public field of a returned object is set.
 * getRoot hands back that same root, typed as a ConstraintLayout.
 */
package com.cylara.identity.android.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.cylara.identity.android.R;

public final class FragmentPasswordUpdateSuccessBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageButton closeButton;

  @NonNull
  public final MaterialButton exploreButton;

  @NonNull
  public final AppCompatImageView landingBigNbcLogo;

  @NonNull
  public final View landingBigNbcLogoBottomAnchor;

  @NonNull
  public final AppCompatImageView landingBigNbcSmallLogo;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  /**
   * Private, so bind is the only way to get an instance, and it runs only once all seven lookups
   * have returned non-null views.
   */
  private FragmentPasswordUpdateSuccessBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageButton closeButton, @NonNull MaterialButton exploreButton,
      @NonNull AppCompatImageView landingBigNbcLogo, @NonNull View landingBigNbcLogoBottomAnchor,
      @NonNull AppCompatImageView landingBigNbcSmallLogo, @NonNull TextView subtitle,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.exploreButton = exploreButton;
    this.landingBigNbcLogo = landingBigNbcLogo;
    this.landingBigNbcLogoBottomAnchor = landingBigNbcLogoBottomAnchor;
    this.landingBigNbcSmallLogo = landingBigNbcSmallLogo;
    this.subtitle = subtitle;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPasswordUpdateSuccessBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error message.
    int id;
    // Each step stores its id before searching, so a break leaves id holding the view that was not
    // found. The block only ends by break, because its last statement returns.
    missingId: {
      id = R.id.close_button;
      // The local's declared type fixes the class the generic lookup is cast to. A view that has
      // this id but a different class fails here with ClassCastException instead of being treated
      // as missing.
      AppCompatImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.explore_button;
      MaterialButton exploreButton = ViewBindings.findChildViewById(rootView, id);
      if (exploreButton == null) {
        break missingId;
      }

      id = R.id.landing_big_nbc_logo;
      AppCompatImageView landingBigNbcLogo = ViewBindings.findChildViewById(rootView, id);
      if (landingBigNbcLogo == null) {
        break missingId;
      }

      id = R.id.landing_big_nbc_logo_bottom_anchor;
      View landingBigNbcLogoBottomAnchor = ViewBindings.findChildViewById(rootView, id);
      if (landingBigNbcLogoBottomAnchor == null) {
        break missingId;
      }

      id = R.id.landing_big_nbc_small_logo;
      AppCompatImageView landingBigNbcSmallLogo = ViewBindings.findChildViewById(rootView, id);
      if (landingBigNbcSmallLogo == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new FragmentPasswordUpdateSuccessBinding((ConstraintLayout) rootView, closeButton,
          exploreButton, landingBigNbcLogo, landingBigNbcLogoBottomAnchor, landingBigNbcSmallLogo,
          subtitle, title);
    }
    // getResourceName gives the full package:type/entry name, so the message ends in something
    // like id/explore_button instead of a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
