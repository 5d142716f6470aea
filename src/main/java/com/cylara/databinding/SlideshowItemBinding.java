package com.cylara.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cylara.R;
import com.cylara.image.NBCImageView;

public final class SlideshowItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A layout guide rather than a visible view, but still required: bind fails if
   * central_horizontal_guideline is absent.
   */
  @NonNull
  public final Guideline centralHorizontalGuideline;

  @NonNull
  public final ImageView expandButton;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final AppCompatTextView slideshowAuthorCopyright;

  @NonNull
  public final LinearLayoutCompat slideshowHeader;

  @NonNull
  public final AppCompatTextView slideshowImageCaption;

  @NonNull
  public final NBCImageView slideshowImageView;

  /**
   * Refers to the same object as rootView, so state set through one is seen through the other.
   */
  @NonNull
  public final ConstraintLayout slideshowItem;

  @NonNull
  public final AppCompatTextView slideshowTitle;

  private SlideshowItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline centralHorizontalGuideline, @NonNull ImageView expandButton,
      @NonNull ScrollView scrollView, @NonNull AppCompatTextView slideshowAuthorCopyright,
      @NonNull LinearLayoutCompat slideshowHeader, @NonNull AppCompatTextView slideshowImageCaption,
      @NonNull NBCImageView slideshowImageView, @NonNull ConstraintLayout slideshowItem,
      @NonNull AppCompatTextView slideshowTitle) {
    this.rootView = rootView;
    this.centralHorizontalGuideline = centralHorizontalGuideline;
    this.expandButton = expandButton;
    this.scrollView = scrollView;
    this.slideshowAuthorCopyright = slideshowAuthorCopyright;
    this.slideshowHeader = slideshowHeader;
    this.slideshowImageCaption = slideshowImageCaption;
    this.slideshowImageView = slideshowImageView;
    this.slideshowItem = slideshowItem;
    this.slideshowTitle = slideshowTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SlideshowItemBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    // Checks run in field order, so for a tree missing both scroll_view and slideshow_title the
    // exception names scroll_view, the one tested first.
    missingId: {
      id = R.id.central_horizontal_guideline;
      Guideline centralHorizontalGuideline = ViewBindings.findChildViewById(rootView, id);
      if (centralHorizontalGuideline == null) {
        break missingId;
      }

      id = R.id.expand_button;
      ImageView expandButton = ViewBindings.findChildViewById(rootView, id);
      if (expandButton == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.slideshow_author_copyright;
      // findChildViewById searches the root's descendants, not only its direct children, so a view
      // nested inside another container is still found.
      AppCompatTextView slideshowAuthorCopyright = ViewBindings.findChildViewById(rootView, id);
      if (slideshowAuthorCopyright == null) {
        break missingId;
      }

      id = R.id.slideshow_header;
      LinearLayoutCompat slideshowHeader = ViewBindings.findChildViewById(rootView, id);
      if (slideshowHeader == null) {
        break missingId;
      }

      id = R.id.slideshow_image_caption;
      AppCompatTextView slideshowImageCaption = ViewBindings.findChildViewById(rootView, id);
      if (slideshowImageCaption == null) {
        break missingId;
      }

      id = R.id.slideshow_image_view;
      NBCImageView slideshowImageView = ViewBindings.findChildViewById(rootView, id);
      if (slideshowImageView == null) {
        break missingId;
      }

      // No lookup is made for slideshowItem: the root is cast directly, so a root that is not a
      // ConstraintLayout throws ClassCastException here, before slideshow_title is checked.
      ConstraintLayout slideshowItem = (ConstraintLayout) rootView;

      id = R.id.slideshow_title;
      AppCompatTextView slideshowTitle = ViewBindings.findChildViewById(rootView, id);
      if (slideshowTitle == null) {
        break missingId;
      }

      return new SlideshowItemBinding((ConstraintLayout) rootView, centralHorizontalGuideline,
          expandButton, scrollView, slideshowAuthorCopyright, slideshowHeader,
          slideshowImageCaption, slideshowImageView, slideshowItem, slideshowTitle);
    }
    // Reached only through a break, so id is the last ID assigned, the one whose lookup returned
    // null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
