package com.cylara.activities

import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity

/** The cast session's full-screen controller, opened from the cast notification and mini controller. */
class ExpandedControlsActivity : ExpandedControllerActivity()
