/*
 * Holds typed references to a third-party registration form whose root is a ScrollView rather than
 * a ConstraintLayout. It includes project views for data input and its explanation, a checkbox, a
 * LoadingStateButton to continue, and a VPPAView, alongside plain text, image and button views.
 * bind checks fifteen children under the root in alphabetical order of field name. It builds the
 * object only when every one of them is found, and getRoot then returns the root as a ScrollView.
 */
package com.cylara.identity.android.databinding;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cylara.identity.android.R;
import com.cylara.identity.android.view.DataInputView;
import com.cylara.identity.android.view.DataInputViewExplanation;
import com.cylara.identity.android.view.IdentityCheckbox;
import com.cylara.identity.android.view.LoadingStateButton;
import com.cylara.identity.android.view.VPPAView;

public final class FragmentThirdPartyRegistrationBinding implements ViewBinding {
  /**
   * Typed as ScrollView to match the cast in bind, so getRoot can return it without a further
   * cast.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView alreadyHaveProfileLink;

  @NonNull
  public final TextView alreadyHaveProfileTv;

  @NonNull
  public final AppCompatImageButton backButton;

  @NonNull
  public final LoadingStateButton buttonContinue;

  @NonNull
  public final AppCompatImageButton closeButton;

  @NonNull
  public final AppCompatTextView creatingProfileTv;

  @NonNull
  public final DataInputViewExplanation dataInputExplanation;

  @NonNull
  public final DataInputView dataInputFields;

  /**
   * Typed as a plain View, so whatever class the layout uses under this id passes the lookup. Only
   * its presence is required.
   */
  @NonNull
  public final View emailConfirmationView;

  @NonNull
  public final AppCompatTextView emailTv;

  @NonNull
  public final IdentityCheckbox iUnderstandCheckbox;

  @NonNull
  public final TextView iUnderstandTv;

  @NonNull
  public final AppCompatImageView nbcNewsWithIconHeader;

  @NonNull
  public final AppCompatTextView signUpTv;

  @NonNull
  public final VPPAView vppaView;

  /**
   * Parameters follow field order after the root; bind passes the fifteen found views in exactly
   * that order.
   */
  private FragmentThirdPartyRegistrationBinding(@NonNull ScrollView rootView,
      @NonNull TextView alreadyHaveProfileLink, @NonNull TextView alreadyHaveProfileTv,
      @NonNull AppCompatImageButton backButton, @NonNull LoadingStateButton buttonContinue,
      @NonNull AppCompatImageButton closeButton, @NonNull AppCompatTextView creatingProfileTv,
      @NonNull DataInputViewExplanation dataInputExplanation, @NonNull DataInputView dataInputFields,
      @NonNull View emailConfirmationView, @NonNull AppCompatTextView emailTv,
      @NonNull IdentityCheckbox iUnderstandCheckbox, @NonNull TextView iUnderstandTv,
      @NonNull AppCompatImageView nbcNewsWithIconHeader, @NonNull AppCompatTextView signUpTv,
      @NonNull VPPAView vppaView) {
    this.rootView = rootView;
    this.alreadyHaveProfileLink = alreadyHaveProfileLink;
    this.alreadyHaveProfileTv = alreadyHaveProfileTv;
    this.backButton = backButton;
    this.buttonContinue = buttonContinue;
    this.closeButton = closeButton;
    this.creatingProfileTv = creatingProfileTv;
    this.dataInputExplanation = dataInputExplanation;
    this.dataInputFields = dataInputFields;
    this.emailConfirmationView = emailConfirmationView;
    this.emailTv = emailTv;
    this.iUnderstandCheckbox = iUnderstandCheckbox;
    this.iUnderstandTv = iUnderstandTv;
    this.nbcNewsWithIconHeader = nbcNewsWithIconHeader;
    this.signUpTv = signUpTv;
    this.vppaView = vppaView;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * rootView must itself be the ScrollView. The lookups only search beneath it, and it is cast
   * once all children are found.
   */
  @NonNull
  public static FragmentThirdPartyRegistrationBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.already_have_profile_link;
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
      AppCompatImageButton backButton = ViewBindings.findChildViewById(rootView, id);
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

      id = R.id.creating_profile_tv;
      AppCompatTextView creatingProfileTv = ViewBindings.findChildViewById(rootView, id);
      if (creatingProfileTv == null) {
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

      id = R.id.email_confirmation_view;
      View emailConfirmationView = ViewBindings.findChildViewById(rootView, id);
      if (emailConfirmationView == null) {
        break missingId;
      }

      id = R.id.email_tv;
      AppCompatTextView emailTv = ViewBindings.findChildViewById(rootView, id);
      if (emailTv == null) {
        break missingId;
      }

      id = R.id.i_understand_checkbox;
      // As with the other project classes here, a view of a different class under this id throws
      // ClassCastException at the assignment instead of counting as missing.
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

      id = R.id.sign_up_tv;
      AppCompatTextView signUpTv = ViewBindings.findChildViewById(rootView, id);
      if (signUpTv == null) {
        break missingId;
      }

      id = R.id.vppa_view;
      VPPAView vppaView = ViewBindings.findChildViewById(rootView, id);
      if (vppaView == null) {
        break missingId;
      }

      // The root is cast to ScrollView only here, after all fifteen children are present. A root
      // of another class throws ClassCastException rather than the missing-view error below.
      return new FragmentThirdPartyRegistrationBinding((ScrollView) rootView,
          alreadyHaveProfileLink, alreadyHaveProfileTv, backButton, buttonContinue, closeButton,
          creatingProfileTv, dataInputExplanation, dataInputFields, emailConfirmationView, emailTv,
          iUnderstandCheckbox, iUnderstandTv, nbcNewsWithIconHeader, signUpTv, vppaView);
    }
    // Reached only via break, so id names the first view absent in alphabetical field order. For
    // example, with sign_up_tv and vppa_view both gone, only sign_up_tv appears.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here keeps bind's result @NonNull: callers never receive a partly filled binding,
    // only an object or an exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
