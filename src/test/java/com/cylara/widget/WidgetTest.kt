package com.cylara.widget

import android.app.Application
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.widget.FrameLayout
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.cylara.ContentStandIn
import com.cylara.ContentStandInServer
import com.cylara.EndApp
import com.cylara.R
import com.cylara.StartApp
import com.cylara.activities.MainActivity
import com.cylara.injection.AppModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode

/** The home-screen widget lists a front's items; the picker changes the section; a row opens the item. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@LooperMode(LooperMode.Mode.PAUSED)
class WidgetTest {
    @get:Rule val endApp = EndApp()

    private val app = ApplicationProvider.getApplicationContext<Application>()

    private fun waitForConfig() {
        for (i in 0 until 100) {
            StartApp.runMainLooper(0.1)
            if (AppModule.modelStore.appConfig.apiUrl != null) break
        }
    }

    /** What the launcher does for the widget's list: bind the service and ask its factory for the rows. */
    private fun rows(widgetId: Int): List<RemoteViews> {
        val intent = Intent(app, NBCWidgetService::class.java).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
        val service = Robolectric.buildService(NBCWidgetService::class.java, intent).create().get()
        val factory: RemoteViewsService.RemoteViewsFactory = service.onGetViewFactory(intent)
        factory.onCreate()
        factory.onDataSetChanged()
        StartApp.runMainLooper(0.1)
        return (0 until factory.count).map { factory.getViewAt(it) }
    }

    private fun headline(row: RemoteViews): String =
        row.apply(app, FrameLayout(app)).findViewById<TextView>(R.id.header).text.toString()

    /** The fill-in intent a row adds to the list's click template (read as the list view would). */
    private fun fillInIntent(row: RemoteViews): Intent {
        fun field(obj: Any, name: String) = generateSequence<Class<*>>(obj.javaClass) { it.superclass }
            .firstNotNullOf { c -> c.declaredFields.firstOrNull { it.name == name } }
            .apply { isAccessible = true }.get(obj)
        val actions = field(row, "mActions") as List<*>
        val click = actions.first { it!!.javaClass.simpleName == "SetOnClickResponse" }!!
        return field(field(click, "mResponse")!!, "mFillIntent") as Intent
    }

    /**
     * Adds a widget as the launcher does. The provider also answers the system's update broadcast
     * by updating the widget id the broadcast does not carry (INVALID_APPWIDGET_ID), which the
     * system ignores; Robolectric's manager needs a slot for that id to ignore it too.
     */
    private fun addWidget(): Int {
        val manager = shadowOf(AppWidgetManager.getInstance(app))
        manager.bindAppWidgetId(AppWidgetManager.INVALID_APPWIDGET_ID, android.content.ComponentName(app, NBCWidgetProvider::class.java))
        return manager.createWidget(NBCWidgetProvider::class.java, R.layout.widget_layout)
    }

    @Test
    fun theWidgetListsTheFirstDiscoverSectionAndARowOpensItsItemInTheMainScreen() {
        waitForConfig()
        val widgetId = addWidget()

        val rows = rows(widgetId)
        assertEquals(listOf("La tenista local avanza a semifinales", "Se confirma el calendario de béisbol invernal"), rows.map { headline(it) })
        assertEquals("curation/mobile/noticias/deportes", AppModule.sharedPreferences.getString("widget_section_$widgetId", null))

        // A tap on the second row: the template the provider installed, filled in with the row's intent.
        val template = PendingIntent.getBroadcast(app, widgetId,
            Intent(app, NBCWidgetProvider::class.java).setAction("com.cylara.MAIN_ACTIVITY_ACTION")
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId),
            PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_MUTABLE)!!
        template.send(app, 0, fillInIntent(rows[1]))
        StartApp.runMainLooper(0.1)
        val open = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, open.component!!.className)
        assertEquals("cylara://item/story-503", open.getStringExtra("id"))

        // The main screen finds the item by its id on the content stand-in and opens it in the app's web view.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putBoolean(app.getString(R.string.pref_key_onboarded), true).commit()
        val main = Robolectric.buildActivity(MainActivity::class.java, open).setup().get()
        assertTrue(com.cylara.activities.PagesRun.until { (com.cylara.activities.PagesRun.pushed(main) as? com.cylara.web.NBCWebFragment)?.url != null })
        assertEquals("http://localhost:${ContentStandInServer.DEFAULT_PORT}/deportes/beisbol", (com.cylara.activities.PagesRun.pushed(main) as com.cylara.web.NBCWebFragment).url)
    }

    @Test
    fun pickingASectionInTheSelectorChangesTheWidgetsList() {
        waitForConfig()
        val widgetId = addWidget()
        val picker = Robolectric.buildActivity(WidgetSelectActivity::class.java,
            Intent(app, WidgetSelectActivity::class.java).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup()
        val list = picker.get().findViewById<RecyclerView>(R.id.selection_list)
        for (i in 0 until 100) {
            StartApp.runMainLooper(0.1)
            if ((list.adapter?.itemCount ?: 0) == 2) break
        }
        val texts = (0 until 2).map { list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.header).text.toString() }
        assertEquals(listOf("DEPORTES", "CLIMA"), texts)

        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<android.view.View>(R.id.widget_selection).performClick()
        picker.pause().stop()
        StartApp.runMainLooper(0.1)

        assertEquals("curation/mobile/noticias/clima", AppModule.sharedPreferences.getString("widget_section_$widgetId", null))
        assertEquals(listOf("Llega un frente frío el domingo"), rows(widgetId).map { headline(it) })
    }

    @Test
    fun theRefreshButtonKeepsTheWidgetsListAndButtons() {
        waitForConfig()
        val widgetId = addWidget()
        // As a host that builds the widget again from the last full update it was sent.
        shadowOf(AppWidgetManager.getInstance(app)).setAlwaysRecreateViewsDuringUpdate(true)
        app.sendBroadcast(Intent(app, NBCWidgetProvider::class.java).setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId))
        StartApp.runMainLooper(0.1)
        assertTrue(shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId).findViewById<android.view.View>(R.id.refresh_btn).hasOnClickListeners())
    }

    companion object {
        @ClassRule @JvmField val content = ContentStandIn()
    }
}
