/*
 * Holds typed references to a reset-password screen built on a ConstraintLayout. It covers an
 * email input with its labels, a LoadingStateButton to continue, back, close and login buttons,
 * help text, and two Group helpers named defaultViews and successViews. bind checks sixteen
 * children under the inflated root in alphabetical order of field name and throws a
 * NullPointerException naming the first one that is absent. When all are found, it passes them
 * with the root to the private constructor. Which views each Group covers is set in the layout,
 * not in this class.
 */
package com.cylara.identity.android.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.cylara.identity.android.R;
import com.cylara.identity.android.view.IdentityTextField;
import com.cylara.identity.android.view.LoadingStateButton;

public final class FragmentResetPasswordBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView backButton;

  @NonNull
  public final LoadingStateButton buttonContinue;

  @NonNull
  public final AppCompatImageButton closeButton;

  @NonNull
  public final TextView contactSupportLink;

  /**
   * A ConstraintLayout Group: changing its visibility applies the same visibility to every view it
   * references, so one call can show or hide a whole set of views.
   */
  @NonNull
  public final Group defaultViews;

  @NonNull
  public final IdentityTextField emailInput;

  @NonNull
  public final TextView emailLabel;

  /**
   * A ConstraintLayout Barrier is a helper that other views are constrained to; it is not meant to
   * be drawn or changed directly.
   */
  @NonNull
  public final Barrier helpCenterBarrier;

  @NonNull
  public final TextView helpCenterText;

  @NonNull
  public final MaterialButton loginButton;

  @NonNull
  public final AppCompatImageView nbcNewsWithIconHeader;

  @NonNull
  public final TextView requiredLabel;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView successMessage;

  /**
   * The second Group, bound like defaultViews; the code here does not set the visibility of either
   * Group.
   */
  @NonNull
  public final Group successViews;

  @NonNull
  public final AppCompatTextView title;

  /**
   * Takes the root followed by sixteen children in the same order as the fields; any reordering
   * must match the call in bind.
   */
  private FragmentResetPasswordBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView backButton, @NonNull LoadingStateButton buttonContinue,
      @NonNull AppCompatImageButton closeButton, @NonNull TextView contactSupportLink,
      @NonNull Group defaultViews, @NonNull IdentityTextField emailInput,
      @NonNull TextView emailLabel, @NonNull Barrier helpCenterBarrier,
      @NonNull TextView helpCenterText, @NonNull MaterialButton loginButton,
      @NonNull AppCompatImageView nbcNewsWithIconHeader, @NonNull TextView requiredLabel,
      @NonNull TextView subtitle, @NonNull TextView successMessage, @NonNull Group successViews,
      @NonNull AppCompatTextView title) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.buttonContinue = buttonContinue;
    this.closeButton = closeButton;
    this.contactSupportLink = contactSupportLink;
    this.defaultViews = defaultViews;
    this.emailInput = emailInput;
    this.emailLabel = emailLabel;
    this.helpCenterBarrier = helpCenterBarrier;
    this.helpCenterText = helpCenterText;
    this.loginButton = loginButton;
    this.nbcNewsWithIconHeader = nbcNewsWithIconHeader;
    this.requiredLabel = requiredLabel;
    this.subtitle = subtitle;
    this.successMessage = successMessage;
    this.successViews = successViews;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Takes an already inflated view, since this class offers no inflate method. A null from any
   * lookup stops the search at that view.
   */
  @NonNull
  public static FragmentResetPasswordBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.back_button;
      AppCompatImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.button_continue;
      LoadingStateButton buttonContinue = ViewBindings.findChildViewById(rootView, id);
      if (buttonContinue == null) {
        break missingId;
      }

      id = R.id.close_button;
      AppCompatImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.contact_support_link;
      TextView contactSupportLink = ViewBindings.findChildViewById(rootView, id);
      if (contactSupportLink == null) {
        break missingId;
      }

      id = R.id.default_views;
      // Groups and Barriers are found by id like ordinary views, so removing either helper from
      // the layout fails bind just as a missing text view would.
      Group defaultViews = ViewBindings.findChildViewById(rootView, id);
      if (defaultViews == null) {
        break missingId;
      }

      id = R.id.email_input;
      // A project view class: if the layout puts a different view class under email_input, the
      // assignment throws ClassCastException instead of breaking out.
      IdentityTextField emailInput = ViewBindings.findChildViewById(rootView, id);
      if (emailInput == null) {
        break missingId;
      }

      id = R.id.email_label;
      TextView emailLabel = ViewBindings.findChildViewById(rootView, id);
      if (emailLabel == null) {
        break missingId;
      }

      id = R.id.help_center_barrier;
      Barrier helpCenterBarrier = ViewBindings.findChildViewById(rootView, id);
      if (helpCenterBarrier == null) {
        break missingId;
      }

      id = R.id.help_center_text;
      TextView helpCenterText = ViewBindings.findChildViewById(rootView, id);
      if (helpCenterText == null) {
        break missingId;
      }

      id = R.id.login_button;
      MaterialButton loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.nbc_news_with_icon_header;
      AppCompatImageView nbcNewsWithIconHeader = ViewBindings.findChildViewById(rootView, id);
      if (nbcNewsWithIconHeader == null) {
        break missingId;
      }

      id = R.id.required_label;
      TextView requiredLabel = ViewBindings.findChildViewById(rootView, id);
      if (requiredLabel == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.success_message;
      TextView successMessage = ViewBindings.findChildViewById(rootView, id);
      if (successMessage == null) {
        break missingId;
      }

      id = R.id.success_views;
      Group successViews = ViewBindings.findChildViewById(rootView, id);
      if (successViews == null) {
        break missingId;
      }

      id = R.id.title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Sixteen lookups have succeeded at this point. The root cast to ConstraintLayout can still
      // throw if the layout's top view is of another class.
      return new FragmentResetPasswordBinding((ConstraintLayout) rootView, backButton,
          buttonContinue, closeButton, contactSupportLink, defaultViews, emailInput, emailLabel,
          helpCenterBarrier, helpCenterText, loginButton, nbcNewsWithIconHeader, requiredLabel,
          subtitle, successMessage, successViews, title);
    }
    // Reached only through a break, so id holds the first missing view in alphabetical order. For
    // example, if both help_center_text and title are absent, only help_center_text is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
