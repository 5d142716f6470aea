/*
 * Binds the data_input_view_explanation layout: a LinearLayout root holding an explanation text
 * and a second text view with id data_input_explanation_button. inflate creates the tree from the
 * layout resource and hands it to bind. bind requires both children and otherwise throws a
 * NullPointerException naming the missing one.
 */
package com.cylara.identity.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cylara.identity.android.R;

/**
 * A view binding for the {@code data_input_view_explanation.xml} layout file
 */
public final class DataInputViewExplanationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView dataInputExplanation;

  @NonNull
  public final TextView dataInputExplanationButton;

  private DataInputViewExplanationBinding(@NonNull LinearLayout rootView,
      @NonNull TextView dataInputExplanation, @NonNull TextView dataInputExplanationButton) {
    this.rootView = rootView;
    this.dataInputExplanation = dataInputExplanation;
    this.dataInputExplanationButton = dataInputExplanationButton;
  }

  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DataInputViewExplanationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false makes inflate return the layout's own root rather than parent, which is the
    // view bind expects; attaching happens only when asked.
    View root = inflater.inflate(R.layout.data_input_view_explanation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DataInputViewExplanationBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Checked first, so when both texts are missing only this id is reported.
      id = R.id.data_input_explanation;
      TextView dataInputExplanation = ViewBindings.findChildViewById(rootView, id);
      if (dataInputExplanation == null) {
        break missingId;
      }

      id = R.id.data_input_explanation_button;
      TextView dataInputExplanationButton = ViewBindings.findChildViewById(rootView, id);
      if (dataInputExplanationButton == null) {
        break missingId;
      }

      // The root cast to LinearLayout runs after both lookups succeed, and a differently typed
      // root throws ClassCastException.
      return new DataInputViewExplanationBinding((LinearLayout) rootView, dataInputExplanation,
          dataInputExplanationButton);
    }
    // Reached only through a break, with id still holding the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
