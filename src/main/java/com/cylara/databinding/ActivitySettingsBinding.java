/*
 * Binds a settings screen whose LinearLayout root holds a custom toolbar and a FrameLayout content
 * area. bind finds each child by id and wraps the toolbar view in its own CustomToolbarBinding
 * before it looks up the content area. The inflate overloads inflate the layout and delegate to
 * bind. A missing child stops the lookup and raises a NullPointerException naming that id.
 */
package com.cylara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cylara.R;

public final class ActivitySettingsBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final CustomToolbarBinding customSettingsToolbar;

  public final FrameLayout settingsContent;

  private ActivitySettingsBinding(LinearLayout rootView,
      CustomToolbarBinding customSettingsToolbar,
      FrameLayout settingsContent) {
    this.rootView = rootView;
    this.customSettingsToolbar = customSettingsToolbar;
    this.settingsContent = settingsContent;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static ActivitySettingsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivitySettingsBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivitySettingsBinding bind(View rootView) {
    // id holds the view looked up last, so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.custom_settings_toolbar;
      View customSettingsToolbar = ViewBindings.findChildViewById(rootView, id);
      if (customSettingsToolbar == null) {
        break missingId;
      }
      // The toolbar child is bound as a nested binding, so its own title lookup runs here. A
      // toolbar without its title throws from CustomToolbarBinding.bind, naming the title id,
      // before settings_content is ever checked.
      CustomToolbarBinding binding_customSettingsToolbar = CustomToolbarBinding.bind(customSettingsToolbar);

      id = R.id.settings_content;
      FrameLayout settingsContent = ViewBindings.findChildViewById(rootView, id);
      if (settingsContent == null) {
        break missingId;
      }

      // The cast to LinearLayout throws ClassCastException if bind is handed a root of any other
      // type.
      return new ActivitySettingsBinding((LinearLayout) rootView, binding_customSettingsToolbar,
          settingsContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
