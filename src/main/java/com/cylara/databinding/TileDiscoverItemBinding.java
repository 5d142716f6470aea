/*
 * Holds typed references to the views of the tile_discover_item layout. inflate builds the layout
 * and passes its root to bind, which resolves each child in turn. bind aborts with an exception on
 * the first absent view and otherwise constructs an immutable instance. Every view is required, so
 * all fields are non-null once an instance exists.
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

public final class TileDiscoverItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView discoverChannelHeadlineTextView;

  @NonNull
  public final AppCompatTextView discoverChannelNameTextView;

  @NonNull
  public final View discoverDivider;

  @NonNull
  public final NBCImageView itemviewIcon;

  private TileDiscoverItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView discoverChannelHeadlineTextView,
      @NonNull AppCompatTextView discoverChannelNameTextView, @NonNull View discoverDivider,
      @NonNull NBCImageView itemviewIcon) {
    this.rootView = rootView;
    this.discoverChannelHeadlineTextView = discoverChannelHeadlineTextView;
    this.discoverChannelNameTextView = discoverChannelNameTextView;
    this.discoverDivider = discoverDivider;
    this.itemviewIcon = itemviewIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TileDiscoverItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so bind receives the layout's own root. Attaching happens afterwards
    // through addView, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.tile_discover_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TileDiscoverItemBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup is required: the first null stores its ID and breaks out. If the divider and
    // the icon are both absent, only discover_divider is reported.
    missingId: {
      AppCompatTextView discoverChannelHeadlineTextView = ViewBindings.findChildViewById(rootView, R.id.discover_channel_headline_text_view);
      if (discoverChannelHeadlineTextView == null) {
        id = R.id.discover_channel_headline_text_view;
        break missingId;
      }
      AppCompatTextView discoverChannelNameTextView = ViewBindings.findChildViewById(rootView, R.id.discover_channel_name_text_view);
      if (discoverChannelNameTextView == null) {
        id = R.id.discover_channel_name_text_view;
        break missingId;
      }
      View discoverDivider = ViewBindings.findChildViewById(rootView, R.id.discover_divider);
      if (discoverDivider == null) {
        id = R.id.discover_divider;
        break missingId;
      }
      NBCImageView itemviewIcon = ViewBindings.findChildViewById(rootView, R.id.itemview_icon);
      if (itemviewIcon == null) {
        id = R.id.itemview_icon;
        break missingId;
      }
      // Throws ClassCastException when the root is not a ConstraintLayout.
      return new TileDiscoverItemBinding((ConstraintLayout) rootView, discoverChannelHeadlineTextView,
          discoverChannelNameTextView, discoverDivider, itemviewIcon);
    }
    // Converts the integer ID into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
