/*
 * Shows a title-less list of the sections returned by the discover page, putting a checkmark on
 * the section whose id is stored for this widget, and lets the user pick another one. A tap stores
 * the new section id in the app-wide preferences under a key built from the widget id and moves
 * the checkmark to the tapped row. onStop compares the current choice with the one read at load
 * time; if they differ, it broadcasts an update carrying the widget id and the chosen heading to
 * NBCWidgetProvider so the widget rebuilds. The network subscription is kept so that onDestroy can
 * cancel it.
 */
package com.cylara.widget

import android.annotation.SuppressLint
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper
import com.cylara.R
import com.cylara.adapters.component.ClickActionComponent
import com.cylara.adapters.component.ComponentAdapter
import com.cylara.adapters.component.ComponentItem
import com.cylara.adapters.component.DrawableComponent
import com.cylara.adapters.component.TextComponent
import com.cylara.adapters.core.BasicListCollector
import com.cylara.databinding.WidgetSelectionBinding
import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog
import com.cylara.model.structures.DiscoverResponse
import com.cylara.rx.ReportErrorObserver
import java.util.Locale
import rx.android.schedulers.AndroidSchedulers
import rx.Subscription

class WidgetSelectActivity : AppCompatActivity() {
    private lateinit var binding: WidgetSelectionBinding
    /**
     * App-wide preferences, a different store from the provider's widget_sections file; the chosen
     * section id is kept here.
     */
    val preferences = AppModule.sharedPreferences
    /**
     * Id of the current choice, replaced on each tap; onStop compares it with initialModule.
     */
    internal var selectedModule : String?= null
    /**
     * Header of the tapped section, sent with the update broadcast from onStop.
     */
    internal var selectedModuleHeading : String?= null
    private var initialModule : String?= null
    /**
     * Row that holds the checkmark; a tap clears this row's image before marking the new row, so
     * at most one row shows the checkmark.
     */
    internal var selectedComponent : DrawableComponent?= null
    /**
     * Kept so that onDestroy can cancel the load and the callback does not run against a destroyed
     * activity.
     */
    private var discoverSubscription : Subscription?= null

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        NBCLog.d("Widget", "Setting up widget selector")
        super.onCreate(savedInstanceState)
        // Called before setContentView, because window features must be requested before any
        // content is added.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        binding = WidgetSelectionBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)
        discoverSubscription = AppModule.apiManager.loadDiscoverPage()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ReportErrorObserver("DiscoverFragment:refreshContent", { responseData ->
                val response = responseData?.response as DiscoverResponse?
                val list = mutableListOf<String?>()
                // A null response leaves the list empty, so no rows are built and only the loading
                // view is hidden.
                response?.data?.forEach {
                    list.add(it?.header)
                }
                // A missing id falls back to 0 here, giving the key current_ID followed by 0;
                // onStop falls back to INVALID_APPWIDGET_ID instead.
                val id = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0)
                val currentIDString = getString(R.string.current_ID) + id

                val components = mutableListOf<ComponentItem>()
                for (x in 0 until list.size) {
                    // Read again on every pass, so after the loop both fields hold the stored id,
                    // or the no_ID string when nothing is stored.
                    selectedModule = preferences.getString(currentIDString, getString(R.string.no_ID))
                    initialModule = selectedModule
                    // Example: with three sections whose second id equals the stored id, only the
                    // second row gets the checkmark drawable and becomes selectedComponent, while
                    // the other two get 0.
                    val isSelected = response?.data?.get(x)?.id == selectedModule
                    val txt = DrawableComponent(
                        if (isSelected) R.drawable.icon_checkmark else 0, null, false, R.id.checkmark
                    )
                    if(isSelected)
                        selectedComponent = txt

                    components.add(
                        ComponentItem(
                            0L,
                            0L,
                            viewType = R.layout.widget_selection_item,
                            components = listOf(
                                txt,
                                TextComponent(list[x]?.uppercase(Locale.US), false, R.id.header),
                                ClickActionComponent(R.id.widget_selection, {
                                    // Written with apply as soon as a row is tapped, not when the
                                    // activity is left.
                                    val selectedId = response?.data?.get(x)?.id
                                    val editor : SharedPreferences.Editor = preferences.edit()
                                    editor.putString(currentIDString, selectedId)
                                    editor.apply()
                                    // The ?. skips clearing when no row matched the stored id,
                                    // which leaves selectedComponent null until the first tap.
                                    selectedComponent?.clearImageView()
                                    txt.setImageView(R.drawable.icon_checkmark)

                                    selectedComponent = txt
                                    selectedModule = selectedId
                                    selectedModuleHeading = response?.data?.get(x)?.header
                                })
                            )
                        )
                    )
                }
                val adapter = ComponentAdapter(
                    collector = BasicListCollector(
                        list = components,
                    )
                )
                binding.selectionList!!.adapter = adapter
                binding.selectionList!!.layoutManager =
                    LinearLayoutManager(this, RecyclerView.VERTICAL, false)
                // Scrolling snaps so that a row's top edge lines up with the top of the list.
                val snapHelper = GravitySnapHelper(Gravity.TOP)
                snapHelper.attachToRecyclerView(binding.selectionList)
                binding.loading!!.visibility = View.GONE
            }))
        binding.wDismissBtn!!.setOnClickListener { finish() }
    }

    override fun onStop() {
        super.onStop()
        // initialModule is never updated after a broadcast, so every later onStop with a changed
        // choice sends the broadcast again.
        if(selectedModule != initialModule) {
            val id = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
            val intent = Intent(this, NBCWidgetProvider::class.java)
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
            intent.putExtra(getString(R.string.section_heading), selectedModuleHeading)
            // Sent as ACTION_APPWIDGET_UPDATE with a single widget id, so the provider's update
            // branch rebuilds that widget and reloads its list.
            intent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
            sendBroadcast(intent)
        }
    }

    override fun onDestroy() {
        discoverSubscription?.unsubscribe()
        super.onDestroy()
    }
}
