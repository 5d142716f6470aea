/*
 * Serves a ConstraintLayout as the root view of a ViewBinding: getRoot returns whatever the
 * rootView field holds.
 */
package com.cylara.databinding;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ActivityLiveVideoFullscreenBinding implements ViewBinding {

    private ConstraintLayout rootView;

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
