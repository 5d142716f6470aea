/*
 * Binds a web widget cover whose FrameLayout root holds a loading text, a main ConstraintLayout, a
 * progress bar with a Group header, a related-content container and a WebView. Only bind is
 * provided, so the view tree must be inflated elsewhere and its root passed in. bind resolves the
 * six children in order and throws on the first one that is missing.
 */
package com.cylara.databinding;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cylara.R;
import com.cylara.views.RelatedContentContainer;

public final class CoverWebwidgetBinding implements ViewBinding {
  private final FrameLayout rootView;

  public final AppCompatTextView loading;

  public final ConstraintLayout main;

  public final ProgressBar progressBar;

  /**
   * A ConstraintLayout Group does not contain views. It references other views by id and applies
   * changes such as visibility to all of them together.
   */
  public final Group progressHeader;

  public final RelatedContentContainer relatedContentContainer;

  public final WebView webView;

  private CoverWebwidgetBinding(FrameLayout rootView, AppCompatTextView loading,
      ConstraintLayout main, ProgressBar progressBar,
      Group progressHeader, RelatedContentContainer relatedContentContainer,
      WebView webView) {
    this.rootView = rootView;
    this.loading = loading;
    this.main = main;
    this.progressBar = progressBar;
    this.progressHeader = progressHeader;
    this.relatedContentContainer = relatedContentContainer;
    this.webView = webView;
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  public static CoverWebwidgetBinding bind(View rootView) {
    // id holds the view looked up last, so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.loading;
      AppCompatTextView loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.main;
      ConstraintLayout main = ViewBindings.findChildViewById(rootView, id);
      if (main == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progress_header;
      Group progressHeader = ViewBindings.findChildViewById(rootView, id);
      if (progressHeader == null) {
        break missingId;
      }

      id = R.id.related_content_container;
      RelatedContentContainer relatedContentContainer = ViewBindings.findChildViewById(rootView, id);
      if (relatedContentContainer == null) {
        break missingId;
      }

      // The WebView is checked last, so when several views are missing the message names the
      // earliest in this order, for example loading before web_view.
      id = R.id.web_view;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The root cast requires a FrameLayout root and throws ClassCastException otherwise, but
      // only after all six lookups have passed.
      return new CoverWebwidgetBinding((FrameLayout) rootView, loading, main, progressBar,
          progressHeader, relatedContentContainer, webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
