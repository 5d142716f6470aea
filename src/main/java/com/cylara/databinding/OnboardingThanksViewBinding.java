/*
 * Binds the completion view that OnboardingLocationStepBinding nests: two text views and an image
 * under a ConstraintLayout root. It has no inflate, so it only wraps a tree built elsewhere. bind
 * finds the children in order and throws naming the first one absent.
 */
package com.cylara.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cylara.R;

public final class OnboardingThanksViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView allSetTitleText;

  @NonNull
  public final ImageView doneImageView;

  @NonNull
  public final TextView subtitleText;

  private OnboardingThanksViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView allSetTitleText, @NonNull ImageView doneImageView,
      @NonNull TextView subtitleText) {
    this.rootView = rootView;
    this.allSetTitleText = allSetTitleText;
    this.doneImageView = doneImageView;
    this.subtitleText = subtitleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OnboardingThanksViewBinding bind(@NonNull View rootView) {
    // Holds the ID of the current lookup, so the message after a break names the missing view.
    int id;
    missingId: {
      id = R.id.all_set_title_text;
      TextView allSetTitleText = ViewBindings.findChildViewById(rootView, id);
      if (allSetTitleText == null) {
        break missingId;
      }

      id = R.id.done_image_view;
      ImageView doneImageView = ViewBindings.findChildViewById(rootView, id);
      if (doneImageView == null) {
        break missingId;
      }

      id = R.id.subtitle_text;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      // Built only after all three children are found. A root of any type other than
      // ConstraintLayout fails at the cast.
      return new OnboardingThanksViewBinding((ConstraintLayout) rootView, allSetTitleText,
          doneImageView, subtitleText);
    }
    // The exception propagates out of callers such as OnboardingLocationStepBinding.bind, which
    // then skips its remaining lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
