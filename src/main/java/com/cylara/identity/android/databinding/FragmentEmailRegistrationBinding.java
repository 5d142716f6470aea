/*
 * Wraps an inflated email-registration layout whose root is a ScrollView and holds a direct,
 * non-null reference to each required child view, so callers use fields instead of repeated id
 * lookups. The static bind method is the only way to build an instance. It resolves every required
 * id under the supplied root in a fixed order and passes the views to the private constructor only
 * when all of them are found. The first absent id stops the lookup and raises a
 * NullPointerException naming that id, so a bound instance never holds a null field.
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

import com.cylara.identity.android.R;
import com.cylara.identity.android.view.DataInputView;
import com.cylara.identity.android.view.DataInputViewExplanation;
import com.cylara.identity.android.view.IdentityCheckbox;
import com.cylara.identity.android.view.IdentityTextField;
import com.cylara.identity.android.view.LoadingStateButton;
import com.cylara.identity.android.view.VPPAView;

public final class FragmentEmailRegistrationBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView alreadyHaveProfileLink;

  @NonNull
  public final TextView alreadyHaveProfileTv;

  @NonNull
  public final AppCompatImageView backButton;

  @NonNull
  public final Barrier barrier;

  @NonNull
  public final LoadingStateButton buttonCreateAccount;

  @NonNull
  public final AppCompatImageButton closeButton;

  @NonNull
  public final AppCompatTextView createAccountTitle;

  @NonNull
  public final DataInputViewExplanation dataInputExplanation;

  @NonNull
  public final DataInputView dataInputFields;

  @NonNull
  public final IdentityTextField emailInput;

  @NonNull
  public final TextView errorTv;

  @NonNull
  public final IdentityCheckbox iUnderstandCheckbox;

  @NonNull
  public final TextView iUnderstandTv;

  @NonNull
  public final AppCompatImageView nbcNewsWithIconHeader;

  @NonNull
  public final IdentityTextField passwordInput;

  @NonNull
  public final RecyclerView passwordReqsLayout;

  /**
   * A ConstraintLayout found under the id root inside the scroll view; despite its name it is a
   * different object from the one getRoot returns.
   */
  @NonNull
  public final ConstraintLayout root;

  /**
   * Holds the same ScrollView object as rootView, because bind assigns it from the root view
   * itself rather than by an id lookup.
   */
  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final AppCompatImageView showPasswordIcon;

  @NonNull
  public final AppCompatTextView showPasswordTv;

  @NonNull
  public final VPPAView vppaView;

  /**
   * Only stores references, since every null check has already happened in bind, its sole caller.
   * Many parameters share a type (several TextViews, two IdentityTextFields), so swapping two
   * arguments would still compile and would silently bind the wrong views.
   */
  private FragmentEmailRegistrationBinding(@NonNull ScrollView rootView,
      @NonNull TextView alreadyHaveProfileLink, @NonNull TextView alreadyHaveProfileTv,
      @NonNull AppCompatImageView backButton, @NonNull Barrier barrier,
      @NonNull LoadingStateButton buttonCreateAccount, @NonNull AppCompatImageButton closeButton,
      @NonNull AppCompatTextView createAccountTitle,
      @NonNull DataInputViewExplanation dataInputExplanation, @NonNull DataInputView dataInputFields,
      @NonNull IdentityTextField emailInput, @NonNull TextView errorTv,
      @NonNull IdentityCheckbox iUnderstandCheckbox, @NonNull TextView iUnderstandTv,
      @NonNull AppCompatImageView nbcNewsWithIconHeader, @NonNull IdentityTextField passwordInput,
      @NonNull RecyclerView passwordReqsLayout, @NonNull ConstraintLayout root,
      @NonNull ScrollView scrollView, @NonNull AppCompatImageView showPasswordIcon,
      @NonNull AppCompatTextView showPasswordTv, @NonNull VPPAView vppaView) {
    this.rootView = rootView;
    this.alreadyHaveProfileLink = alreadyHaveProfileLink;
    this.alreadyHaveProfileTv = alreadyHaveProfileTv;
    this.backButton = backButton;
    this.barrier = barrier;
    this.buttonCreateAccount = buttonCreateAccount;
    this.closeButton = closeButton;
    this.createAccountTitle = createAccountTitle;
    this.dataInputExplanation = dataInputExplanation;
    this.dataInputFields = dataInputFields;
    this.emailInput = emailInput;
    this.errorTv = errorTv;
    this.iUnderstandCheckbox = iUnderstandCheckbox;
    this.iUnderstandTv = iUnderstandTv;
    this.nbcNewsWithIconHeader = nbcNewsWithIconHeader;
    this.passwordInput = passwordInput;
    this.passwordReqsLayout = passwordReqsLayout;
    this.root = root;
    this.scrollView = scrollView;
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
  public static FragmentEmailRegistrationBinding bind(@NonNull View rootView) {
    int id;
    // Every successful path returns from inside this labeled block, so the code after it runs only
    // when some lookup came back null.
    missingId: {
      id = R.id.already_have_profile_link;
      // The lookup searches below rootView. Because its result is generic, a view found under this
      // id but of another class fails with ClassCastException at this assignment rather than with
      // the missing-view error.
      TextView alreadyHaveProfileLink = ViewBindings.findChildViewById(rootView, id);
      if (alreadyHaveProfileLink == null) {
        break missingId;
      }

      id = R.id.already_have_profile_tv;
      TextView alreadyHaveProfileTv = ViewBindings.findChildViewById(rootView, id);
      if (alreadyHaveProfileTv == null) {
        break missingId;
      }

      id = R.id.back_button;
      AppCompatImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.barrier;
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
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

      id = R.id.create_account_title;
      AppCompatTextView createAccountTitle = ViewBindings.findChildViewById(rootView, id);
      if (createAccountTitle == null) {
        break missingId;
      }

      id = R.id.data_input_explanation;
      DataInputViewExplanation dataInputExplanation = ViewBindings.findChildViewById(rootView, id);
      if (dataInputExplanation == null) {
        break missingId;
      }

      id = R.id.data_input_fields;
      DataInputView dataInputFields = ViewBindings.findChildViewById(rootView, id);
      if (dataInputFields == null) {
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

      // This is the inner layout with id root, not rootView; the two are kept in separate fields.
      id = R.id.root;
      ConstraintLayout root = ViewBindings.findChildViewById(rootView, id);
      if (root == null) {
        break missingId;
      }

      // The root itself becomes scrollView with no id lookup. The cast sits between lookups, so a
      // root that is not a ScrollView throws ClassCastException here, even if later ids such as
      // show_password_icon are also absent.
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

      id = R.id.vppa_view;
      VPPAView vppaView = ViewBindings.findChildViewById(rootView, id);
      if (vppaView == null) {
        break missingId;
      }

      // Reached only after all twenty lookups succeed. The root view appears twice, once as the
      // private rootView and once as the public scrollView field.
      return new FragmentEmailRegistrationBinding((ScrollView) rootView, alreadyHaveProfileLink,
          alreadyHaveProfileTv, backButton, barrier, buttonCreateAccount, closeButton,
          createAccountTitle, dataInputExplanation, dataInputFields, emailInput, errorTv,
          iUnderstandCheckbox, iUnderstandTv, nbcNewsWithIconHeader, passwordInput,
          passwordReqsLayout, root, scrollView, showPasswordIcon, showPasswordTv, vppaView);
    }
    // getResourceName turns the integer id into its full package:type/entry name, so a missing
    // back_button yields a message ending in id/back_button instead of a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked exception, so callers are not forced to catch it; a layout lacking any one
    // required view cannot produce a binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
