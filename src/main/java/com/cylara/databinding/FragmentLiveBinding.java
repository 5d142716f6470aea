/*
 * Maps the fragment_live layout, which has a FrameLayout root, onto sixteen typed fields: three
 * ConstraintLayout groups, several image views, a progress bar, a MediaRouteButton and text views.
 * inflate() builds the tree and passes its root to bind(). bind() resolves every view in one fixed
 * order and either returns a complete binding or throws, so no field is ever null afterwards. The
 * header include is held as a FragmentHeaderBinding, so its text view is reached one level down.
 */
package com.cylara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cylara.R;
import com.cylara.image.NBCImageView;

public final class FragmentLiveBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final NBCImageView backgroundImage;

  @NonNull
  public final NBCImageView brandingLogo;

  @NonNull
  public final MediaRouteButton chromecastButton;

  @NonNull
  public final FrameLayout control;

  /**
   * Nested binding built from the view found at header_layout; the header text is reached as
   * headerLayout.itemviewText.
   */
  @NonNull
  public final FragmentHeaderBinding headerLayout;

  @NonNull
  public final ConstraintLayout idleLayout;

  /**
   * Typed only as View, so widget-specific methods need a cast.
   */
  @NonNull
  public final View line;

  @NonNull
  public final ImageView liveAudioPlayButton;

  @NonNull
  public final ProgressBar loadingProgress;

  /**
   * Uses the same offline_layout id as FragmentFrontBinding, but here the view must be a
   * ConstraintLayout. Each lookup is scoped to its own root view, so the shared ids do not clash.
   */
  @NonNull
  public final ConstraintLayout offlineLayout;

  @NonNull
  public final ImageView playStop;

  @NonNull
  public final ConstraintLayout playingLayout;

  @NonNull
  public final NBCImageView poweredByLogo;

  @NonNull
  public final AppCompatTextView title;

  @NonNull
  public final AppCompatTextView upNextTextView;

  @NonNull
  public final AppCompatTextView upNextTitle;

  private FragmentLiveBinding(@NonNull FrameLayout rootView,
      @NonNull NBCImageView backgroundImage, @NonNull NBCImageView brandingLogo,
      @NonNull MediaRouteButton chromecastButton, @NonNull FrameLayout control,
      @NonNull FragmentHeaderBinding headerLayout, @NonNull ConstraintLayout idleLayout,
      @NonNull View line, @NonNull ImageView liveAudioPlayButton,
      @NonNull ProgressBar loadingProgress, @NonNull ConstraintLayout offlineLayout,
      @NonNull ImageView playStop, @NonNull ConstraintLayout playingLayout,
      @NonNull NBCImageView poweredByLogo, @NonNull AppCompatTextView title,
      @NonNull AppCompatTextView upNextTextView, @NonNull AppCompatTextView upNextTitle) {
    this.rootView = rootView;
    this.backgroundImage = backgroundImage;
    this.brandingLogo = brandingLogo;
    this.chromecastButton = chromecastButton;
    this.control = control;
    this.headerLayout = headerLayout;
    this.idleLayout = idleLayout;
    this.line = line;
    this.liveAudioPlayButton = liveAudioPlayButton;
    this.loadingProgress = loadingProgress;
    this.offlineLayout = offlineLayout;
    this.playStop = playStop;
    this.playingLayout = playingLayout;
    this.poweredByLogo = poweredByLogo;
    this.title = title;
    this.upNextTextView = upNextTextView;
    this.upNextTitle = upNextTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false leaves attaching to the branch below. When the parent is non-null, it still
    // supplies the layout parameters.
    View root = inflater.inflate(R.layout.fragment_live, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLiveBinding bind(@NonNull View rootView) {
    // id is rewritten before each lookup, so an early exit leaves the failing id here. Checking
    // stops at the first missing view even if later ones are also absent.
    int id;
    missingId: {
      id = R.id.backgroundImage;
      NBCImageView backgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImage == null) {
        break missingId;
      }

      id = R.id.brandingLogo;
      NBCImageView brandingLogo = ViewBindings.findChildViewById(rootView, id);
      if (brandingLogo == null) {
        break missingId;
      }

      id = R.id.chromecast_button;
      // The generic lookup takes its type from the assignment. If the view at chromecast_button is
      // not a MediaRouteButton, a ClassCastException is thrown here rather than the missing-view
      // message.
      MediaRouteButton chromecastButton = ViewBindings.findChildViewById(rootView, id);
      if (chromecastButton == null) {
        break missingId;
      }

      id = R.id.control;
      FrameLayout control = ViewBindings.findChildViewById(rootView, id);
      if (control == null) {
        break missingId;
      }

      id = R.id.header_layout;
      View headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }
      // Any failure inside the header's own bind propagates unchanged, before idle_layout and the
      // views after it are looked up.
      FragmentHeaderBinding binding_headerLayout = FragmentHeaderBinding.bind(headerLayout);

      id = R.id.idle_layout;
      ConstraintLayout idleLayout = ViewBindings.findChildViewById(rootView, id);
      if (idleLayout == null) {
        break missingId;
      }

      id = R.id.line;
      View line = ViewBindings.findChildViewById(rootView, id);
      if (line == null) {
        break missingId;
      }

      id = R.id.live_audio_play_button;
      ImageView liveAudioPlayButton = ViewBindings.findChildViewById(rootView, id);
      if (liveAudioPlayButton == null) {
        break missingId;
      }

      id = R.id.loading_progress;
      ProgressBar loadingProgress = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgress == null) {
        break missingId;
      }

      id = R.id.offline_layout;
      ConstraintLayout offlineLayout = ViewBindings.findChildViewById(rootView, id);
      if (offlineLayout == null) {
        break missingId;
      }

      id = R.id.play_stop;
      ImageView playStop = ViewBindings.findChildViewById(rootView, id);
      if (playStop == null) {
        break missingId;
      }

      id = R.id.playing_layout;
      ConstraintLayout playingLayout = ViewBindings.findChildViewById(rootView, id);
      if (playingLayout == null) {
        break missingId;
      }

      id = R.id.powered_by_logo;
      NBCImageView poweredByLogo = ViewBindings.findChildViewById(rootView, id);
      if (poweredByLogo == null) {
        break missingId;
      }

      id = R.id.title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.up_next_text_view;
      AppCompatTextView upNextTextView = ViewBindings.findChildViewById(rootView, id);
      if (upNextTextView == null) {
        break missingId;
      }

      id = R.id.up_next_title;
      AppCompatTextView upNextTitle = ViewBindings.findChildViewById(rootView, id);
      if (upNextTitle == null) {
        break missingId;
      }

      // The cast requires the layout root to be a FrameLayout, which matches the return type of
      // getRoot().
      return new FragmentLiveBinding((FrameLayout) rootView, backgroundImage, brandingLogo,
          chromecastButton, control, binding_headerLayout, idleLayout, line, liveAudioPlayButton,
          loadingProgress, offlineLayout, playStop, playingLayout, poweredByLogo, title,
          upNextTextView, upNextTitle);
    }
    // Worked case: a layout that lacks up_next_title passes fifteen checks, breaks with id set to
    // R.id.up_next_title, and produces a message ending in id/up_next_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
