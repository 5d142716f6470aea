/*
 * Gives typed access to the media controller layout's twelve named child views and its
 * ConstraintLayout root. inflate builds the tree from R.layout.media_controller and hands its root
 * to bind. bind looks each child up in a fixed order and throws at the first one absent, so a
 * returned binding never holds a null field.
 */
package com.cylara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cylara.R;

public final class MediaControllerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout buttons;

  @NonNull
  public final ImageButton captions;

  @NonNull
  public final ConstraintLayout durationLayout;

  @NonNull
  public final ImageButton fullscreen;

  @NonNull
  public final AppCompatTextView liveText;

  @NonNull
  public final ProgressBar loadingProgress;

  @NonNull
  public final SeekBar mediacontrollerProgress;

  @NonNull
  public final ImageButton pauseButton;

  @NonNull
  public final ImageButton pipToggle;

  @NonNull
  public final ImageButton share;

  @NonNull
  public final AppCompatTextView timeCurrent;

  @NonNull
  public final AppCompatTextView timeEnd;

  /**
   * Private, so bind is the only source of instances, and every argument has already passed its
   * null check there.
   */
  private MediaControllerBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout buttons,
      @NonNull ImageButton captions, @NonNull ConstraintLayout durationLayout,
      @NonNull ImageButton fullscreen, @NonNull AppCompatTextView liveText,
      @NonNull ProgressBar loadingProgress, @NonNull SeekBar mediacontrollerProgress,
      @NonNull ImageButton pauseButton, @NonNull ImageButton pipToggle, @NonNull ImageButton share,
      @NonNull AppCompatTextView timeCurrent, @NonNull AppCompatTextView timeEnd) {
    this.rootView = rootView;
    this.buttons = buttons;
    this.captions = captions;
    this.durationLayout = durationLayout;
    this.fullscreen = fullscreen;
    this.liveText = liveText;
    this.loadingProgress = loadingProgress;
    this.mediacontrollerProgress = mediacontrollerProgress;
    this.pauseButton = pauseButton;
    this.pipToggle = pipToggle;
    this.share = share;
    this.timeCurrent = timeCurrent;
    this.timeEnd = timeEnd;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MediaControllerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the root take layout parameters from parent
    // while still returning the layout's own root, which is what bind needs.
    View root = inflater.inflate(R.layout.media_controller, parent, false);
    // With attachToParent true, parent must not be null, or this addView call throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MediaControllerBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that it still holds the failing lookup's ID after a
    // break.
    int id;
    missingId: {
      // Each ID is stored before its lookup, so a break reports exactly this one. When several
      // views are absent, the earliest in this order is the one named.
      id = R.id.buttons;
      // findChildViewById searches below rootView, not rootView itself.
      LinearLayout buttons = ViewBindings.findChildViewById(rootView, id);
      if (buttons == null) {
        break missingId;
      }

      id = R.id.captions;
      ImageButton captions = ViewBindings.findChildViewById(rootView, id);
      if (captions == null) {
        break missingId;
      }

      id = R.id.durationLayout;
      ConstraintLayout durationLayout = ViewBindings.findChildViewById(rootView, id);
      if (durationLayout == null) {
        break missingId;
      }

      id = R.id.fullscreen;
      ImageButton fullscreen = ViewBindings.findChildViewById(rootView, id);
      if (fullscreen == null) {
        break missingId;
      }

      id = R.id.live_text;
      AppCompatTextView liveText = ViewBindings.findChildViewById(rootView, id);
      if (liveText == null) {
        break missingId;
      }

      id = R.id.loading_progress;
      ProgressBar loadingProgress = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgress == null) {
        break missingId;
      }

      id = R.id.mediacontroller_progress;
      SeekBar mediacontrollerProgress = ViewBindings.findChildViewById(rootView, id);
      if (mediacontrollerProgress == null) {
        break missingId;
      }

      id = R.id.pause_button;
      ImageButton pauseButton = ViewBindings.findChildViewById(rootView, id);
      if (pauseButton == null) {
        break missingId;
      }

      id = R.id.pip_toggle;
      ImageButton pipToggle = ViewBindings.findChildViewById(rootView, id);
      if (pipToggle == null) {
        break missingId;
      }

      id = R.id.share;
      ImageButton share = ViewBindings.findChildViewById(rootView, id);
      if (share == null) {
        break missingId;
      }

      id = R.id.time_current;
      AppCompatTextView timeCurrent = ViewBindings.findChildViewById(rootView, id);
      if (timeCurrent == null) {
        break missingId;
      }

      id = R.id.time_end;
      AppCompatTextView timeEnd = ViewBindings.findChildViewById(rootView, id);
      if (timeEnd == null) {
        break missingId;
      }

      // Reached only when all twelve lookups succeeded. The cast throws ClassCastException if the
      // root is not a ConstraintLayout.
      return new MediaControllerBinding((ConstraintLayout) rootView, buttons, captions,
          durationLayout, fullscreen, liveText, loadingProgress, mediacontrollerProgress,
          pauseButton, pipToggle, share, timeCurrent, timeEnd);
    }
    // getResourceName turns the numeric ID into a full name of the form package:id/time_end, so
    // the message shows which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view makes bind itself fail with a NullPointerException, instead of leaving a null
    // field to fail on first use.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
