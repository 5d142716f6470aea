/*
 * Wraps an inflated new-password screen whose top view is a ConstraintLayout, giving typed,
 * non-null references to its child views. bind looks up each required child by resource id, stops
 * at the first absent one and throws a NullPointerException naming that id. Otherwise it casts the
 * root and passes everything to the private constructor, which just stores it. getRoot returns
 * that cast root.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cylara.identity.android.R;
import com.cylara.identity.android.view.IdentityTextField;
import com.cylara.identity.android.view.LoadingStateButton;

public final class FragmentCreateNewPasswordBinding implements ViewBinding {
  /**
   * Holds the same object bind received, cast to ConstraintLayout; getRoot returns it, and no
   * public field duplicates it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView backButton;

  @NonNull
  public final Barrier helpCenterBarrier;

  @NonNull
  public final AppCompatImageButton closeButton;

  @NonNull
  public final AppCompatImageView nbcNewsWithIconHeader;

  @NonNull
  public final TextView errorTv;

  @NonNull
  public final AppCompatTextView title;

  @NonNull
  public final IdentityTextField passwordInput;

  @NonNull
  public final RecyclerView passwordReqsLayout;

  @NonNull
  public final LoadingStateButton buttonContinue;

  @NonNull
  public final TextView helpCenterText;

  @NonNull
  public final TextView requiredLabel;

  @NonNull
  public final AppCompatTextView showPasswordTv;

  @NonNull
  public final TextView contactSupportLink;

  @NonNull
  public final AppCompatImageView showPasswordIcon;

  /**
   * The parameters follow a different order than the lookups in bind, and several share a type
   * (TextView, AppCompatImageView), so a misplaced argument compiles but stores the wrong view in
   * a field.
   */
  private FragmentCreateNewPasswordBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView backButton, @NonNull Barrier helpCenterBarrier,
      @NonNull AppCompatImageButton closeButton, @NonNull AppCompatImageView nbcNewsWithIconHeader,
      @NonNull TextView errorTv, @NonNull AppCompatTextView title,
      @NonNull IdentityTextField passwordInput, @NonNull RecyclerView passwordReqsLayout,
      @NonNull LoadingStateButton buttonContinue, @NonNull TextView helpCenterText,
      @NonNull TextView requiredLabel, @NonNull AppCompatTextView showPasswordTv,
      @NonNull TextView contactSupportLink, @NonNull AppCompatImageView showPasswordIcon) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.helpCenterBarrier = helpCenterBarrier;
    this.closeButton = closeButton;
    this.nbcNewsWithIconHeader = nbcNewsWithIconHeader;
    this.errorTv = errorTv;
    this.title = title;
    this.passwordInput = passwordInput;
    this.passwordReqsLayout = passwordReqsLayout;
    this.buttonContinue = buttonContinue;
    this.helpCenterText = helpCenterText;
    this.requiredLabel = requiredLabel;
    this.showPasswordTv = showPasswordTv;
    this.contactSupportLink = contactSupportLink;
    this.showPasswordIcon = showPasswordIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Lookups run in alphabetical order of resource name, from back_button first to title last, not
   * in field order, so when several children are missing the message names the alphabetically
   * first one.
   */
  @NonNull
  public static FragmentCreateNewPasswordBinding bind(@NonNull View rootView) {
    // Keeps the id of the current lookup so that, after a break, it identifies the child that was
    // not found.
    int id;
    // Returning from inside the block is the only success path; falling out of it means some
    // lookup returned null.
    missingId: {
      id = R.id.back_button;
      AppCompatImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.button_continue;
      // As with every lookup here, the target class comes from the assignment, so a child with
      // this id but another class throws ClassCastException instead of reporting a missing view.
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

      id = R.id.error_tv;
      TextView errorTv = ViewBindings.findChildViewById(rootView, id);
      if (errorTv == null) {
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

      id = R.id.nbc_news_with_icon_header;
      AppCompatImageView nbcNewsWithIconHeader = ViewBindings.findChildViewById(rootView, id);
      if (nbcNewsWithIconHeader == null) {
        break missingId;
      }

      id = R.id.password_input;
      IdentityTextField passwordInput = ViewBindings.findChildViewById(rootView, id);
      if (passwordInput == null) {
        break missingId;
      }

      id = R.id.password_reqs_layout;
      RecyclerView passwordReqsLayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordReqsLayout == null) {
        break missingId;
      }

      id = R.id.required_label;
      TextView requiredLabel = ViewBindings.findChildViewById(rootView, id);
      if (requiredLabel == null) {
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

      id = R.id.title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast runs only after every lookup has succeeded; a root that is not a ConstraintLayout
      // throws ClassCastException here, with no missing-view error.
      return new FragmentCreateNewPasswordBinding((ConstraintLayout) rootView, backButton,
          helpCenterBarrier, closeButton, nbcNewsWithIconHeader, errorTv, title, passwordInput,
          passwordReqsLayout, buttonContinue, helpCenterText, requiredLabel, showPasswordTv,
          contactSupportLink, showPasswordIcon);
    }
    // Example: if back_button and button_continue are found but R.id.close_button is absent, id
    // holds R.id.close_button here, and getResourceName gives its name in package:id/close_button
    // form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
