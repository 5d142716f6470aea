/*
 * Binds a text-only shortcut item whose FrameLayout root contains a single AppCompatTextView
 * title. inflate creates the view from its layout, optionally adds it to parent, and passes it to
 * bind. bind finds the title and then casts the root, so the root must be a FrameLayout.
 */
package com.cylara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cylara.R;

public final class TileShortcutsModuleTextOnlyItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatTextView shortcutTitle;

  private TileShortcutsModuleTextOnlyItemBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatTextView shortcutTitle) {
    this.rootView = rootView;
    this.shortcutTitle = shortcutTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TileShortcutsModuleTextOnlyItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent for layout params only; attaching waits for the flag check, and
    // that requires a non-null parent when true.
    View root = inflater.inflate(R.layout.tile_shortcuts_module_text_only_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TileShortcutsModuleTextOnlyItemBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the exception.
    int id;
    // With only one child, a failure here always names shortcut_title.
    missingId: {
      id = R.id.shortcut_title;
      AppCompatTextView shortcutTitle = ViewBindings.findChildViewById(rootView, id);
      if (shortcutTitle == null) {
        break missingId;
      }

      // The FrameLayout cast comes after the title lookup, so a root of another type fails with
      // ClassCastException, not the missing-view message.
      return new TileShortcutsModuleTextOnlyItemBinding((FrameLayout) rootView, shortcutTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
