/*
 * Binds an already inflated LinearLayout section to its more button and its subitem RecyclerView.
 * bind checks that both children exist by id, and exposes the root twice: as getRoot and as the
 * section field. There is no inflate method, so callers supply the view.
 */
package com.cylara.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cylara.R;

public final class TileSectionModuleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView moreButtonTextView;

  /**
   * Same object as rootView. bind casts the root itself instead of searching for a child, so this
   * field needs no id.
   */
  @NonNull
  public final LinearLayout section;

  @NonNull
  public final RecyclerView subitemsRecyclerView;

  private TileSectionModuleBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatTextView moreButtonTextView, @NonNull LinearLayout section,
      @NonNull RecyclerView subitemsRecyclerView) {
    this.rootView = rootView;
    this.moreButtonTextView = moreButtonTextView;
    this.section = section;
    this.subitemsRecyclerView = subitemsRecyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TileSectionModuleBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.more_button_text_view;
      AppCompatTextView moreButtonTextView = ViewBindings.findChildViewById(rootView, id);
      if (moreButtonTextView == null) {
        break missingId;
      }

      // No lookup runs and id is not changed here, so a later failure still reports
      // subitems_recycler_view. A root that is not a LinearLayout throws ClassCastException at
      // this cast.
      LinearLayout section = (LinearLayout) rootView;

      id = R.id.subitems_recycler_view;
      RecyclerView subitemsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (subitemsRecyclerView == null) {
        break missingId;
      }

      return new TileSectionModuleBinding((LinearLayout) rootView, moreButtonTextView, section,
          subitemsRecyclerView);
    }
    // Reached only when one of the two lookups found nothing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
