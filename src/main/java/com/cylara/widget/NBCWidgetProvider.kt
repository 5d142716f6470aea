/*
 * Drives a home-screen widget whose list rows come from NBCWidgetService. onUpdate and the refresh
 * broadcast rebuild each widget's RemoteViews through update, which wires the refresh button,
 * logo, section selector and list rows to broadcasts sent back to this provider by
 * createPendingIntent. onReceive then dispatches those broadcasts by action: logo and row taps
 * open the main activity, refresh rebuilds the widget and scrolls its list back to the top, and a
 * selector tap opens WidgetSelectActivity when the device is online. A chosen section heading is
 * stored per widget id in the "widget_sections" preferences so that later rebuilds can show it.
 */
package com.cylara.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.widget.RemoteViews
import com.cylara.R
import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog
import com.cylara.utils.ActivityStarter
import java.util.Locale

class NBCWidgetProvider : AppWidgetProvider() {
    /**
     * Action for list row taps; update sets it as the list's pending-intent template, so each
     * row's fill-in extras arrive here and are forwarded to the main activity.
     */
    private val MAIN_ACTIVITY_ACTION: String = "com.cylara.MAIN_ACTIVITY_ACTION"
    /**
     * Set only by the section_action branch of onReceive; update prefers it over the stored
     * heading whenever it is non-empty.
     */
    private var header: String? = null

