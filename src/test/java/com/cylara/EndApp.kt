package com.cylara

import android.os.Looper
import androidx.test.platform.app.InstrumentationRegistry
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import com.cylara.injection.AppModule
import com.cylara.model.structures.Config
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ActivityReflector
import org.robolectric.util.reflector.Reflector.reflector

/**
 * Ends what an app test started. AppModule (event bus, overlay player, config and tier) outlives
 * each test's application, so what a test leaves running reaches the tests after it: its activities
 * stay registered on the bus and answer their route events, a player left in the overlay restarts
 * in the next main screen's onStart, the tier chosen in the settings picks the next start's config.
 * Every test that starts the app or builds one of its activities declares
 * `@get:Rule val endApp = EndApp()`: after each test the activities still alive are paused, stopped
 * and destroyed as the system would (the overlay's player is released as its activity stops), what
 * their ending posts to the main looper runs before Robolectric drops it (a dropped dispatch of
 * Compose's main dispatcher, a static, is never sent again, and the next tests' composables stall),
 * and the tier is back to its default.
 */
class EndApp : ExternalResource() {
    override fun after() {
        val monitor = ActivityLifecycleMonitorRegistry.getInstance()
        val instrumentation = InstrumentationRegistry.getInstrumentation()
        fun activities(vararg stages: Stage) = stages.flatMap { monitor.getActivitiesInStage(it) }
        activities(Stage.RESUMED).forEach { instrumentation.callActivityOnPause(it) }
        activities(Stage.STARTED, Stage.RESTARTED, Stage.PAUSED).forEach { reflector(ActivityReflector::class.java, it).performStop(true, "stop()") }
        activities(Stage.CREATED, Stage.STOPPED).forEach {
            instrumentation.callActivityOnDestroy(it)
            // As the system (and ActivityController.destroy) does: the window's views are detached.
            it.window.peekDecorView()?.takeIf { view -> view.isAttachedToWindow }?.let { view -> it.windowManager.removeViewImmediate(view) }
        }
        shadowOf(Looper.getMainLooper()).idle()
        if (AppModule.isInitialized()) AppModule.modelStore.appConfig.changeTier(Config.Tier.PROD)
    }
}
