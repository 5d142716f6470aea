/*
 * Binds the web fragment layout: a LinearLayout root holding a toolbar area with logo, title and
 * share button, plus a progress bar and a WebView. inflate builds the layout and delegates to
 * bind. bind looks up all seven children by id in a fixed order and stores them in final fields.
 * If it cannot find one, it throws a NullPointerException naming the first missing id.
 */
package com.cylara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cylara.R;
import com.cylara.image.NBCImageView;

public final class FragmentNbcwebBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final NBCImageView logo;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ImageButton share;

  @NonNull
  public final AppCompatTextView title;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final FrameLayout toolbarContainer;

  @NonNull
  public final WebView webview;

  private FragmentNbcwebBinding(@NonNull LinearLayout rootView, @NonNull NBCImageView logo,
      @NonNull ProgressBar progressBar, @NonNull ImageButton share,
      @NonNull AppCompatTextView title, @NonNull Toolbar toolbar,
      @NonNull FrameLayout toolbarContainer, @NonNull WebView webview) {
    this.rootView = rootView;
    this.logo = logo;
    this.progressBar = progressBar;
    this.share = share;
    this.title = title;
    this.toolbar = toolbar;
    this.toolbarContainer = toolbarContainer;
    this.webview = webview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNbcwebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets false, so the root takes parent's layout params without being attached.
    // Attachment happens next only on request, and bind always receives the layout root.
    // Requesting attachment with a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_nbcweb, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNbcwebBinding bind(@NonNull View rootView) {
    int id;
    // id is overwritten before every lookup, so its value at a break is exactly the failed one.
    // For example, if logo and share are both absent, the check on logo breaks first and only
    // R.id.logo is reported.
    missingId: {
      id = R.id.logo;
      // findChildViewById returns the view cast to the declared local type. A view with this id
      // but another class fails with ClassCastException rather than the missing-view message.
      NBCImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.share;
      ImageButton share = ViewBindings.findChildViewById(rootView, id);
      if (share == null) {
        break missingId;
      }

      id = R.id.title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_container;
      FrameLayout toolbarContainer = ViewBindings.findChildViewById(rootView, id);
      if (toolbarContainer == null) {
        break missingId;
      }

      id = R.id.webview;
      WebView webview = ViewBindings.findChildViewById(rootView, id);
      if (webview == null) {
        break missingId;
      }

      return new FragmentNbcwebBinding((LinearLayout) rootView, logo, progressBar, share, title,
          toolbar, toolbarContainer, webview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
