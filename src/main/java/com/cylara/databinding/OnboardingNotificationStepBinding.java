/*
 * Binds the onboarding_notification_step layout: a title, a button, a container of items and a
 * nested thanks view. inflate creates the layout and delegates to bind, which finds the children
 * in order. The thanks view is wrapped in its own OnboardingThanksViewBinding, so its inner views
 * are reached through thanksView rather than directly.
 */
package com.cylara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cylara.R;

public final class OnboardingNotificationStepBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout itemsContainer;

  @NonNull
  public final OnboardingThanksViewBinding thanksView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final Button turnOnNotificationsButton;

  private OnboardingNotificationStepBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout itemsContainer, @NonNull OnboardingThanksViewBinding thanksView,
      @NonNull TextView titleText, @NonNull Button turnOnNotificationsButton) {
    this.rootView = rootView;
    this.itemsContainer = itemsContainer;
    this.thanksView = thanksView;
    this.titleText = titleText;
    this.turnOnNotificationsButton = turnOnNotificationsButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OnboardingNotificationStepBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false and adding afterwards gives parent's layout params while
    // adding the view only when attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.onboarding_notification_step, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OnboardingNotificationStepBinding bind(@NonNull View rootView) {
    // The id of the last lookup is kept so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.items_container;
      ConstraintLayout itemsContainer = ViewBindings.findChildViewById(rootView, id);
      if (itemsContainer == null) {
        break missingId;
      }

      id = R.id.thanks_view;
      // The thanks view is found as a plain View and then wrapped. If one of its own children is
      // missing, the nested bind throws its own exception naming that inner id, before title_text
      // is even checked.
      View thanksView = ViewBindings.findChildViewById(rootView, id);
      if (thanksView == null) {
        break missingId;
      }
      OnboardingThanksViewBinding binding_thanksView = OnboardingThanksViewBinding.bind(thanksView);

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.turn_on_notifications_button;
      Button turnOnNotificationsButton = ViewBindings.findChildViewById(rootView, id);
      if (turnOnNotificationsButton == null) {
        break missingId;
      }

      // The cast needs the root to be a ConstraintLayout, or a ClassCastException is thrown after
      // all lookups succeed.
      return new OnboardingNotificationStepBinding((ConstraintLayout) rootView, itemsContainer,
          binding_thanksView, titleText, turnOnNotificationsButton);
    }
    // Because id is reassigned before each lookup, a missing turn_on_notifications_button is named
    // here rather than an earlier id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
