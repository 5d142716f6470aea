/*
 * A LinearLayout inflates a debug layout and, while sampling, polls six data collectors once a
 * second on the IO dispatcher. It keeps a rolling history of samples for each collector, turns
 * each history into a chart series keyed by the collector's tag, and pushes that series into the
 * ChartView carrying the same tag. startSampling has to run first, because its reset call builds
 * the collectors and histories and registers every collector and every InfoView with
 * videoDebugEventProvider when one is set. stopSampling undoes that registration and clears all
 * state. An orientation change re-inflates the layout and carries InfoView saved state and
 * provider registration over to the new views.
 */
package com.sky.core.player.sdk.debug

import android.content.Context
import android.content.res.Configuration
import android.os.Parcelable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.sky.core.player.sdk.R
import com.sky.core.player.sdk.debug.chart.ChartView
import com.sky.core.player.sdk.debug.stats.AllocationDataCollector
import com.sky.core.player.sdk.debug.stats.BufferHealthDataCollector
import com.sky.core.player.sdk.debug.stats.CpuDataCollector
import com.sky.core.player.sdk.debug.stats.Data
import com.sky.core.player.sdk.debug.stats.DataCollector
import com.sky.core.player.sdk.debug.stats.MemoryDataCollector
import com.sky.core.player.sdk.debug.stats.NetworkDataCollector
import com.sky.core.player.sdk.debug.stats.SignalDataCollector
import com.sky.core.player.sdk.debug.transform.AllocationDataTransformer
import com.sky.core.player.sdk.debug.transform.BufferHealthDataTransformer
import com.sky.core.player.sdk.debug.transform.CpuDataTransformer
import com.sky.core.player.sdk.debug.transform.DataTransformer
import com.sky.core.player.sdk.debug.transform.MemoryDataTransformer
import com.sky.core.player.sdk.debug.transform.NetworkDataTransformer
import com.sky.core.player.sdk.debug.transform.SignalDataTransformer
import com.sky.core.player.sdk.debug.util.FixedSizeStack
import com.sky.core.player.sdk.debug.view.InfoView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.ticker
import kotlinx.coroutines.launch
import java.util.Stack

