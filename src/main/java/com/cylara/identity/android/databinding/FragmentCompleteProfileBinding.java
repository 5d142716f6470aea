/*
 * Binds an inflated fragment_complete_profile tree. It is a ScrollView holding a save button with
 * a loading state, a close button, a subtitle, an explanation block, a DataInputView with the
 * input fields and two optional header views. bind looks up the seven children in a fixed order
 * and builds an immutable holder. Only bind is offered, so the caller supplies an already-inflated
 * root.
 */
package com.cylara.identity.android.databinding;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cylara.identity.android.R;
import com.cylara.identity.android.view.DataInputView;
import com.cylara.identity.android.view.DataInputViewExplanation;
import com.cylara.identity.android.view.LoadingStateButton;

/**
 * A view binding for the {@code fragment_complete_profile.xml} layout file
 */
public final class FragmentCompleteProfileBinding implements ViewBinding {
  /**
   * bind casts the root to ScrollView only after every required lookup has succeeded.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LoadingStateButton buttonSaveProfile;

  @NonNull
  public final AppCompatImageButton closeButton;

  /**
   * Null when the bound tree has no view with this id.
   */
  @Nullable
  public final AppCompatTextView completeProfileHeader;

  @NonNull
  public final TextView createAccountSubtitle;

  @NonNull
  public final DataInputViewExplanation dataInputExplanation;

  @NonNull
  public final DataInputView dataInputFields;

  /**
   * Like the text header above, this is null when absent, and its absence raises no exception.
   */
  @Nullable
  public final AppCompatImageView nbcNewsWithIconHeader;

  private FragmentCompleteProfileBinding(@NonNull ScrollView rootView,
      @NonNull LoadingStateButton buttonSaveProfile, @NonNull AppCompatImageButton closeButton,
      @Nullable AppCompatTextView completeProfileHeader, @NonNull TextView createAccountSubtitle,
      @NonNull DataInputViewExplanation dataInputExplanation,
      @NonNull DataInputView dataInputFields, @Nullable AppCompatImageView nbcNewsWithIconHeader) {
    this.rootView = rootView;
    this.buttonSaveProfile = buttonSaveProfile;
    this.closeButton = closeButton;
    this.completeProfileHeader = completeProfileHeader;
    this.createAccountSubtitle = createAccountSubtitle;
    this.dataInputExplanation = dataInputExplanation;
    this.dataInputFields = dataInputFields;
    this.nbcNewsWithIconHeader = nbcNewsWithIconHeader;
  }

  @NonNull
  @Override
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * The five required views are checked in order; the two Nullable header views are looked up
   * without a check, so a layout without them binds with those fields null.
   */
  @NonNull
  public static FragmentCompleteProfileBinding bind(@NonNull View rootView) {
    // Set before each lookup; for the two unchecked headers it is overwritten before any break can
    // run, so neither header id ever appears in an error.
    int id;
    missingId: {
      id = R.id.button_save_profile;
      LoadingStateButton buttonSaveProfile = ViewBindings.findChildViewById(rootView, id);
      if (buttonSaveProfile == null) {
        break missingId;
      }

      id = R.id.close_button;
      AppCompatImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      // The next line reassigns id, so an absent header can never be the name in the error
      // message.
      id = R.id.complete_profile_header;
      AppCompatTextView completeProfileHeader = ViewBindings.findChildViewById(rootView, id);

      id = R.id.create_account_subtitle;
      TextView createAccountSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (createAccountSubtitle == null) {
        break missingId;
      }

      // For example, a tree with both buttons and the subtitle but no explanation view breaks
      // here, and the message names data_input_explanation.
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

      // Looked up last and not checked, so a missing image header never stops binding.
      id = R.id.nbc_news_with_icon_header;
      AppCompatImageView nbcNewsWithIconHeader = ViewBindings.findChildViewById(rootView, id);

      // Every required child was found; the root cast can still throw ClassCastException if the
      // layout root is not a ScrollView.
      return new FragmentCompleteProfileBinding((ScrollView) rootView, buttonSaveProfile,
          closeButton, completeProfileHeader, createAccountSubtitle, dataInputExplanation,
          dataInputFields, nbcNewsWithIconHeader);
    }
    // Only the five checked ids can reach this point, and the failing one is resolved to its
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
