/*
 * Holds direct references to the views of an already inflated layout whose root is a
 * ConstraintLayout, so a screen can reach its back button, two accessibility overlays, eight brand
 * circles and eight brand images, three check rows, a subtitle and a call-to-action button without
 * repeated id searches. The static bind method is the only source of instances: it looks each id
 * up under the given root in a fixed order, stops at the first one not found and throws a
 * NullPointerException naming it. When every lookup succeeds, the private constructor stores the
 * views in final fields, and getRoot returns the root.
 */
package com.cylara.identity.android.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.cylara.identity.android.R;
import com.cylara.identity.android.view.AccessibilityOverlay;

/**
 * All fields are final and set once, so a binding stays tied to the single hierarchy it was built
 * from.
 */
public final class FragmentWhatsIncludedBinding implements ViewBinding {
  /**
   * Kept private and typed as ConstraintLayout; bind casts the supplied root to this type, so the
   * layout root must be a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView backButton;

  /**
   * A separate view from brandsAccessibilityGroup; bind requires both.
   */
  @NonNull
  public final AccessibilityOverlay benefitsAccessibilityGroup;

  /**
   * The eight brandCircle fields are typed as plain View, so anything beyond View methods needs a
   * cast; bind looks them up in order from 1 to 8.
   */
  @NonNull
  public final View brandCircle1;

  @NonNull
  public final View brandCircle2;

  @NonNull
  public final View brandCircle3;

  @NonNull
  public final View brandCircle4;

  @NonNull
  public final View brandCircle5;

  @NonNull
  public final View brandCircle6;

  @NonNull
  public final View brandCircle7;

  @NonNull
  public final View brandCircle8;

  @NonNull
  public final AppCompatImageView brandImage1;

  @NonNull
  public final AppCompatImageView brandImage2;

  @NonNull
  public final AppCompatImageView brandImage3;

  @NonNull
  public final AppCompatImageView brandImage4;

  @NonNull
  public final AppCompatImageView brandImage5;

  @NonNull
  public final AppCompatImageView brandImage6;

  @NonNull
  public final AppCompatImageView brandImage7;

  @NonNull
  public final AppCompatImageView brandImage8;

  /**
   * brandName is an AppCompatImageView, so callers set an image on it, not text.
   */
  @NonNull
  public final AppCompatImageView brandName;

  @NonNull
  public final AccessibilityOverlay brandsAccessibilityGroup;

  @NonNull
  public final AppCompatImageView checkCircle1;

  @NonNull
  public final AppCompatImageView checkCircle2;

  @NonNull
  public final AppCompatImageView checkCircle3;

  @NonNull
  public final TextView checkText1;

  @NonNull
  public final TextView checkText2;

  @NonNull
  public final TextView checkText3;

  @NonNull
  public final TextView subtitle;

  /**
   * Looked up last in bind, so its absence is reported only when every other view was found.
   */
  @NonNull
  public final MaterialButton whatsIncludedCta;

