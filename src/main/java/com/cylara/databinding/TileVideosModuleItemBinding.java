/*
 * Exposes a ConstraintLayout item with five typed children: an EyebrowView, a plain View named
 * gradientSpace, two AppCompatTextViews and an NBCImageView. inflate creates the view from
 * R.layout.tile_videos_module_item and always passes it through bind. bind checks the children in
 * a fixed order (eyebrow_view, gradient_space, item_published, itemview_icon, video_title). It
 * returns the binding only when all are present and otherwise throws a NullPointerException naming
 * the first missing ID.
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
import com.cylara.image.NBCImageView;
import com.cylara.views.EyebrowView;

public final class TileVideosModuleItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EyebrowView eyebrowView;

  /**
   * Typed as plain View, so any view class under gradient_space satisfies the lookup.
   */
  @NonNull
  public final View gradientSpace;

  @NonNull
  public final AppCompatTextView itemPublished;

  @NonNull
  public final NBCImageView itemviewIcon;

  @NonNull
  public final AppCompatTextView videoTitle;

  private TileVideosModuleItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull EyebrowView eyebrowView, @NonNull View gradientSpace,
      @NonNull AppCompatTextView itemPublished, @NonNull NBCImageView itemviewIcon,
      @NonNull AppCompatTextView videoTitle) {
    this.rootView = rootView;
    this.eyebrowView = eyebrowView;
    this.gradientSpace = gradientSpace;
    this.itemPublished = itemPublished;
    this.itemviewIcon = itemviewIcon;
    this.videoTitle = videoTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TileVideosModuleItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated detached and then added by hand, so it is never attached twice. When
    // attachToParent is true, parent must not be null.
    View root = inflater.inflate(R.layout.tile_videos_module_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TileVideosModuleItemBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found.
    int id;
    // Lookups run in declaration order and stop at the first null. For example, if item_published
    // and video_title are both missing, id holds R.id.item_published when the block exits, and
    // only that name appears in the message.
    missingId: {
      id = R.id.eyebrow_view;
      EyebrowView eyebrowView = ViewBindings.findChildViewById(rootView, id);
      if (eyebrowView == null) {
        break missingId;
      }

      id = R.id.gradient_space;
      View gradientSpace = ViewBindings.findChildViewById(rootView, id);
      if (gradientSpace == null) {
        break missingId;
      }

      id = R.id.item_published;
      AppCompatTextView itemPublished = ViewBindings.findChildViewById(rootView, id);
      if (itemPublished == null) {
        break missingId;
      }

      id = R.id.itemview_icon;
      // Assigning the generic result to NBCImageView casts it, so a different view class under
      // itemview_icon throws ClassCastException instead of reaching the missing-ID path.
      NBCImageView itemviewIcon = ViewBindings.findChildViewById(rootView, id);
      if (itemviewIcon == null) {
        break missingId;
      }

      id = R.id.video_title;
      AppCompatTextView videoTitle = ViewBindings.findChildViewById(rootView, id);
      if (videoTitle == null) {
        break missingId;
      }

      // All five children are known to be non-null at this point, which upholds the NonNull
      // annotations on the fields; the root itself must be a ConstraintLayout for the cast.
      return new TileVideosModuleItemBinding((ConstraintLayout) rootView, eyebrowView, gradientSpace,
          itemPublished, itemviewIcon, videoTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
