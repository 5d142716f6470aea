/*
 * Binds a ConstraintLayout that combines a decorated section header with a section layout. bind
 * finds each of the two children by id and delegates each one to its own binding's bind, so the
 * nested layouts' required views are checked in turn. The header is resolved and bound before the
 * section layout is searched.
 */
package com.cylara.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cylara.R;

public final class TileSectionModuleDecoratedHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SectionHeaderDecoratedBinding header;

  @NonNull
  public final TileSectionModuleBinding sectionLayout;

  private TileSectionModuleDecoratedHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull SectionHeaderDecoratedBinding header,
      @NonNull TileSectionModuleBinding sectionLayout) {
    this.rootView = rootView;
    this.header = header;
    this.sectionLayout = sectionLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TileSectionModuleDecoratedHeaderBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.header;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      // Binding the header here means that if a view inside it is missing,
      // SectionHeaderDecoratedBinding.bind throws before section_layout is even looked up.
      SectionHeaderDecoratedBinding binding_header = SectionHeaderDecoratedBinding.bind(header);

      id = R.id.section_layout;
      View sectionLayout = ViewBindings.findChildViewById(rootView, id);
      if (sectionLayout == null) {
        break missingId;
      }
      // TileSectionModuleBinding.bind casts this child to LinearLayout and needs its button and
      // RecyclerView, so section_layout must be a LinearLayout containing both.
      TileSectionModuleBinding binding_sectionLayout = TileSectionModuleBinding.bind(sectionLayout);

      return new TileSectionModuleDecoratedHeaderBinding((ConstraintLayout) rootView,
          binding_header, binding_sectionLayout);
    }
    // Reached only when header or section_layout is absent, and names whichever of the two failed
    // first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
