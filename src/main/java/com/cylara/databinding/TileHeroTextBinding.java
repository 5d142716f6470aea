/*
 * Wraps a LinearLayout-rooted text tile in which the headline and label must exist but the summary
 * view may be absent. bind checks the first two in order and throws naming the first missing one.
 * The summary is accepted as null, so callers must null-check itemviewSummary before using it.
 */
package com.cylara.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cylara.R;

public final class TileHeroTextBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView heroHeadlineTextView;

  @NonNull
  public final AppCompatTextView itemLabel;

  /**
   * Null when the bound layout has no itemview_summary child, because bind never rejects its
   * absence.
   */
  @Nullable
  public final AppCompatTextView itemviewSummary;

  private TileHeroTextBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatTextView heroHeadlineTextView, @NonNull AppCompatTextView itemLabel,
      @Nullable AppCompatTextView itemviewSummary) {
    this.rootView = rootView;
    this.heroHeadlineTextView = heroHeadlineTextView;
    this.itemLabel = itemLabel;
    this.itemviewSummary = itemviewSummary;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TileHeroTextBinding bind(@NonNull View rootView) {
    // A missing required view breaks out to the error below with its id.
    int id;
    missingId: {
      id = R.id.hero_headline_text_view;
      AppCompatTextView heroHeadlineTextView = ViewBindings.findChildViewById(rootView, id);
      if (heroHeadlineTextView == null) {
        break missingId;
      }

      id = R.id.item_label;
      AppCompatTextView itemLabel = ViewBindings.findChildViewById(rootView, id);
      if (itemLabel == null) {
        break missingId;
      }

      // No null check here: a missing summary reaches the constructor as null instead of breaking
      // out to the error.
      id = R.id.itemview_summary;
      AppCompatTextView itemviewSummary = ViewBindings.findChildViewById(rootView, id);

      // The root must be a LinearLayout, or the cast throws ClassCastException.
      return new TileHeroTextBinding((LinearLayout) rootView, heroHeadlineTextView, itemLabel,
          itemviewSummary);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
