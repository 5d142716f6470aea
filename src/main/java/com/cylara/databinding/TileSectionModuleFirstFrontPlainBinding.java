/*
 * Wraps a ConstraintLayout root that holds a background view, an included header layout and an
 * included section layout, and gives a typed field for each. The static bind method looks up the
 * three children in a fixed order and wraps the two included ones in their own bindings. Only
 * after all three are found does it call the private constructor, so every field of a returned
 * object is set.
 */
package com.cylara.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cylara.R;

public final class TileSectionModuleFirstFrontPlainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View backgroundView;

  @NonNull
  public final SectionHeaderBinding header;

  @NonNull
  public final TileSectionModuleBinding sectionLayout;

  private TileSectionModuleFirstFrontPlainBinding(@NonNull ConstraintLayout rootView,
      @NonNull View backgroundView, @NonNull SectionHeaderBinding header,
      @NonNull TileSectionModuleBinding sectionLayout) {
    this.rootView = rootView;
    this.backgroundView = backgroundView;
    this.header = header;
    this.sectionLayout = sectionLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TileSectionModuleFirstFrontPlainBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the exception.
    int id;
    // Each lookup leaves this block at its first null with id still on the view that was missing.
    // For example, if background_view and header are found but section_layout is absent, the
    // message names section_layout.
    missingId: {
      id = R.id.background_view;
      View backgroundView = ViewBindings.findChildViewById(rootView, id);
      if (backgroundView == null) {
        break missingId;
      }

      id = R.id.header;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      SectionHeaderBinding binding_header = SectionHeaderBinding.bind(header);

      id = R.id.section_layout;
      View sectionLayout = ViewBindings.findChildViewById(rootView, id);
      if (sectionLayout == null) {
        break missingId;
      }
      TileSectionModuleBinding binding_sectionLayout = TileSectionModuleBinding.bind(sectionLayout);

      // The cast runs only after every child is found, so a root that is not a ConstraintLayout
      // fails here with a ClassCastException, not with the missing-view message.
      return new TileSectionModuleFirstFrontPlainBinding((ConstraintLayout) rootView, backgroundView,
          binding_header, binding_sectionLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
