/*
 * Binds the main screen layout: a ConstraintLayout root with a main_container FrameLayout, a
 * bottom navigation view, a pip_container ConstraintLayout and two ViewStub placeholders. bind
 * checks each stub and view by id in turn and throws on the first one that is absent. mainView is
 * not looked up; it is taken as the root itself.
 */
package com.cylara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cylara.R;
import com.cylara.views.NBCBottomNavigationView;

public final class BentoMainBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  /**
   * Holds the ViewStub as found at bind time. Once a ViewStub is inflated it removes itself from
   * the hierarchy, and this reference then no longer points into the tree.
   */
  public final ViewStub castMiniController;

  public final FrameLayout mainContainer;

  /**
   * This is the same object as rootView and getRoot(). bind sets it from the root rather than
   * finding it by id.
   */
  public final ConstraintLayout mainView;

  public final NBCBottomNavigationView navigation;

  public final ConstraintLayout pipContainer;

  public final ViewStub playlistVideoOverlayStub;

  private BentoMainBinding(ConstraintLayout rootView,
      ViewStub castMiniController, FrameLayout mainContainer,
      ConstraintLayout mainView, NBCBottomNavigationView navigation,
      ConstraintLayout pipContainer, ViewStub playlistVideoOverlayStub) {
    this.rootView = rootView;
    this.castMiniController = castMiniController;
    this.mainContainer = mainContainer;
    this.mainView = mainView;
    this.navigation = navigation;
    this.pipContainer = pipContainer;
    this.playlistVideoOverlayStub = playlistVideoOverlayStub;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static BentoMainBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static BentoMainBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.bento_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static BentoMainBinding bind(View rootView) {
    // id holds the view looked up last, so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.cast_mini_controller;
      // A stub that has already been inflated has left the hierarchy, so bind on such a tree fails
      // here unless another view now carries this id.
      ViewStub castMiniController = ViewBindings.findChildViewById(rootView, id);
      if (castMiniController == null) {
        break missingId;
      }

      id = R.id.main_container;
      FrameLayout mainContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainContainer == null) {
        break missingId;
      }

      // findChildViewById does not match rootView itself, so the root is taken directly instead of
      // searched for. The cast here throws ClassCastException before the remaining lookups run.
      ConstraintLayout mainView = (ConstraintLayout) rootView;

      id = R.id.navigation;
      NBCBottomNavigationView navigation = ViewBindings.findChildViewById(rootView, id);
      if (navigation == null) {
        break missingId;
      }

      id = R.id.pip_container;
      ConstraintLayout pipContainer = ViewBindings.findChildViewById(rootView, id);
      if (pipContainer == null) {
        break missingId;
      }

      id = R.id.playlist_video_overlay_stub;
      ViewStub playlistVideoOverlayStub = ViewBindings.findChildViewById(rootView, id);
      if (playlistVideoOverlayStub == null) {
        break missingId;
      }

      return new BentoMainBinding((ConstraintLayout) rootView, castMiniController, mainContainer,
          mainView, navigation, pipContainer, playlistVideoOverlayStub);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
