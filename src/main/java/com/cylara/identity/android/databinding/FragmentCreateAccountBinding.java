/*
 * Wraps an already inflated account-creation screen whose top view is a ScrollView, giving typed,
 * non-null references to its child views. The static bind method looks up each required child by
 * resource id, stops at the first one that is absent, and turns that id into a readable name for
 * the NullPointerException it throws. When all lookups succeed, bind hands the views to the
 * private constructor, which only stores them, so bind is the only way to get an instance. getRoot
 * then returns the same ScrollView that was passed to bind.
 */
package com.cylara.identity.android.databinding;

import android.view.View;
import android.widget.ScrollView;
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

import com.google.android.material.button.MaterialButton;
import com.cylara.identity.android.R;
import com.cylara.identity.android.view.IdentityCheckbox;
import com.cylara.identity.android.view.IdentityTextField;
import com.cylara.identity.android.view.LoadingStateButton;
import com.cylara.identity.android.view.VPPAView;

public final class FragmentCreateAccountBinding implements ViewBinding {
  /**
   * Holds the view given to bind, cast to ScrollView; getRoot returns it, and the public
   * scrollView field refers to the same object.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView alreadyHaveProfileLink;

  @NonNull
  public final TextView alreadyHaveProfileTv;

  /**
   * Typed as Barrier so callers can reach its ConstraintLayout-specific API; bind still fails if
   * no child carries R.id.barrier.
   */
  @NonNull
  public final Barrier barrier;

  @NonNull
  public final LoadingStateButton buttonContinueApple;

  @NonNull
  public final LoadingStateButton buttonContinueFacebook;

  @NonNull
  public final LoadingStateButton buttonContinueGoogle;

  @NonNull
  public final LoadingStateButton buttonCreateAccount;

  @NonNull
  public final AppCompatImageButton closeButton;

  @NonNull
  public final AppCompatTextView createAccountBriefTv;

  @NonNull
  public final MaterialButton createProfileWithEmail;

  @NonNull
  public final IdentityTextField emailInput;

  @NonNull
  public final TextView errorTv;

  @NonNull
  public final IdentityCheckbox iUnderstandCheckbox;

  @NonNull
  public final TextView iUnderstandTv;

  /**
   * Typed as plain View, so a view of any class with R.id.leftGuideline satisfies the lookup; the
   * same holds for rightGuideline.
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
  public final RecyclerView passwordReqsLayout;

  @NonNull
  public final View rightGuideline;

  /**
   * Found by R.id.root below the ScrollView, so it is a child layout, not the view that getRoot
   * returns.
   */
  @NonNull
  public final ConstraintLayout root;

  /**
   * Not looked up by id: bind fills it by casting the root view, so it is always the same instance
   * as rootView.
   */
  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final AppCompatImageView showPasswordIcon;

  @NonNull
  public final AppCompatTextView showPasswordTv;

  @NonNull
  public final RecyclerView valuePropRecyclerView;

  @NonNull
  public final VPPAView vppaView;

  @NonNull
  public final TextView whatsIncludedTv;

  /**
   * Stores each argument as given without checking it; the arguments are positional, so swapping
   * two of the same type, such as two TextViews or two LoadingStateButtons, compiles and silently
   * wires the wrong view to a field.
   */
  private FragmentCreateAccountBinding(@NonNull ScrollView rootView,
      @NonNull TextView alreadyHaveProfileLink, @NonNull TextView alreadyHaveProfileTv,
      @NonNull Barrier barrier, @NonNull LoadingStateButton buttonContinueApple,
      @NonNull LoadingStateButton buttonContinueFacebook,
      @NonNull LoadingStateButton buttonContinueGoogle,
      @NonNull LoadingStateButton buttonCreateAccount, @NonNull AppCompatImageButton closeButton,
      @NonNull AppCompatTextView createAccountBriefTv,
      @NonNull MaterialButton createProfileWithEmail, @NonNull IdentityTextField emailInput,
      @NonNull TextView errorTv, @NonNull IdentityCheckbox iUnderstandCheckbox,
      @NonNull TextView iUnderstandTv, @NonNull View leftGuideline,
      @NonNull AppCompatImageView nbcNewsWithIconHeader, @NonNull AppCompatTextView or,
      @NonNull IdentityTextField passwordInput, @NonNull RecyclerView passwordReqsLayout,
      @NonNull View rightGuideline, @NonNull ConstraintLayout root,
      @NonNull ScrollView scrollView, @NonNull AppCompatImageView showPasswordIcon,
      @NonNull AppCompatTextView showPasswordTv, @NonNull RecyclerView valuePropRecyclerView,
      @NonNull VPPAView vppaView, @NonNull TextView whatsIncludedTv) {
    this.rootView = rootView;
    this.alreadyHaveProfileLink = alreadyHaveProfileLink;
    this.alreadyHaveProfileTv = alreadyHaveProfileTv;
    this.barrier = barrier;
    this.buttonContinueApple = buttonContinueApple;
    this.buttonContinueFacebook = buttonContinueFacebook;
    this.buttonContinueGoogle = buttonContinueGoogle;
    this.buttonCreateAccount = buttonCreateAccount;
    this.closeButton = closeButton;
    this.createAccountBriefTv = createAccountBriefTv;
    this.createProfileWithEmail = createProfileWithEmail;
    this.emailInput = emailInput;
    this.errorTv = errorTv;
    this.iUnderstandCheckbox = iUnderstandCheckbox;
    this.iUnderstandTv = iUnderstandTv;
    this.leftGuideline = leftGuideline;
    this.nbcNewsWithIconHeader = nbcNewsWithIconHeader;
    this.or = or;
    this.passwordInput = passwordInput;
    this.passwordReqsLayout = passwordReqsLayout;
    this.rightGuideline = rightGuideline;
    this.root = root;
    this.scrollView = scrollView;
    this.showPasswordIcon = showPasswordIcon;
    this.showPasswordTv = showPasswordTv;
    this.valuePropRecyclerView = valuePropRecyclerView;
    this.vppaView = vppaView;
    this.whatsIncludedTv = whatsIncludedTv;
  }