    /**
     * Each branch reads the widget id from EXTRA_APPWIDGET_ID, the single id that
     * createPendingIntent puts on every broadcast, falling back to INVALID_APPWIDGET_ID.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        NBCLog.d("Widget", "Recieved")
        if (intent?.action == MAIN_ACTIVITY_ACTION) {
            context?.let { ActivityStarter.startMainActivity(it, intent.extras) }
        } else if (intent?.action == context?.getString(R.string.home_action)) {
            context?.let { ActivityStarter.startMainActivity(it, intent?.extras) }
        } else if (intent?.action ==AppWidgetManager.ACTION_APPWIDGET_UPDATE) {
            NBCLog.d("Widget","Updating current id")
            val appWidgetManager = AppWidgetManager.getInstance(context)
            // Rebuilding first re-binds the adapter and click targets; the data-changed notice
            // then makes the list service reload the items for this widget.
            update(
                context, AppWidgetManager.getInstance(context),
                intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
            )
            appWidgetManager.notifyAppWidgetViewDataChanged(
                intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID),
                R.id.list_view
            )

            // This fresh layout carries only the scroll command, and partiallyUpdateAppWidget
            // merges it into the views just set, so the list returns to the top without a second
            // full rebuild.
            val remoteViews = RemoteViews(context?.packageName, R.layout.widget_layout)
            remoteViews.setScrollPosition(R.id.list_view, 0)
            AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(intent.getIntExtra
                (AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID), remoteViews)
        } else if(intent?.action == context?.getString(R.string.section_action)){
            header = intent?.getStringExtra(context?.getString(R.string.section_heading))
            // Only a non-empty heading is stored, so an empty extra keeps whatever heading was
            // stored earlier; the key is header_ plus the id, for example header_42.
            if (header.isNullOrEmpty().not()) {
                context?.getSharedPreferences("widget_sections", Context.MODE_PRIVATE)?.edit()
                    ?.putString("header_" + intent?.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                        AppWidgetManager.INVALID_APPWIDGET_ID), header)?.apply()
            }
            intent?.let {
                update(context, AppWidgetManager.getInstance(context),
                    it.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)) }
        } else if(intent?.action == context?.getString(R.string.update_action)){
            // When there is no connection the tap is ignored, because the selector loads its
            // sections from the network.
            if(AppModule.connectivityHelper.isConnected(context)) {
                NBCLog.d("Widget", "Choosing next section")
                val widgetIntent = Intent(context, WidgetSelectActivity::class.java)
                widgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, intent?.getIntExtra(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID))
                // Needed because the activity is started from a receiver context, which has no
                // task of its own.
                widgetIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context?.startActivity(widgetIntent)
            }
        }
        // Runs for every action, so system update broadcasts that carry the EXTRA_APPWIDGET_IDS
        // array still reach onUpdate through the base class.
        super.onReceive(context, intent)
    }

    override fun onUpdate(
        context: Context?, appWidgetManager: AppWidgetManager?,
        appWidgetIds: IntArray?
    ) {
        appWidgetIds?.forEach { update(context, appWidgetManager, it) }
        super.onUpdate(context, appWidgetManager, appWidgetIds)
    }

    private fun update(context: Context?, appWidgetManager: AppWidgetManager?, appWidgetId: Int) {
        NBCLog.d("Widget", "On Update")
        val remoteViews = RemoteViews(
            context?.packageName,
            R.layout.widget_layout
        )
        // The widget id extra tells the list service which widget it is serving.
        val intent = Intent(context, NBCWidgetService::class.java)
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        // Unique data per widget id so each widget gets its own list adapter
        intent.data = Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME))
        remoteViews.setRemoteAdapter(appWidgetId, R.id.list_view, intent)
        remoteViews.setEmptyView(R.id.list_view, android.R.id.empty)

        val pendingIntent = createPendingIntent(
            context,
            AppWidgetManager.ACTION_APPWIDGET_UPDATE,
            appWidgetId
        )
        // The refresh button broadcasts ACTION_APPWIDGET_UPDATE with a single widget id, which the
        // update branch of onReceive handles.
        remoteViews.setOnClickPendingIntent(R.id.refresh_btn, pendingIntent)

        val homeIntent = createPendingIntent(context, context?.getString(R.string.home_action), appWidgetId)
        remoteViews.setOnClickPendingIntent(R.id.logo, homeIntent)

        val selectionIntent = createPendingIntent(context, context?.getString(R.string.update_action), appWidgetId)
        // A selector tap arrives as update_action, which opens WidgetSelectActivity.
        remoteViews.setOnClickPendingIntent(R.id.selection, selectionIntent)

        // header is instance state and is kept only while this provider object lives, so the
        // last chosen heading is read from preferences; with none, the layout default is shown.
        val shownHeader = if (header.isNullOrEmpty()) context?.getSharedPreferences("widget_sections",
            Context.MODE_PRIVATE)?.getString("header_$appWidgetId", null) else header
        if(shownHeader.isNullOrEmpty().not()) {
            // Locale.US keeps the upper-casing the same whatever the device locale is.
            remoteViews.setTextViewText(R.id.sectionHead,shownHeader?.uppercase(Locale.US))
        }

        val serviceIntent = createPendingIntent(
            context,
            MAIN_ACTIVITY_ACTION,
            appWidgetId
        )
        // Each list row supplies a fill-in intent that is merged into this template, so a row tap
        // arrives as MAIN_ACTIVITY_ACTION carrying that row's extras.
        remoteViews.setPendingIntentTemplate(R.id.list_view, serviceIntent)

        // A full update replaces every view and click binding of this widget at once.
        appWidgetManager?.updateAppWidget(appWidgetId, remoteViews)
    }

    /**
     * The widget id doubles as the request code, and the intents for one widget differ only by
     * action, so each button keeps its own PendingIntent while FLAG_UPDATE_CURRENT swaps in new
     * extras when a matching one already exists. From API level S a mutability flag is mandatory,
     * and the mutable flag lets the list template accept fill-in extras.
     */
    private fun createPendingIntent(context: Context?, action: String?, appWidgetId: Int): PendingIntent {
        return PendingIntent
            .getBroadcast(
                context, appWidgetId, Intent(context, NBCWidgetProvider::class.java)
                    .apply {
                        putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId); this.action = action
                    },
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT else PendingIntent.FLAG_UPDATE_CURRENT
            )
    }
}
