/*
 * Binds the value-proposition row layout: a LinearLayout root holding one image and one text view.
 * inflate builds the view and then calls bind. bind looks up both children by id and fails with
 * the resource name of the first one that is not found.
 */
package com.cylara.identity.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.widget.LinearLayout;

import com.cylara.identity.android.R;

/**
 * A view binding for the {@code value_prop_row.xml} layout file (one value-proposition row).
 */
public final class ValuePropRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView valuePropImage;

  @NonNull
  public final AppCompatTextView valuePropText;

  private ValuePropRowBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView valuePropImage, @NonNull AppCompatTextView valuePropText) {
    this.rootView = rootView;
    this.valuePropImage = valuePropImage;
    this.valuePropText = valuePropText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ValuePropRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the inflater build layout params for that parent.
    // Attaching then happens separately, only when asked.
    View root = inflater.inflate(R.layout.value_prop_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ValuePropRowBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of the labelled block with id still holding the id that
    // failed. For example, when the image is found but the text is not, the exception names
    // value_prop_text.
    missingId: {
      id = R.id.value_prop_image;
      AppCompatImageView valuePropImage = ViewBindings.findChildViewById(rootView, id);
      if (valuePropImage == null) {
        break missingId;
      }

      id = R.id.value_prop_text;
      AppCompatTextView valuePropText = ViewBindings.findChildViewById(rootView, id);
      if (valuePropText == null) {
        break missingId;
      }

      // The root has to be a LinearLayout; any other root type fails this cast.
      return new ValuePropRowBinding((LinearLayout) rootView, valuePropImage, valuePropText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
