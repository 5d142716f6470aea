/*
 * Binds the login layout, whose root is a ScrollView, to twenty-one typed, non-null view fields.
 * The static inflate method builds the view tree from R.layout.fragment_login, optionally attaches
 * it to a parent and hands the result to bind. bind can also be called directly on a view inflated
 * elsewhere. It looks up each required id under the root in a fixed order and builds the binding
 * only when every view is found; otherwise it throws a NullPointerException naming the first
 * missing id.
 */
package com.cylara.identity.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cylara.identity.android.R;
import com.cylara.identity.android.view.IdentityTextField;
import com.cylara.identity.android.view.LoadingStateButton;
import com.cylara.identity.android.view.VPPAView;

public final class FragmentLoginBinding implements ViewBinding {
  /**
   * Unlike the email-registration binding, no public field also holds the root, so getRoot is the
   * only way to reach it.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LoadingStateButton buttonContinueApple;

  @NonNull
  public final LoadingStateButton buttonContinueFacebook;

  @NonNull
  public final LoadingStateButton buttonContinueGoogle;

  @NonNull
  public final LoadingStateButton buttonLogin;

  @NonNull
  public final AppCompatImageButton closeButton;

  @NonNull
  public final AppCompatTextView createAccountBriefTv;

  @NonNull
  public final TextView createAccountRequiredLabel;

  @NonNull
  public final TextView dontHaveAccountLink;

  @NonNull
  public final TextView dontHaveAccountTv;

  @NonNull
  public final IdentityTextField emailInput;

  @NonNull
  public final TextView errorTv;

  @NonNull
  public final TextView forgotPasswordTv;

  /**
   * A nested ConstraintLayout looked up by id; it is not the root, which bind takes directly as
   * the passed-in ScrollView.
   */
  @NonNull
  public final ConstraintLayout fragmentLoginConstraintLayout;

  /**
   * Typed as plain View, so any view class under this id is accepted and the assignment in bind
   * can never fail a type check; rightGuideline works the same way.
   */
  @NonNull
  public final View leftGuideline;

  @NonNull
  public final AppCompatImageView nbcNewsWithIconHeader;

  @NonNull
  public final AppCompatTextView or;

  @NonNull
  public final IdentityTextField passwordInput;

  @NonNull
  public final View rightGuideline;

  @NonNull
  public final AppCompatImageView showPasswordIcon;

  @NonNull
  public final AppCompatTextView showPasswordTv;

  @NonNull
  public final VPPAView vppaView;

