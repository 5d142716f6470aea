/*
 * Binds a ConstraintLayout containing a close ImageView and a text item section, both exposed
 * through their own bindings. bind finds each one by id, close first, and returns an instance or
 * throws naming the first absent id.
 */
package com.cylara.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cylara.R;

public final class MarqueeSingleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MarqueeCloseBinding close;

  @NonNull
  public final MarqueeTextItemBinding marqueeTextItem;

  private MarqueeSingleBinding(@NonNull ConstraintLayout rootView,
      @NonNull MarqueeCloseBinding close, @NonNull MarqueeTextItemBinding marqueeTextItem) {
    this.rootView = rootView;
    this.close = close;
    this.marqueeTextItem = marqueeTextItem;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MarqueeSingleBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.close;
      View close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }
      MarqueeCloseBinding binding_close = MarqueeCloseBinding.bind(close);

      id = R.id.marquee_text_item;
      View marqueeTextItem = ViewBindings.findChildViewById(rootView, id);
      if (marqueeTextItem == null) {
        break missingId;
      }
      // MarqueeTextItemBinding.bind then needs an itemview_text child inside this section. If it
      // is absent, the error reports that inner id, not marquee_text_item.
      MarqueeTextItemBinding binding_marqueeTextItem = MarqueeTextItemBinding.bind(marqueeTextItem);

      // The cast requires a ConstraintLayout root; otherwise ClassCastException is thrown instead
      // of the missing-view error.
      return new MarqueeSingleBinding((ConstraintLayout) rootView, binding_close,
          binding_marqueeTextItem);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
