package com.cylara.activities

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.cylara.analytics.AnalyticsEventTracker
import com.cylara.injection.AppModule

/**
 * Base of the app's screens. onCreate calls the no-argument [setContentView], where each screen
 * inflates its layout and sets its toolbar, so its views exist right after super.onCreate. The
 * analytics hear of each screen's create, resume, pause and destroy.
 */
abstract class BaseActivity : AppCompatActivity() {

    val eventTracker: AnalyticsEventTracker = AppModule.eventTracker

    /** Sets up the action bar a screen has just installed with setSupportActionBar. */
    val actionBarHelper = ActionBarHelper()

    inner class ActionBarHelper {
        /** Back arrow on, the toolbar's own views carry the title. */
        fun onCreate() {
            supportActionBar?.apply {
                setDisplayHomeAsUpEnabled(true)
                setDisplayShowTitleEnabled(false)
            }
        }
    }

    abstract fun setContentView()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView()
        eventTracker.activityCreate()
    }

    override fun onResume() {
        super.onResume()
        eventTracker.activityResume(this)
    }

    override fun onPause() {
        eventTracker.activityPause()
        super.onPause()
    }

    override fun onDestroy() {
        eventTracker.activityDestroy()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressedDispatcher.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