  /**
   * Returns the ScrollView from bind, which a host hands back as its content view.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Lookups run in alphabetical order of the resource names, so when several children are missing
   * the exception names the earliest one in that order. Each lookup's target type comes from the
   * local variable it is assigned to, so a child that exists but has another class fails with
   * ClassCastException at that assignment instead of the missing-view error.
   */
  @NonNull
  public static FragmentCreateAccountBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress; after a break it still names the child that was not
    // found, which is what the error message reports.
    int id;
    // Every successful path returns from inside this labelled block, so the code after it runs
    // only after a break, that is, only when a child is missing.
    missingId: {
      id = R.id.already_have_profile_link;
      // ViewBindings.findChildViewById searches below rootView and returns null when no view with
      // that id exists; the null check turns that into a break.
      TextView alreadyHaveProfileLink = ViewBindings.findChildViewById(rootView, id);
      if (alreadyHaveProfileLink == null) {
        break missingId;
      }

      id = R.id.already_have_profile_tv;
      TextView alreadyHaveProfileTv = ViewBindings.findChildViewById(rootView, id);
      if (alreadyHaveProfileTv == null) {
        break missingId;
      }

      id = R.id.barrier;
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.button_continue_apple;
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

      id = R.id.button_create_account;
      LoadingStateButton buttonCreateAccount = ViewBindings.findChildViewById(rootView, id);
      if (buttonCreateAccount == null) {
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

      id = R.id.create_profile_with_email;
      MaterialButton createProfileWithEmail = ViewBindings.findChildViewById(rootView, id);
      if (createProfileWithEmail == null) {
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

      id = R.id.i_understand_checkbox;
      IdentityCheckbox iUnderstandCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (iUnderstandCheckbox == null) {
        break missingId;
      }

      id = R.id.i_understand_tv;
      TextView iUnderstandTv = ViewBindings.findChildViewById(rootView, id);
      if (iUnderstandTv == null) {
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

      id = R.id.password_reqs_layout;
      RecyclerView passwordReqsLayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordReqsLayout == null) {
        break missingId;
      }

      id = R.id.rightGuideline;
      View rightGuideline = ViewBindings.findChildViewById(rootView, id);
      if (rightGuideline == null) {
        break missingId;
      }

      // This lookup must succeed before the cast of rootView to ScrollView that follows it; a root
      // of another class throws ClassCastException there, after all earlier lookups have passed,
      // and without the missing-view message.
      id = R.id.root;
      ConstraintLayout root = ViewBindings.findChildViewById(rootView, id);
      if (root == null) {
        break missingId;
      }

      // The root view itself is the scroll view
      ScrollView scrollView = (ScrollView) rootView;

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

      id = R.id.value_prop_recycler_view;
      RecyclerView valuePropRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (valuePropRecyclerView == null) {
        break missingId;
      }

      id = R.id.vppa_view;
      VPPAView vppaView = ViewBindings.findChildViewById(rootView, id);
      if (vppaView == null) {
        break missingId;
      }

      id = R.id.whats_included_tv;
      TextView whatsIncludedTv = ViewBindings.findChildViewById(rootView, id);
      if (whatsIncludedTv == null) {
        break missingId;
      }

      // rootView and scrollView both receive the same ScrollView, so the two fields point at one
      // object.
      return new FragmentCreateAccountBinding(scrollView, alreadyHaveProfileLink,
          alreadyHaveProfileTv, barrier, buttonContinueApple, buttonContinueFacebook,
          buttonContinueGoogle, buttonCreateAccount, closeButton, createAccountBriefTv,
          createProfileWithEmail, emailInput, errorTv, iUnderstandCheckbox, iUnderstandTv,
          leftGuideline, nbcNewsWithIconHeader, or, passwordInput, passwordReqsLayout,
          rightGuideline, root, scrollView, showPasswordIcon, showPasswordTv,
          valuePropRecyclerView, vppaView, whatsIncludedTv);
    }
    // Example: if every lookup up to R.id.email_input succeeds and that one returns null, id still
    // holds R.id.email_input here, and getResourceName yields its full name in
    // package:id/email_input form.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as a NullPointerException, so a missing child surfaces at bind time rather than later
    // when a field is used; the message carries the resource name resolved above.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