  /**
   * Parameter order must match the one call in bind. Four LoadingStateButtons, several TextViews
   * and two IdentityTextFields share types, so a swap would still compile and would silently
   * attach handlers to the wrong views.
   */
  private FragmentLoginBinding(@NonNull ScrollView rootView,
      @NonNull LoadingStateButton buttonContinueApple,
      @NonNull LoadingStateButton buttonContinueFacebook,
      @NonNull LoadingStateButton buttonContinueGoogle, @NonNull LoadingStateButton buttonLogin,
      @NonNull AppCompatImageButton closeButton, @NonNull AppCompatTextView createAccountBriefTv,
      @NonNull TextView createAccountRequiredLabel, @NonNull TextView dontHaveAccountLink,
      @NonNull TextView dontHaveAccountTv, @NonNull IdentityTextField emailInput,
      @NonNull TextView errorTv, @NonNull TextView forgotPasswordTv,
      @NonNull ConstraintLayout fragmentLoginConstraintLayout, @NonNull View leftGuideline,
      @NonNull AppCompatImageView nbcNewsWithIconHeader, @NonNull AppCompatTextView or,
      @NonNull IdentityTextField passwordInput, @NonNull View rightGuideline,
      @NonNull AppCompatImageView showPasswordIcon, @NonNull AppCompatTextView showPasswordTv,
      @NonNull VPPAView vppaView) {
    this.rootView = rootView;
    this.buttonContinueApple = buttonContinueApple;
    this.buttonContinueFacebook = buttonContinueFacebook;
    this.buttonContinueGoogle = buttonContinueGoogle;
    this.buttonLogin = buttonLogin;
    this.closeButton = closeButton;
    this.createAccountBriefTv = createAccountBriefTv;
    this.createAccountRequiredLabel = createAccountRequiredLabel;
    this.dontHaveAccountLink = dontHaveAccountLink;
    this.dontHaveAccountTv = dontHaveAccountTv;
    this.emailInput = emailInput;
    this.errorTv = errorTv;
    this.forgotPasswordTv = forgotPasswordTv;
    this.fragmentLoginConstraintLayout = fragmentLoginConstraintLayout;
    this.leftGuideline = leftGuideline;
    this.nbcNewsWithIconHeader = nbcNewsWithIconHeader;
    this.or = or;
    this.passwordInput = passwordInput;
    this.rightGuideline = rightGuideline;
    this.showPasswordIcon = showPasswordIcon;
    this.showPasswordTv = showPasswordTv;
    this.vppaView = vppaView;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_login, parent, false);
    // When attachToParent is true, parent must be non-null because addView is called on it
    // directly. With false, a null parent is allowed and the view comes back unattached.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after attachment, so if a required view is missing the exception is thrown
    // after the root has already been added to the parent.
    return bind(root);
  }

  @NonNull
  public static FragmentLoginBinding bind(@NonNull View rootView) {
    int id;
    // A full pass returns from inside this labeled block; any null lookup breaks out to the error
    // path below.
    missingId: {
      id = R.id.button_continue_apple;
      // The generic lookup result is cast at this assignment, so a view of a different class under
      // this id throws ClassCastException instead of the missing-view error.
      LoadingStateButton buttonContinueApple = ViewBindings.findChildViewById(rootView, id);
      if (buttonContinueApple == null) {
        break missingId;
      }

      id = R.id.button_continue_facebook;
      LoadingStateButton buttonContinueFacebook = ViewBindings.findChildViewById(rootView, id);
      if (buttonContinueFacebook == null) {
        break missingId;
      }

      id = R.id.button_continue_google;
      LoadingStateButton buttonContinueGoogle = ViewBindings.findChildViewById(rootView, id);
      if (buttonContinueGoogle == null) {
        break missingId;
      }

      id = R.id.button_login;
      LoadingStateButton buttonLogin = ViewBindings.findChildViewById(rootView, id);
      if (buttonLogin == null) {
        break missingId;
      }

      id = R.id.close_button;
      AppCompatImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.create_account_brief_tv;
      AppCompatTextView createAccountBriefTv = ViewBindings.findChildViewById(rootView, id);
      if (createAccountBriefTv == null) {
        break missingId;
      }

      id = R.id.create_account_required_label;
      TextView createAccountRequiredLabel = ViewBindings.findChildViewById(rootView, id);
      if (createAccountRequiredLabel == null) {
        break missingId;
      }

      id = R.id.dont_have_account_link;
      TextView dontHaveAccountLink = ViewBindings.findChildViewById(rootView, id);
      if (dontHaveAccountLink == null) {
        break missingId;
      }

      id = R.id.dont_have_account_tv;
      TextView dontHaveAccountTv = ViewBindings.findChildViewById(rootView, id);
      if (dontHaveAccountTv == null) {
        break missingId;
      }

      id = R.id.email_input;
      IdentityTextField emailInput = ViewBindings.findChildViewById(rootView, id);
      if (emailInput == null) {
        break missingId;
      }

      id = R.id.error_tv;
      TextView errorTv = ViewBindings.findChildViewById(rootView, id);
      if (errorTv == null) {
        break missingId;
      }

      id = R.id.forgot_password_tv;
      TextView forgotPasswordTv = ViewBindings.findChildViewById(rootView, id);
      if (forgotPasswordTv == null) {
        break missingId;
      }

      id = R.id.fragment_login_constraint_layout;
      ConstraintLayout fragmentLoginConstraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (fragmentLoginConstraintLayout == null) {
        break missingId;
      }

      id = R.id.leftGuideline;
      View leftGuideline = ViewBindings.findChildViewById(rootView, id);
      if (leftGuideline == null) {
        break missingId;
      }

      id = R.id.nbc_news_with_icon_header;
      AppCompatImageView nbcNewsWithIconHeader = ViewBindings.findChildViewById(rootView, id);
      if (nbcNewsWithIconHeader == null) {
        break missingId;
      }

      id = R.id.or;
      AppCompatTextView or = ViewBindings.findChildViewById(rootView, id);
      if (or == null) {
        break missingId;
      }

      id = R.id.password_input;
      IdentityTextField passwordInput = ViewBindings.findChildViewById(rootView, id);
      if (passwordInput == null) {
        break missingId;
      }

      id = R.id.rightGuideline;
      View rightGuideline = ViewBindings.findChildViewById(rootView, id);
      if (rightGuideline == null) {
        break missingId;
      }

      id = R.id.show_password_icon;
      AppCompatImageView showPasswordIcon = ViewBindings.findChildViewById(rootView, id);
      if (showPasswordIcon == null) {
        break missingId;
      }

      id = R.id.show_password_tv;
      AppCompatTextView showPasswordTv = ViewBindings.findChildViewById(rootView, id);
      if (showPasswordTv == null) {
        break missingId;
      }

      id = R.id.vppa_view;
      VPPAView vppaView = ViewBindings.findChildViewById(rootView, id);
      if (vppaView == null) {
        break missingId;
      }

      // The ScrollView cast happens only here, after all twenty-one lookups, so a missing child is
      // reported before a root of the wrong type.
      return new FragmentLoginBinding((ScrollView) rootView, buttonContinueApple,
          buttonContinueFacebook, buttonContinueGoogle, buttonLogin, closeButton, createAccountBriefTv,
          createAccountRequiredLabel, dontHaveAccountLink, dontHaveAccountTv, emailInput, errorTv,
          forgotPasswordTv, fragmentLoginConstraintLayout, leftGuideline, nbcNewsWithIconHeader, or,
          passwordInput, rightGuideline, showPasswordIcon, showPasswordTv, vppaView);
    }
    // Converts the numeric id to its full resource name; for example, a missing forgot_password_tv
    // gives a message ending in id/forgot_password_tv.
    String missingId = rootView.getResources().getResourceName(id);
    // Unchecked, so callers are not forced to catch it; the caller of bind or inflate receives it
    // directly.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