class DebugVideoView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0, defStyleRes: Int = 0,
) : LinearLayout(
    context,
    attrs,
    defStyleAttr,
    defStyleRes
),
    VideoDebugEventListener {

    /**
     * Non-null only between startSampling and stopSampling, and it doubles as the guard that makes
     * a second startSampling call do nothing.
     */
    private var tickerChannel: ReceiveChannel<Unit>? = null

    internal var videoDebugEventProvider: VideoDebugEventProvider? = null

    private val asyncCoroutineScope = CoroutineScope(Dispatchers.IO)

    /**
     * Empty until reset assigns it, so reading collectors before startSampling yields no
     * collectors.
     */
    private var collectors: Map<DataCollector, DataTransformer<*>> = emptyMap()

    /**
     * Each collector's history of recent samples. Null entries are the placeholders that reset
     * adds.
     */
    private val samples: MutableMap<DataCollector, FixedSizeStack<Data?>> = mutableMapOf()

    /**
     * Chart series keyed by collector tag. prepareData rebuilds it from scratch on every tick.
     */
    private var charData = mutableMapOf<String, List<Any?>>()

    /**
     * Remembers the last orientation so that onConfigurationChanged rebuilds the layout only when
     * the orientation really changes.
     */
    private var lastOrientation: Int = 0

    /**
     * Every collector runs in its own async job at the same time, and awaitAll waits for all of
     * them before any push. Each tick therefore appends exactly one sample per collector that has
     * a history in samples.
     */
    private suspend fun collectData() {
        collectors
            .map { (collector, transformer) ->
                asyncCoroutineScope.async {
                    // The sample is paired with its collector so it is still attributed correctly
                    // after awaitAll returns a flat list.
                    collector to collector.collect()
                }
            }
            .awaitAll()
            .forEach { (collector, sample) ->
                synchronized(samples) { samples[collector]?.push(sample as Data?) }
            }
    }

    /**
     * The layout is inflated with this view as its root. The redraw call right away repaints the
     * existing charData into the new charts, so after a rotation they do not start blank.
     */
    private fun inflateAndComputeInsets() {
        LayoutInflater.from(context).inflate(R.layout.debug_video_view, this)
        redraw()
    }

    /**
     * The map stores transformers as DataTransformer<*>, so this cast is needed before transform.
     * A collector with no transformer gets an empty series.
     */
    @Suppress("UNCHECKED_CAST")
    private fun prepareData(): Unit = synchronized(samples) {
        charData.clear()
        // toMap iterates over a snapshot copy, not the live samples map.
        samples.toMap().forEach { (key, value) ->
            charData[key.tag()] = collectors[key]?.let { (it as DataTransformer<Data>).transform(value) }.orEmpty()
        }
    }

    /**
     * Tags with no matching ChartView in the layout are skipped. postInvalidate is used because
     * the ticker loop calls this from an IO thread.
     */
    private fun redraw() {
        synchronized(samples) { charData.toMap() }.forEach { (tag, data) ->
            findViewWithTag<ChartView>(tag)?.run {
                update(data)
                postInvalidate()
            }
        }
    }

    /**
     * Builds a new set of collector–transformer pairs and registers them before the new map
     * replaces the old one.
     */
    private fun reset() {
        val collectors: Map<DataCollector, DataTransformer<*>> = mapOf(
            CpuDataCollector() to CpuDataTransformer(),
            MemoryDataCollector(context.applicationContext) to MemoryDataTransformer(),
            AllocationDataCollector() to AllocationDataTransformer(),
            NetworkDataCollector() to NetworkDataTransformer(),
            SignalDataCollector(context.applicationContext) to SignalDataTransformer(),
            BufferHealthDataCollector(1000) to BufferHealthDataTransformer(),
        )
        // Both the collectors and every InfoView in the hierarchy become listeners, but only when
        // a provider has been set.
        videoDebugEventProvider?.let { provider ->
            collectors.keys.forEach { collector ->
                provider.registerVideoDebugEventListener(collector)
            }
            // Walk the whole view hierarchy to find every InfoView
            val stack = Stack<View>()
            // Depth-first walk with an explicit stack: direct children are pushed, each ViewGroup
            // pushes its own children, and any other view is skipped.
            stack.addAll((0 until childCount).map { getChildAt(it) })
            while (!stack.isEmpty()) {
                when (val element = stack.pop()) {
                    is InfoView -> provider.registerVideoDebugEventListener(element)
                    is ViewGroup -> stack.addAll((0 until element.childCount).map { element.getChildAt(it) })
                    else -> continue
                }
            }
        }

        this.collectors = collectors

        // Pre-fill each history with empty samples so the charts start with a full window
        this.collectors.forEach { (key, _) ->
            samples[key] =
                FixedSizeStack<Data?>(60).apply {
                    // With 60 null entries, each history is already full before the first tick, so
                    // the charts start with a complete window.
                    repeat(60) { add(null) }
                }
        }

        // Fills charData from the all-null histories, so charts have data even before the first
        // tick.
        prepareData()
    }

    /**
     * Saved ids with no matching InfoView in the newly inflated layout are ignored.
     */
    private fun restoreState(state: List<Pair<Int, Parcelable>>) {
        state.forEach { (viewId, parcelable) ->
            findViewById<InfoView>(viewId)?.let { view ->
                view.onRestoreInstanceStateInternal(parcelable)
            }
        }
    }

    private fun saveState(): List<Pair<Int, Parcelable>> {
        val state = mutableListOf<Pair<Int, Parcelable>>()
        val stack = Stack<View>()
        stack.addAll((0 until childCount).map { getChildAt(it) })
        while (!stack.isEmpty()) {
            when (val view = stack.pop()) {
                is InfoView -> {
                    // Only InfoViews with saving enabled and a real id are kept, because the id is
                    // the key restoreState uses to find the view again.
                    if (view.isSaveEnabled && view.id != View.NO_ID) {
                        view.onSaveInstanceStateInternal()?.let { parcelable ->
                            state.add(view.id to parcelable)
                        }
                    }
                }

                is ViewGroup -> stack.addAll((0 until view.childCount).map { view.getChildAt(it) })
                else -> continue
            }
        }
        return state
    }

    /**
     * The order is: save state, unregister the old InfoViews, remove them, re-inflate, restore
     * state, then register the new InfoViews. Without the unregister step the provider would keep
     * references to views that have been detached.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        if (newConfig.orientation != lastOrientation) {
            val currentState = saveState()
            videoDebugEventProvider?.let { provider ->
                val stack = Stack<View>()
                stack.addAll((0 until childCount).map { getChildAt(it) })
                while (!stack.isEmpty()) {
                    when (val view = stack.pop()) {
                        is InfoView -> provider.unregisterVideoDebugEventListener(view)
                        is ViewGroup -> stack.addAll((0 until view.childCount).map { view.getChildAt(it) })
                        else -> continue
                    }
                }
            }
            removeAllViews()
            inflateAndComputeInsets()
            restoreState(currentState)
            videoDebugEventProvider?.let { provider ->
                val stack = Stack<View>()
                stack.addAll((0 until childCount).map { getChildAt(it) })
                while (!stack.isEmpty()) {
                    when (val view = stack.pop()) {
                        is InfoView -> provider.registerVideoDebugEventListener(view)
                        is ViewGroup -> stack.addAll((0 until view.childCount).map { view.getChildAt(it) })
                        else -> continue
                    }
                }
            }
        }
        // Updated even when the orientation is unchanged, so the next comparison uses the latest
        // value.
        lastOrientation = newConfig.orientation
    }

    /**
     * Sampling stops and listeners are unregistered first. Cancelling the scope's children then
     * ends any coroutine still running in it, including collect calls in progress, while the
     * scope stays usable for a later startSampling.
     */
    override fun onDetachedFromWindow() {
        stopSampling()
        asyncCoroutineScope.coroutineContext.cancelChildren()
        super.onDetachedFromWindow()
    }

    /**
     * Passes the live-edge delta on to every InfoView, wherever it sits in the hierarchy.
     */
    override fun onLiveEdgeDeltaChanged(deltaMs: Long) {
        val stack = Stack<View>()
        stack.addAll((0 until childCount).map { getChildAt(it) })
        while (!stack.isEmpty()) {
            when (val view = stack.pop()) {
                is InfoView -> view.onLiveEdgeDeltaChanged(deltaMs)
                is ViewGroup -> stack.addAll((0 until view.childCount).map { view.getChildAt(it) })
                else -> continue
            }
        }
    }

    internal fun startSampling() {
        if (tickerChannel != null) return
        reset()
        // The ticker fires every 1000 ms and runs in the sampling scope's context, so cancelling
        // that scope also stops it.
        tickerChannel = ticker(delayMillis = 1000, context = asyncCoroutineScope.coroutineContext)
        asyncCoroutineScope.launch {
            // The loop ends when stopSampling cancels the channel. Each tick collects, transforms
            // and redraws, in that order.
            for (tick in tickerChannel!!) {
                collectData()
                prepareData()
                redraw()
            }
        }
    }

    internal fun stopSampling() {
        tickerChannel?.cancel()
        tickerChannel = null
        videoDebugEventProvider?.let { provider ->
            collectors.keys.forEach { collector ->
                provider.unregisterVideoDebugEventListener(collector)
            }
            val stack = Stack<View>()
            stack.addAll((0 until childCount).map { getChildAt(it) })
            while (!stack.isEmpty()) {
                when (val view = stack.pop()) {
                    is InfoView -> provider.unregisterVideoDebugEventListener(view)
                    is ViewGroup -> stack.addAll((0 until view.childCount).map { view.getChildAt(it) })
                    else -> continue
                }
            }
        }
        // The charts are cleared whether or not a provider is set.
        val stack = Stack<View>()
        stack.addAll((0 until childCount).map { getChildAt(it) })
        while (!stack.isEmpty()) {
            when (val view = stack.pop()) {
                is ChartView -> view.clear()
                is ViewGroup -> stack.addAll((0 until view.childCount).map { view.getChildAt(it) })
                else -> continue
            }
        }
        // An empty map keeps later reads of collectors valid, so a second stopSampling call
        // unregisters nothing and does not throw.
        synchronized(samples) {
            this.collectors = emptyMap()
            samples.clear()
            charData.clear()
        }
    }

    /**
     * The layout is inflated at construction, and the current orientation is recorded as the
     * baseline for onConfigurationChanged.
     */
    init {
        inflateAndComputeInsets()
        lastOrientation = resources.configuration.orientation
    }

    companion object
}