  /**
   * Private so instances come only from bind, which has already checked every argument for null.
   * Many parameters share a type, so a swap in the call inside bind would still compile; the
   * argument order there must match this list exactly.
   */
  private FragmentWhatsIncludedBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView backButton, @NonNull AccessibilityOverlay benefitsAccessibilityGroup,
      @NonNull View brandCircle1, @NonNull View brandCircle2, @NonNull View brandCircle3,
      @NonNull View brandCircle4, @NonNull View brandCircle5, @NonNull View brandCircle6,
      @NonNull View brandCircle7, @NonNull View brandCircle8,
      @NonNull AppCompatImageView brandImage1, @NonNull AppCompatImageView brandImage2,
      @NonNull AppCompatImageView brandImage3, @NonNull AppCompatImageView brandImage4,
      @NonNull AppCompatImageView brandImage5, @NonNull AppCompatImageView brandImage6,
      @NonNull AppCompatImageView brandImage7, @NonNull AppCompatImageView brandImage8,
      @NonNull AppCompatImageView brandName, @NonNull AccessibilityOverlay brandsAccessibilityGroup,
      @NonNull AppCompatImageView checkCircle1, @NonNull AppCompatImageView checkCircle2,
      @NonNull AppCompatImageView checkCircle3, @NonNull TextView checkText1,
      @NonNull TextView checkText2, @NonNull TextView checkText3, @NonNull TextView subtitle,
      @NonNull MaterialButton whatsIncludedCta) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.benefitsAccessibilityGroup = benefitsAccessibilityGroup;
    this.brandCircle1 = brandCircle1;
    this.brandCircle2 = brandCircle2;
    this.brandCircle3 = brandCircle3;
    this.brandCircle4 = brandCircle4;
    this.brandCircle5 = brandCircle5;
    this.brandCircle6 = brandCircle6;
    this.brandCircle7 = brandCircle7;
    this.brandCircle8 = brandCircle8;
    this.brandImage1 = brandImage1;
    this.brandImage2 = brandImage2;
    this.brandImage3 = brandImage3;
    this.brandImage4 = brandImage4;
    this.brandImage5 = brandImage5;
    this.brandImage6 = brandImage6;
    this.brandImage7 = brandImage7;
    this.brandImage8 = brandImage8;
    this.brandName = brandName;
    this.brandsAccessibilityGroup = brandsAccessibilityGroup;
    this.checkCircle1 = checkCircle1;
    this.checkCircle2 = checkCircle2;
    this.checkCircle3 = checkCircle3;
    this.checkText1 = checkText1;
    this.checkText2 = checkText2;
    this.checkText3 = checkText3;
    this.subtitle = subtitle;
    this.whatsIncludedCta = whatsIncludedCta;
  }

  /**
   * Returns the same object that was passed to bind, already cast to ConstraintLayout.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Works on a hierarchy that is already inflated. For example, if brand_circle_3 is absent,
   * back_button, benefits_accessibility_group, brand_circle_1 and brand_circle_2 are found, id is
   * set to R.id.brand_circle_3, the null check breaks out, and no later view is searched, so only
   * the first missing id is ever reported.
   */
  @NonNull
  public static FragmentWhatsIncludedBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the error.
    int id;
    // Any failed lookup jumps with break to the error code after this block, while success leaves
    // by the return inside it. The label shares its name with the String below, which Java allows
    // because labels and variables are separate namespaces.
    missingId: {
      // ViewBindings.findChildViewById searches under rootView for the id; the result is cast to
      // the declared type, so a view of another class under this id throws ClassCastException.
      id = R.id.back_button;
      AppCompatImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.benefits_accessibility_group;
      AccessibilityOverlay benefitsAccessibilityGroup = ViewBindings.findChildViewById(rootView, id);
      if (benefitsAccessibilityGroup == null) {
        break missingId;
      }

      id = R.id.brand_circle_1;
      View brandCircle1 = ViewBindings.findChildViewById(rootView, id);
      if (brandCircle1 == null) {
        break missingId;
      }

      id = R.id.brand_circle_2;
      View brandCircle2 = ViewBindings.findChildViewById(rootView, id);
      if (brandCircle2 == null) {
        break missingId;
      }

      id = R.id.brand_circle_3;
      View brandCircle3 = ViewBindings.findChildViewById(rootView, id);
      if (brandCircle3 == null) {
        break missingId;
      }

      id = R.id.brand_circle_4;
      View brandCircle4 = ViewBindings.findChildViewById(rootView, id);
      if (brandCircle4 == null) {
        break missingId;
      }

      id = R.id.brand_circle_5;
      View brandCircle5 = ViewBindings.findChildViewById(rootView, id);
      if (brandCircle5 == null) {
        break missingId;
      }

      id = R.id.brand_circle_6;
      View brandCircle6 = ViewBindings.findChildViewById(rootView, id);
      if (brandCircle6 == null) {
        break missingId;
      }

      id = R.id.brand_circle_7;
      View brandCircle7 = ViewBindings.findChildViewById(rootView, id);
      if (brandCircle7 == null) {
        break missingId;
      }

      id = R.id.brand_circle_8;
      View brandCircle8 = ViewBindings.findChildViewById(rootView, id);
      if (brandCircle8 == null) {
        break missingId;
      }

      id = R.id.brand_image_1;
      AppCompatImageView brandImage1 = ViewBindings.findChildViewById(rootView, id);
      if (brandImage1 == null) {
        break missingId;
      }

      id = R.id.brand_image_2;
      AppCompatImageView brandImage2 = ViewBindings.findChildViewById(rootView, id);
      if (brandImage2 == null) {
        break missingId;
      }

      id = R.id.brand_image_3;
      AppCompatImageView brandImage3 = ViewBindings.findChildViewById(rootView, id);
      if (brandImage3 == null) {
        break missingId;
      }

      id = R.id.brand_image_4;
      AppCompatImageView brandImage4 = ViewBindings.findChildViewById(rootView, id);
      if (brandImage4 == null) {
        break missingId;
      }

      id = R.id.brand_image_5;
      AppCompatImageView brandImage5 = ViewBindings.findChildViewById(rootView, id);
      if (brandImage5 == null) {
        break missingId;
      }

      id = R.id.brand_image_6;
      AppCompatImageView brandImage6 = ViewBindings.findChildViewById(rootView, id);
      if (brandImage6 == null) {
        break missingId;
      }

      id = R.id.brand_image_7;
      AppCompatImageView brandImage7 = ViewBindings.findChildViewById(rootView, id);
      if (brandImage7 == null) {
        break missingId;
      }

      id = R.id.brand_image_8;
      AppCompatImageView brandImage8 = ViewBindings.findChildViewById(rootView, id);
      if (brandImage8 == null) {
        break missingId;
      }

      id = R.id.brand_name;
      AppCompatImageView brandName = ViewBindings.findChildViewById(rootView, id);
      if (brandName == null) {
        break missingId;
      }

      id = R.id.brands_accessibility_group;
      AccessibilityOverlay brandsAccessibilityGroup = ViewBindings.findChildViewById(rootView, id);
      if (brandsAccessibilityGroup == null) {
        break missingId;
      }

      id = R.id.check_circle_1;
      AppCompatImageView checkCircle1 = ViewBindings.findChildViewById(rootView, id);
      if (checkCircle1 == null) {
        break missingId;
      }

      id = R.id.check_circle_2;
      AppCompatImageView checkCircle2 = ViewBindings.findChildViewById(rootView, id);
      if (checkCircle2 == null) {
        break missingId;
      }

      id = R.id.check_circle_3;
      AppCompatImageView checkCircle3 = ViewBindings.findChildViewById(rootView, id);
      if (checkCircle3 == null) {
        break missingId;
      }

      id = R.id.check_text_1;
      TextView checkText1 = ViewBindings.findChildViewById(rootView, id);
      if (checkText1 == null) {
        break missingId;
      }

      id = R.id.check_text_2;
      TextView checkText2 = ViewBindings.findChildViewById(rootView, id);
      if (checkText2 == null) {
        break missingId;
      }

      id = R.id.check_text_3;
      TextView checkText3 = ViewBindings.findChildViewById(rootView, id);
      if (checkText3 == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.whats_included_cta;
      MaterialButton whatsIncludedCta = ViewBindings.findChildViewById(rootView, id);
      if (whatsIncludedCta == null) {
        break missingId;
      }

      // Reached only after all 28 lookups returned non-null. The cast is the one check no lookup
      // makes, so a root of another type fails here, after every view was found.
      return new FragmentWhatsIncludedBinding((ConstraintLayout) rootView, backButton,
          benefitsAccessibilityGroup, brandCircle1, brandCircle2, brandCircle3, brandCircle4,
          brandCircle5, brandCircle6, brandCircle7, brandCircle8, brandImage1, brandImage2,
          brandImage3, brandImage4, brandImage5, brandImage6, brandImage7, brandImage8, brandName,
          brandsAccessibilityGroup, checkCircle1, checkCircle2, checkCircle3, checkText1, checkText2,
          checkText3, subtitle, whatsIncludedCta);
    }
    // Turns the failing id into its full resource name, of the form package:id/entry, for example
    // ending in id/brand_circle_3, so the message names the layout entry instead of a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked exception, so callers are not forced to handle it; the message is the fixed
    // prefix followed by that resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
