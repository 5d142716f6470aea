/*
 * Holds typed, non-null references to the seven required child views of an inflated layout whose
 * root is a ConstraintLayout. The static bind method finds each id under the given root in a fixed
 * order and builds an instance only if every view is present. Otherwise it throws a
 * NullPointerException naming the first missing id.
 */
package com.cylara.identity.android.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.cylara.identity.android.R;

public final class FragmentLandingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView backButton;

  @NonNull
  public final MaterialButton createAccountButton;

  @NonNull
  public final TextView createNbcuProfileTv;

  @NonNull
  public final AppCompatImageView landingBigNbcLogo;

  @NonNull
  public final AppCompatImageView landingBigNbcSmallLogo;

  @NonNull
  public final MaterialButton landingLoginButton;

  @NonNull
  public final TextView whatsIncludedTv;

  /**
   * Argument order must match the single call in bind. Two MaterialButtons and three
   * AppCompatImageViews share types here, so a swap would compile and bind the wrong views.
   */
  private FragmentLandingBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView backButton, @NonNull MaterialButton createAccountButton,
      @NonNull TextView createNbcuProfileTv, @NonNull AppCompatImageView landingBigNbcLogo,
      @NonNull AppCompatImageView landingBigNbcSmallLogo,
      @NonNull MaterialButton landingLoginButton, @NonNull TextView whatsIncludedTv) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.createAccountButton = createAccountButton;
    this.createNbcuProfileTv = createNbcuProfileTv;
    this.landingBigNbcLogo = landingBigNbcLogo;
    this.landingBigNbcSmallLogo = landingBigNbcSmallLogo;
    this.landingLoginButton = landingLoginButton;
    this.whatsIncludedTv = whatsIncludedTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLandingBinding bind(@NonNull View rootView) {
    int id;
    // Falling out of this block means a lookup returned null; a full pass returns from inside it.
    missingId: {
      id = R.id.back_button;
      AppCompatImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.create_account_button;
      MaterialButton createAccountButton = ViewBindings.findChildViewById(rootView, id);
      if (createAccountButton == null) {
        break missingId;
      }

      id = R.id.create_nbcu_profile_tv;
      TextView createNbcuProfileTv = ViewBindings.findChildViewById(rootView, id);
      if (createNbcuProfileTv == null) {
        break missingId;
      }

      id = R.id.landing_big_nbc_logo;
      AppCompatImageView landingBigNbcLogo = ViewBindings.findChildViewById(rootView, id);
      if (landingBigNbcLogo == null) {
        break missingId;
      }

      id = R.id.landing_big_nbc_small_logo;
      AppCompatImageView landingBigNbcSmallLogo = ViewBindings.findChildViewById(rootView, id);
      if (landingBigNbcSmallLogo == null) {
        break missingId;
      }

      id = R.id.landing_login_button;
      MaterialButton landingLoginButton = ViewBindings.findChildViewById(rootView, id);
      if (landingLoginButton == null) {
        break missingId;
      }

      id = R.id.whats_included_tv;
      TextView whatsIncludedTv = ViewBindings.findChildViewById(rootView, id);
      if (whatsIncludedTv == null) {
        break missingId;
      }

      // The cast requires the root to be a ConstraintLayout. It runs only after all seven lookups
      // succeed, so a missing child is reported before a wrong root type.
      return new FragmentLandingBinding((ConstraintLayout) rootView, backButton, createAccountButton,
          createNbcuProfileTv, landingBigNbcLogo, landingBigNbcSmallLogo, landingLoginButton,
          whatsIncludedTv);
    }
    // Resolves the numeric id to its resource name; for example, a missing whats_included_tv gives
    // a message ending in id/whats_included_tv.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
