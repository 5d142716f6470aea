/*
 * Holds typed references to a registration success screen: close and explore buttons, three
 * logo-related views, and the welcomeTv and whatsIncludedTv text views. bind resolves these seven
 * children under an already inflated root, checking them in alphabetical order of field name. It
 * builds the object only when all of them are present and otherwise throws. The field set matches
 * the password-update success binding, except that its two text views take the place of title and
 * subtitle.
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

public final class FragmentRegistrationSuccessBinding implements ViewBinding {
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
  public final TextView welcomeTv;

  @NonNull
  public final TextView whatsIncludedTv;

  private FragmentRegistrationSuccessBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageButton closeButton, @NonNull MaterialButton exploreButton,
      @NonNull AppCompatImageView landingBigNbcLogo, @NonNull View landingBigNbcLogoBottomAnchor,
      @NonNull AppCompatImageView landingBigNbcSmallLogo, @NonNull TextView welcomeTv,
      @NonNull TextView whatsIncludedTv) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.exploreButton = exploreButton;
    this.landingBigNbcLogo = landingBigNbcLogo;
    this.landingBigNbcLogoBottomAnchor = landingBigNbcLogoBottomAnchor;
    this.landingBigNbcSmallLogo = landingBigNbcSmallLogo;
    this.welcomeTv = welcomeTv;
    this.whatsIncludedTv = whatsIncludedTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * rootView must be the layout's own root and not a parent of it: the lookups search beneath
   * rootView, and rootView itself is cast to ConstraintLayout at the end.
   */
  @NonNull
  public static FragmentRegistrationSuccessBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.close_button;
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

      id = R.id.welcome_tv;
      TextView welcomeTv = ViewBindings.findChildViewById(rootView, id);
      if (welcomeTv == null) {
        break missingId;
      }

      id = R.id.whats_included_tv;
      TextView whatsIncludedTv = ViewBindings.findChildViewById(rootView, id);
      if (whatsIncludedTv == null) {
        break missingId;
      }

      // The cast runs only after all lookups pass, so a root of another class surfaces as
      // ClassCastException here rather than as the missing-view error.
      return new FragmentRegistrationSuccessBinding((ConstraintLayout) rootView, closeButton,
          exploreButton, landingBigNbcLogo, landingBigNbcLogoBottomAnchor, landingBigNbcSmallLogo,
          welcomeTv, whatsIncludedTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first absent view is named. If several are missing, the next one shows up only
    // after this one is added to the layout.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
