package com.cylara.views.onboarding

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.analytics.PageNameComponent
import com.cylara.analytics.PageTitle
import com.cylara.databinding.OnboardingNotificationStepBinding
import com.cylara.injection.AppModule
import com.cylara.utils.NotificationHelper
import com.cylara.views.setGone

/**
 * This step asks for notification permission through the event bus and shows the thanks view once
 * any result comes back.
 */
class OnboardingNotificationStepView constructor(context: Context, attr: AttributeSet? = null) : OnboardingStepBaseView(context, attr) {

    private lateinit var binding: OnboardingNotificationStepBinding

    init {
        // The view registers for bus events while attached to a window. It unregisters when a
        // permission result arrives or when it is detached.
        pageTitle = PageTitle.NOTIFICATION
        pageName = ArrayList()
        pageName.add(PageNameComponent.DEVICE)
        clipChildren = false
        binding = OnboardingNotificationStepBinding.inflate(LayoutInflater.from(context), this, true)

        // Dynamically set message
        binding.thanksView.subtitleText.text = context.getString(R.string.onboarding_notification_thanks_text)

        binding.turnOnNotificationsButton.setOnClickListener {
            // The activity owns the permission request and answers with
            // NotificationPermissionResult.
            AppModule.eventBus.post(MainActivity.NotificationPermissionRequest())
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        AppModule.eventBus.register(this)
    }

    override fun onDetachedFromWindow() {
        AppModule.eventBus.unregister(this)
        super.onDetachedFromWindow()
    }

    /**
     * Called by the event bus for any permission result, granted or not. The view unregisters
     * after the first result, so later results are ignored until it is attached again.
     */
    fun onEventMainThread(event: MainActivity.NotificationPermissionResult) {
        binding.thanksView.root.setGone(false)
        binding.itemsContainer.setGone(true)
        AppModule.eventBus.unregister(this)
        // The stored notification state is synced here because the user may have denied the
        // request.
        NotificationHelper.syncNotificationEnabledState()
    }
}
