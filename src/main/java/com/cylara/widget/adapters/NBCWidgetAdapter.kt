/*
 * Supplies the rows of a home-screen collection widget. On each data refresh it finds the section
 * id saved for this widget in shared preferences, or else picks and saves the first discover
 * section. It then loads that section's front page blocking and keeps the header and items of the
 * first SectionModule, and broadcasts the heading to NBCWidgetProvider. Row views are built from
 * that cached list: row 0 uses the big layout with a wide image, and the other rows use the small
 * layout. Images load synchronously through Glide, so getViewAt waits until each bitmap arrives or
 * fails.
 */
package com.cylara.widget.adapters

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.widget.RemoteViews
import android.widget.RemoteViewsService

import com.bumptech.glide.Glide
import com.cylara.R
import com.cylara.image.AIMSDataModel
import com.cylara.image.CloudinaryDataModel
import com.cylara.image.ImageDataModel
import com.cylara.injection.AppModule
import com.cylara.instrumentation.IgnoredException
import com.cylara.instrumentation.NBCLog
import com.cylara.model.modules.SectionModule
import com.cylara.model.store.ModelStore
import com.cylara.model.structures.ContentItem
import com.cylara.model.structures.DiscoverResponse
import com.cylara.model.structures.FrontResponse
import com.cylara.model.structures.getImageUrl
import com.cylara.utils.DateUtils
import com.cylara.widget.NBCWidgetProvider

import java.util.concurrent.ExecutionException

class NBCWidgetAdapter(private var context: Context?, private var intent: Intent?): RemoteViewsService.RemoteViewsFactory{

    /**
     * Replaced on every refresh; it becomes null when no SectionModule is found or its items are
     * not an ArrayList, and getCount then reports 0.
     */
    private var content: ArrayList<ContentItem>? = ArrayList()
    private var heading: String? = ""
    private val apiManager = AppModule.apiManager

    override fun onCreate() {
    }

    override fun onDestroy() {
    }

    override fun onDataSetChanged() {
        NBCLog.d("Widget", "onDataSetChanged")
        // Null when the last loaded response is null; the fallback below then re-resolves the
        // section from the discover page.
        var front = getFront()
        // No front for the saved section: fall back to the first discover section
        if (front == null) {
            val defaultPref = AppModule.sharedPreferences
            // Uses the same per-widget key as getFront, so the fallback section id overwrites
            // whatever was stored for this widget.
            val sectionId = loadFirstDiscover(
                context?.getString(R.string.current_ID) + intent?.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0),
                defaultPref
            )
            front = apiManager.loadFrontBlocking(sectionId).last()
        }

        // Only the first SectionModule in the front's data is used; if there is none, heading and
        // content both become null.
        val sectionModule = (front?.response as? FrontResponse)?.data?.firstOrNull { it is SectionModule } as? SectionModule
        heading = sectionModule?.header
        content = sectionModule?.items as? ArrayList<ContentItem>

