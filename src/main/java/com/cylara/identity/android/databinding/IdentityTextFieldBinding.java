/*
 * Binds the identity_text_field layout: a TextInputEditText, a TextView for inline errors and a
 * TextInputLayout, all under a ConstraintLayout root. inflate creates the layout, attaches it to
 * the parent only when asked, and hands its root to bind. bind finds the three views in that order
 * and builds the binding, or throws a NullPointerException naming the first id it could not find.
 */
package com.cylara.identity.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.cylara.identity.android.R;

public final class IdentityTextFieldBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextInputEditText editText;

  /**
   * Text set on this TextView is independent of any error set on textInputLayout, because the two
   * are separate views.
   */
  @NonNull
  public final TextView inlineError;

  @NonNull
  public final TextInputLayout textInputLayout;

  private IdentityTextFieldBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextInputEditText editText, @NonNull TextView inlineError,
      @NonNull TextInputLayout textInputLayout) {
    this.rootView = rootView;
    this.editText = editText;
    this.inlineError = inlineError;
    this.textInputLayout = textInputLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IdentityTextFieldBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the inflated root rather than parent, which bind
    // needs; when attachToParent is true the root is then added as the parent's last child.
    View root = inflater.inflate(R.layout.identity_text_field, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IdentityTextFieldBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the error.
    int id;
    missingId: {
      id = R.id.edit_text;
      TextInputEditText editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      id = R.id.inline_error;
      TextView inlineError = ViewBindings.findChildViewById(rootView, id);
      if (inlineError == null) {
        break missingId;
      }

      id = R.id.text_input_layout;
      TextInputLayout textInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (textInputLayout == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; otherwise this cast throws ClassCastException even
      // though all three views were found.
      return new IdentityTextFieldBinding((ConstraintLayout) rootView, editText, inlineError,
          textInputLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
