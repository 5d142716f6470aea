/*
 * Binds an inflated activity_identity_web_page tree. Its LinearLayout root holds a
 * swipe-to-refresh container, a toolbar and an IdentityWebView. bind casts the root first, then
 * checks the three children in order. It throws a NullPointerException naming the first child that
 * is missing. The root is kept both as rootView and as the public root field.
 */
package com.cylara.identity.android.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.cylara.identity.android.R;
import com.cylara.identity.android.webview.IdentityWebView;

/**
 * A view binding for the {@code activity_identity_web_page.xml} layout file
 */
public final class ActivityIdentityWebPageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout root;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final IdentityWebView webview;

  private ActivityIdentityWebPageBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout root, @NonNull SwipeRefreshLayout swipeRefresh,
      @Nullable MaterialToolbar toolbar, @Nullable IdentityWebView webview) {
    this.rootView = rootView;
    this.root = root;
    this.swipeRefresh = swipeRefresh;
    this.toolbar = toolbar;
    this.webview = webview;
  }

  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityIdentityWebPageBinding bind(@NonNull View rootView) {
    // The cast runs before any lookup, so a root of another type throws ClassCastException even
    // when every child exists.
    LinearLayout root = (LinearLayout) rootView;

    // Holds the id of the lookup in progress so that the failure path can name it.
    int id;
    missingId: {
      id = R.id.swipe_refresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Reached only once swipe_refresh was found, so a layout missing both views reports
      // swipe_refresh.
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.webview;
      IdentityWebView webview = ViewBindings.findChildViewById(rootView, id);
      if (webview == null) {
        break missingId;
      }

      return new ActivityIdentityWebPageBinding((LinearLayout) rootView, root, swipeRefresh,
          toolbar, webview);
    }
    // Resolves the numeric id of the failed lookup to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
