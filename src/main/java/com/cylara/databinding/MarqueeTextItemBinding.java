/*
 * Binds a ConstraintLayout whose single text child is found by id. inflate builds the layout and
 * calls bind, while MarqueeSingleBinding calls bind directly on an included section.
 */
package com.cylara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cylara.R;

public final class MarqueeTextItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView itemviewText;

  private MarqueeTextItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView itemviewText) {
    this.rootView = rootView;
    this.itemviewText = itemviewText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MarqueeTextItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false and then adding the root by hand gives bind the layout's own root.
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.marquee_text_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MarqueeTextItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // When the lookup fails, id still holds R.id.itemview_text, so the NullPointerException
      // message ends in package:id/itemview_text.
      id = R.id.itemview_text;
      AppCompatTextView itemviewText = ViewBindings.findChildViewById(rootView, id);
      if (itemviewText == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout.
      return new MarqueeTextItemBinding((ConstraintLayout) rootView, itemviewText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
