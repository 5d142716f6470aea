/*
 * Binds a ConstraintLayout root holding an included header, an included section layout and an
 * AspectRatioImageView for the tease image. The static bind method finds these in order: header,
 * then section_layout, then tease_image_view. It builds the nested bindings for the two included
 * layouts as it goes and passes everything to the private constructor. An instance therefore
 * exists only once every child has been found.
 */
package com.cylara.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cylara.R;
import com.cylara.views.AspectRatioImageView;

public final class TileSectionModuleImageHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SectionHeaderBinding header;

  @NonNull
  public final TileSectionModuleBinding sectionLayout;

  @NonNull
  public final AspectRatioImageView teaseImageView;

  private TileSectionModuleImageHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull SectionHeaderBinding header, @NonNull TileSectionModuleBinding sectionLayout,
      @NonNull AspectRatioImageView teaseImageView) {
    this.rootView = rootView;
    this.header = header;
    this.sectionLayout = sectionLayout;
    this.teaseImageView = teaseImageView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TileSectionModuleImageHeaderBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the exception.
    int id;
    // The first null lookup jumps past the return with id pointing at that view. If header and
    // section_layout both exist but tease_image_view does not, the exception names
    // tease_image_view.
    missingId: {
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

      id = R.id.tease_image_view;
      // The generic lookup takes its type from this assignment, so a view with this id that is not
      // an AspectRatioImageView fails with ClassCastException rather than as missing.
      AspectRatioImageView teaseImageView = ViewBindings.findChildViewById(rootView, id);
      if (teaseImageView == null) {
        break missingId;
      }

      return new TileSectionModuleImageHeaderBinding((ConstraintLayout) rootView, binding_header,
          binding_sectionLayout, teaseImageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
