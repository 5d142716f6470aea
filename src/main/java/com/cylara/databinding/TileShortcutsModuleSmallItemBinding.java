/*
 * Binds the small shortcut item layout: a ConstraintLayout root with an AspectRatioImageView icon
 * and an AppCompatTextView title. inflate creates the view from tile_shortcuts_module_small_item
 * and adds it to parent only on request, then hands it to bind. bind resolves the two children in
 * order and builds the instance only when both are present.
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
import com.cylara.views.AspectRatioImageView;

public final class TileShortcutsModuleSmallItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AspectRatioImageView itemviewIcon;

  @NonNull
  public final AppCompatTextView shortcutTitle;

  private TileShortcutsModuleSmallItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull AspectRatioImageView itemviewIcon, @NonNull AppCompatTextView shortcutTitle) {
    this.rootView = rootView;
    this.itemviewIcon = itemviewIcon;
    this.shortcutTitle = shortcutTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TileShortcutsModuleSmallItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given to the inflater only so it can compute layout params; attaching is done
    // separately at addView. Because of this, a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.tile_shortcuts_module_small_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The same bind call serves both the attached and the detached root.
    return bind(root);
  }

  @NonNull
  public static TileShortcutsModuleSmallItemBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the exception.
    int id;
    // A missing icon stops the search before the title is checked; a missing title alone leaves id
    // on shortcut_title for the message.
    missingId: {
      id = R.id.itemview_icon;
      AspectRatioImageView itemviewIcon = ViewBindings.findChildViewById(rootView, id);
      if (itemviewIcon == null) {
        break missingId;
      }

      id = R.id.shortcut_title;
      AppCompatTextView shortcutTitle = ViewBindings.findChildViewById(rootView, id);
      if (shortcutTitle == null) {
        break missingId;
      }

      return new TileShortcutsModuleSmallItemBinding((ConstraintLayout) rootView, itemviewIcon,
          shortcutTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
