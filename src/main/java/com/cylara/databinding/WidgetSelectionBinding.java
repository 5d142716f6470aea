/*
 * Binds the widget_selection layout. inflate builds the view tree from the layout resource and
 * passes it to bind. bind looks up the loading text, the selection list and the dismiss button by
 * id and stores them with the root in final fields. If any child is absent, bind throws a
 * NullPointerException naming the first one missing, so a returned instance always holds all three
 * children.
 */
package com.cylara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cylara.R;

/**
 * A view binding for the {@code widget_selection.xml} layout file
 */
public final class WidgetSelectionBinding implements ViewBinding {
  /**
   * bind casts the layout's root to RelativeLayout, and that cast only runs after all three child
   * lookups succeed.
   */
  @NonNull
  private final RelativeLayout rootView;

  @Nullable
  public final AppCompatTextView loading;

  @Nullable
  public final RecyclerView selectionList;

  @Nullable
  public final Button wDismissBtn;

  private WidgetSelectionBinding(@NonNull RelativeLayout rootView,
      @Nullable AppCompatTextView loading, @Nullable RecyclerView selectionList,
      @Nullable Button wDismissBtn) {
    this.rootView = rootView;
    this.loading = loading;
    this.selectionList = selectionList;
    this.wDismissBtn = wDismissBtn;
  }

  @NonNull
  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand with a null parent, so the inflated root gets no layout params from a parent and
    // is never attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the layout's own root rather than parent, which is the view bind
    // needs; attaching is done separately, and attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.widget_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetSelectionBinding bind(@NonNull View rootView) {
    // id is assigned before each lookup so that after a break it still holds the id of the view
    // that was not found.
    int id;
    missingId: {
      id = R.id.loading;
      AppCompatTextView loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.selection_list;
      RecyclerView selectionList = ViewBindings.findChildViewById(rootView, id);
      if (selectionList == null) {
        break missingId;
      }

      id = R.id.w_dismiss_btn;
      Button wDismissBtn = ViewBindings.findChildViewById(rootView, id);
      if (wDismissBtn == null) {
        break missingId;
      }

      return new WidgetSelectionBinding(((RelativeLayout) rootView), loading, selectionList,
          wDismissBtn);
    }
    // Reached only through a break, and turns the failing integer id into its resource name; for
    // example, a missing dismiss button gives a name ending in w_dismiss_btn.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
