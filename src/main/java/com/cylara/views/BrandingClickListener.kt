/*
 * Sends a tap on branding to the branding's navigation target by posting an event on the app bus.
 * A non-empty path wins and is routed as a home-or-front destination; otherwise a non-empty url is
 * loaded as an item; with neither, or no branding, nothing is posted or logged.
 */
package com.cylara.views

import android.view.View
import com.cylara.activities.MainActivity
import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog
import com.cylara.model.structures.BrandingData

class BrandingClickListener(private val branding: BrandingData?) : View.OnClickListener {

    override fun onClick(v: View?) {
        val item = branding?.navigation
        val url: String? = item?.url
        val path: String? = item?.path
        val activityPath: String? = path?.takeIf { it.isNotEmpty() } ?: url?.takeIf { it.isNotEmpty() }

        activityPath?.let {
            if (path?.isNotEmpty() == true) {
                AppModule.eventBus.post(MainActivity.RouteToHomeOrFrontFragmentEvent(activityPath))
            } else {
                AppModule.eventBus.post(MainActivity.LoadItemByUrl(activityPath))
            }
            NBCLog.d("BrandingClick", "clicked $activityPath")
        }
    }
}