        // Tells the provider the new heading; the widget id defaults to INVALID_APPWIDGET_ID when
        // the factory intent lacks it.
        val refreshIntent = Intent(context, NBCWidgetProvider::class.java).apply {
            action = context?.getString(R.string.section_action)
            intent?.let {
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, it.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID))
            }
            putExtra(context?.getString(R.string.section_heading), heading)
        }
        context?.sendBroadcast(refreshIntent)
    }

    private fun getFront(): ModelStore.ResponseData<FrontResponse>? {
        val defaultPref = AppModule.sharedPreferences
        // Key is the current_ID string followed by the widget id, so each widget instance keeps
        // its own section; a missing id gives the suffix 0.
        val stationPref = context?.getString(R.string.current_ID) + intent?.getIntExtra(
            AppWidgetManager.EXTRA_APPWIDGET_ID, 0
        )
        var sectionId = defaultPref.getString(
            stationPref,
            context?.getString(R.string.no_ID)
        )
        // no_ID is the default passed to getString, so a match means nothing has been saved for
        // this widget yet.
        if(sectionId == context?.getString(R.string.no_ID))
        {
            sectionId = loadFirstDiscover(stationPref, defaultPref)
        }
        return apiManager.loadFrontBlocking(sectionId).last()
    }

    private fun loadFirstDiscover(prefString: String?, prefs: SharedPreferences): String?
    {
        val discoverResponse = apiManager.loadDiscoverPageBlocking().last()
        // firstOrNull() gives null on an empty data list.
        val discoverModule = (discoverResponse?.response as? DiscoverResponse)?.data?.firstOrNull()
        val sectionId = discoverModule?.id
        // Written asynchronously with apply; a null id (empty discover data) removes the key, as
        // putString with null does.
        prefs.edit().putString(prefString, sectionId).apply()
        return sectionId
    }

    override fun getViewAt(position: Int): RemoteViews {
        var view : RemoteViews
        // Positions beyond the cached list get the loading layout instead of a row.
        if(position >= count) {
            return loadingView
        }
        // Row 0 is the lede and gets the big layout; every other row gets the small one.
        view = if(position == 0) {
            RemoteViews(context?.packageName, R.layout.widget_big_row)
        }else{
            RemoteViews(context?.packageName, R.layout.widget_small_row)
        }
        content?.let {
            if(it.size == 0) {
               return view
            }
        }
        if(position == 0)
        {
            setUpView(view, position, true)
        }else
        {
            setUpView(view, position, false)
        }
        return view
    }

    private fun setUpView(view: RemoteViews, position: Int, lede: Boolean)
    {
        view.setTextViewText(R.id.header, content?.get(position)?.headline)
        view.setTextViewText(R.id.date, DateUtils.getRelativeDateString(content?.get(position)?.published, content?.get(position)?.isUpdated))
        // Height is fixed at 500, so the lede requests 1000x500 to suit the 2x1 crop and small
        // rows request 500x500 for the 1x1 crop.
        val width = if(lede){
            1000
        }else{
            500
        }
        val imageKey: String? = content?.get(position)?.tease
        // Items without a tease show the bundled fallback drawable, and no network request is
        // made.
        if(imageKey == null)
        {
            val bitmap = BitmapFactory.decodeResource(context?.resources, R.drawable.fallback_image)
            view.setImageViewBitmap(R.id.image_tease, bitmap)
        }else{
            val crop = if(lede){
                CloudinaryDataModel.CloudinaryCrop.APPS_2X1
            }else{
                CloudinaryDataModel.CloudinaryCrop.APPS_1X1
            }
            val imageUrl = ImageDataModel(
                content?.get(position)?.getImageUrl(lede)
            ).buildUrl(
                width,
                500,
                AIMSDataModel.AIMSMode.SMART_T_CROP,
                crop
            )
            try {
                // submit().get() blocks the calling thread until Glide finishes; a null context
                // falls back to AppModule.context.
                var bitmap: Bitmap = Glide.with(context ?: AppModule.context)
                    .asBitmap()
                    .load(imageUrl)
                    .submit(width, 500)
                    .get()
                view.setImageViewBitmap(R.id.image_tease, bitmap)
            } catch (e: Exception) {
                var ex: Exception = e
                // ExecutionException is wrapped in IgnoredException before reporting, and other
                // exceptions are reported as they are; either way the image view keeps no bitmap
                // for this row.
                if (e is ExecutionException) {
                    ex = IgnoredException(e)
                }
                AppModule.crashManager.reportNonfatal(ex, "RemoteViewsCoverAdapter:setImage")
            }
        }

        val deepLinkScheme = context?.getString(R.string.deep_link_scheme)
        NBCLog.d("Widget", deepLinkScheme + "item/" + content?.get(position)?.id)
        // Row clicks carry the deep link under the key "id", for example the scheme followed by
        // "item/42" for item 42.
        val fillInIntent = Intent().apply {
            val deepLinkExtras = Bundle().apply {
                this.putString(
                    "id",
                    deepLinkScheme + "item/" + content?.get(position)?.id,
                )
            }
            this.putExtras(deepLinkExtras)
        }
        view.setOnClickFillInIntent(R.id.widget_row, fillInIntent)
    }

    override fun getCount(): Int {
        return content?.size ?: 0
    }

    override fun getLoadingView(): RemoteViews{
        return RemoteViews(context?.packageName, R.layout.widget_loading)
    }

    override fun getViewTypeCount(): Int {
        // One type for each row layout, big and small.
        return 2
    }

    /**
     * Ids are only positions and hasStableIds is false, because the list can change completely on
     * each refresh.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun hasStableIds(): Boolean {
        return false
    }
}
