/*
 * Binds an ad surface laid out in a FrameLayout: an inner ad container, a loading ProgressBar, a
 * play/pause image, and two text views for the remaining time and a visit action. Only the
 * three-argument inflate is offered, so callers must choose the parent and whether to attach. bind
 * then resolves each child and fails on the first missing one.
 */
package com.cylara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cylara.R;

public final class AdSurfaceBinding implements ViewBinding {
  private final FrameLayout rootView;

  public final FrameLayout adContainer;

  public final ProgressBar loadingProgress;

  public final ImageView playPause;

  public final AppCompatTextView timeRemaining;

  public final AppCompatTextView visitAdButton;

  private AdSurfaceBinding(FrameLayout rootView, FrameLayout adContainer,
      ProgressBar loadingProgress, ImageView playPause,
      AppCompatTextView timeRemaining, AppCompatTextView visitAdButton) {
    this.rootView = rootView;
    this.adContainer = adContainer;
    this.loadingProgress = loadingProgress;
    this.playPause = playPause;
    this.timeRemaining = timeRemaining;
    this.visitAdButton = visitAdButton;
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  public static AdSurfaceBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Supplying parent while passing false lets the inflater build layout params for the root from
    // parent without attaching it. With attachToParent true the view is added afterwards, so a
    // null parent fails at that point with NullPointerException.
    View root = inflater.inflate(R.layout.ad_surface, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AdSurfaceBinding bind(View rootView) {
    // id holds the view looked up last, so a missing one can be reported by name.
    int id;
    missingId: {
      // ad_container is a FrameLayout child, distinct from the FrameLayout root held in rootView.
      id = R.id.ad_container;
      FrameLayout adContainer = ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      id = R.id.loading_progress;
      ProgressBar loadingProgress = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgress == null) {
        break missingId;
      }

      id = R.id.play_pause;
      ImageView playPause = ViewBindings.findChildViewById(rootView, id);
      if (playPause == null) {
        break missingId;
      }

      id = R.id.time_remaining;
      AppCompatTextView timeRemaining = ViewBindings.findChildViewById(rootView, id);
      if (timeRemaining == null) {
        break missingId;
      }

      id = R.id.visit_ad_button;
      AppCompatTextView visitAdButton = ViewBindings.findChildViewById(rootView, id);
      if (visitAdButton == null) {
        break missingId;
      }

      // All five children are non-null at this point. The root cast throws ClassCastException if
      // the top view of the inflated layout is not a FrameLayout.
      return new AdSurfaceBinding((FrameLayout) rootView, adContainer, loadingProgress, playPause,
          timeRemaining, visitAdButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
