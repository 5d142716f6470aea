package com.cylara.widget

import android.content.Intent
import android.widget.RemoteViewsService
import com.cylara.widget.adapters.NBCWidgetAdapter

/** Serves the home-screen widget's list: one [NBCWidgetAdapter] per widget intent. */
class NBCWidgetService : RemoteViewsService() {
    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory =
        NBCWidgetAdapter(applicationContext, intent)
}
