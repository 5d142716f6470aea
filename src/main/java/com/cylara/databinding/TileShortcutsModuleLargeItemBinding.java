/*
 * Binds the large shortcut item layout, whose ConstraintLayout root holds an AspectRatioImageView
 * icon and an AppCompatTextView title. It can be used in two ways. inflate creates the layout and
 * then calls bind, while bind alone works on a view that already exists. Both paths end in the
 * same lookups, so a returned binding always has both fields set.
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

public final class TileShortcutsModuleLargeItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AspectRatioImageView itemviewIcon;

  @NonNull
  public final AppCompatTextView shortcutTitle;

  private TileShortcutsModuleLargeItemBinding(@NonNull ConstraintLayout rootView,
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
  public static TileShortcutsModuleLargeItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build the root's layout params
    // from parent while leaving the attach step to the flag below. Setting attachToParent to true
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.tile_shortcuts_module_large_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs on the root whether or not it was added, so both paths check the children the same
    // way.
    return bind(root);
  }

  @NonNull
  public static TileShortcutsModuleLargeItemBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the exception.
    int id;
    // The icon is looked up before the title, so when both are missing the message names
    // itemview_icon.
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

      return new TileShortcutsModuleLargeItemBinding((ConstraintLayout) rootView, itemviewIcon,
          shortcutTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
