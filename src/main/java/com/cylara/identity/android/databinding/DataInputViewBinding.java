/*
 * Binds the data_input_view layout: a ConstraintLayout holding five IdentityTextField inputs
 * (birth year, first name, last name, gender, zip code) and a required-field label. inflate builds
 * the tree and passes it to bind. bind checks the six children in the order birth_year,
 * first_name, gender, last_name, required_label, zip_code. It returns a holder with all of them or
 * throws a NullPointerException naming the first one not found.
 */
package com.cylara.identity.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cylara.identity.android.R;
import com.cylara.identity.android.view.IdentityTextField;

/**
 * A view binding for the {@code data_input_view.xml} layout file
 */
public final class DataInputViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final IdentityTextField birthYear;

  @NonNull
  public final IdentityTextField firstName;

  @NonNull
  public final IdentityTextField gender;

  @NonNull
  public final IdentityTextField lastName;

  @NonNull
  public final TextView requiredLabel;

  @NonNull
  public final IdentityTextField zipCode;

  private DataInputViewBinding(@NonNull ConstraintLayout rootView,
      @Nullable IdentityTextField birthYear, @Nullable IdentityTextField firstName,
      @Nullable IdentityTextField gender, @Nullable IdentityTextField lastName,
      @Nullable TextView requiredLabel, @Nullable IdentityTextField zipCode) {
    this.rootView = rootView;
    this.birthYear = birthYear;
    this.firstName = firstName;
    this.gender = gender;
    this.lastName = lastName;
    this.requiredLabel = requiredLabel;
    this.zipCode = zipCode;
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DataInputViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false returns the layout root itself instead of parent; parent, if
    // given, only supplies layout params.
    View root = inflater.inflate(R.layout.data_input_view, parent, false);
    if (attachToParent) {
      // With attachToParent true, parent must be non-null, because addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DataInputViewBinding bind(@NonNull View rootView) {
    // Assigned before every lookup so that a break leaves it naming the missing child.
    int id;
    missingId: {
      id = R.id.birth_year;
      IdentityTextField birthYear = ViewBindings.findChildViewById(rootView, id);
      if (birthYear == null) {
        break missingId;
      }

      id = R.id.first_name;
      IdentityTextField firstName = ViewBindings.findChildViewById(rootView, id);
      if (firstName == null) {
        break missingId;
      }

      id = R.id.gender;
      IdentityTextField gender = ViewBindings.findChildViewById(rootView, id);
      if (gender == null) {
        break missingId;
      }

      id = R.id.last_name;
      IdentityTextField lastName = ViewBindings.findChildViewById(rootView, id);
      if (lastName == null) {
        break missingId;
      }

      // The label is required like the inputs, so a layout without required_label fails even if
      // all five fields exist.
      id = R.id.required_label;
      TextView requiredLabel = ViewBindings.findChildViewById(rootView, id);
      if (requiredLabel == null) {
        break missingId;
      }

      id = R.id.zip_code;
      IdentityTextField zipCode = ViewBindings.findChildViewById(rootView, id);
      if (zipCode == null) {
        break missingId;
      }

      // Reached only when all six lookups succeeded; the root cast throws ClassCastException if
      // the layout root is not a ConstraintLayout.
      return new DataInputViewBinding((ConstraintLayout) rootView, birthYear, firstName, gender,
          lastName, requiredLabel, zipCode);
    }
    // For example, with both gender and zip_code missing, the block breaks at gender, so the
    // message ends in gender.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
