/*
 * Gives typed access to the image and text child views of the eyebrow layout, whose root is a
 * LinearLayout. inflate builds the layout and passes its root to bind. bind finds both children by
 * id and stores them with the root in final fields, or throws if either one is absent.
 */
package com.cylara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cylara.R;

public final class EyebrowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView contentTypeImage;

  @NonNull
  public final AppCompatTextView eyebrowItemDetailTextView;

  private EyebrowBinding(@NonNull LinearLayout rootView, @NonNull ImageView contentTypeImage,
      @NonNull AppCompatTextView eyebrowItemDetailTextView) {
    this.rootView = rootView;
    this.contentTypeImage = contentTypeImage;
    this.eyebrowItemDetailTextView = eyebrowItemDetailTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EyebrowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false still uses parent's layout params but does not attach the view, so bind
    // gets the layout root rather than parent. attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.eyebrow, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EyebrowBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so after a break it names the first absent view. For example,
    // if only the text view is absent, the message ends with a name of the form
    // package:id/eyebrow_item_detail_text_view.
    missingId: {
      id = R.id.content_type_image;
      ImageView contentTypeImage = ViewBindings.findChildViewById(rootView, id);
      if (contentTypeImage == null) {
        break missingId;
      }

      id = R.id.eyebrow_item_detail_text_view;
      AppCompatTextView eyebrowItemDetailTextView = ViewBindings.findChildViewById(rootView, id);
      if (eyebrowItemDetailTextView == null) {
        break missingId;
      }

      return new EyebrowBinding((LinearLayout) rootView, contentTypeImage,
          eyebrowItemDetailTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
