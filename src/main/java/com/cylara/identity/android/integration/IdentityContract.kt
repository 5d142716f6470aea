/*
 * Connects the identity activity to the Activity Result API: callers launch it with IdentityArgs
 * and get back an IdentityResult. The extra keys must match on both sides: createIntent and
 * getArgs use "IDENTITY_ARGS", while makeResultIntent and parseResult use "IDENTITY_RESULT".
 */
package com.cylara.identity.android.integration

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.cylara.identity.android.activity.IdentityActivity
import com.cylara.identity.mparticle.params.OpenType

class IdentityContract : ActivityResultContract<IdentityArgs, IdentityResult>() {

    override fun createIntent(context: Context, input: IdentityArgs): Intent {
        return Intent(context, IdentityActivity::class.java).apply {
            putExtra("IDENTITY_ARGS", input)
        }
    }

    /**
     * A non-OK code, a null intent or a missing extra all become Unauthenticated; for example,
     * backing out gives RESULT_CANCELED and so Unauthenticated.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): IdentityResult {
        val result = intent?.getParcelableExtra<IdentityResult>("IDENTITY_RESULT")

        return if (resultCode == Activity.RESULT_OK && result != null) {
            result
        } else {
            IdentityResult.Unauthenticated
        }
    }

    companion object {

        /**
         * Order of precedence: the explicit args extra, then a deeplink data URI, then all
         * defaults.
         */
        internal fun getArgs(intent: Intent?): IdentityArgs {
            return getDefaultArgs(intent) ?: getDeeplinkArgs(intent) ?: IdentityArgs()
        }

        private fun getDefaultArgs(intent: Intent?): IdentityArgs? {
            return intent?.getParcelableExtra("IDENTITY_ARGS")
        }

        /**
         * Returns null when there is no data URI; otherwise the full URI string becomes
         * referringPage.
         */
        private fun getDeeplinkArgs(intent: Intent?): IdentityArgs? {
            intent?.data ?: return null
            val deeplink = intent.dataString

            return IdentityArgs(
                registrationReferrer = "Deeplink",
                openType = OpenType.DeepLink,
                referringPage = deeplink ?: "None"
            )
        }

        internal fun makeResultIntent(result: IdentityResult): Intent {
            val resultIntent = Intent()
            resultIntent.putExtra("IDENTITY_RESULT", result)
            return resultIntent
        }
    }
}
