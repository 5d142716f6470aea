/*
 * Binds the VPPA layout: a FrameLayout root holding the consent checkbox. inflate builds the view
 * and then calls bind, which requires the checkbox and throws with its resource name when it is
 * not found.
 */
package com.cylara.identity.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cylara.identity.android.R;
import com.cylara.identity.android.view.IdentityCheckbox;

/**
 * A view binding for the {@code vppa_view.xml} layout file (the video privacy consent checkbox).
 */
public final class VppaViewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final IdentityCheckbox vppaCheckbox;

  private VppaViewBinding(@NonNull FrameLayout rootView, @NonNull IdentityCheckbox vppaCheckbox) {
    this.rootView = rootView;
    this.vppaCheckbox = vppaCheckbox;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VppaViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root that parent's layout params. It is
    // added only when attachToParent is true.
    View root = inflater.inflate(R.layout.vppa_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VppaViewBinding bind(@NonNull View rootView) {
    int id = R.id.vppa_checkbox;
    IdentityCheckbox vppaCheckbox = ViewBindings.findChildViewById(rootView, id);
    if (vppaCheckbox == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The root has to be a FrameLayout; any other root type fails this cast.
    return new VppaViewBinding((FrameLayout) rootView, vppaCheckbox);
  }
}
