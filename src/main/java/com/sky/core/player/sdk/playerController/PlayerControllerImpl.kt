/*
 * Owns at most one live session at a time. startSession builds a SessionControllerInternal through
 * the dependency injector, stores it, reports it to the PlayerControllerManager, and refuses to
 * start another while one is stored. The stored session is cleared only by the clearSession lambda
 * handed to the session in its args, which also marks this controller inactive and resets DRM;
 * endSession merely asks the session to stop. An optional Lifecycle ends the session on stop and
 * releases the injector on destroy, and debug builds also enforce main-thread calls and log the
 * session options.
 */
package com.sky.core.player.sdk.playerController

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.sky.core.player.sdk.ads.AdListener
import com.sky.core.player.sdk.cvLogger.CvLog
import com.sky.core.player.sdk.data.SessionControllerArgs
import com.sky.core.player.sdk.data.SessionItem
import com.sky.core.player.sdk.data.SessionMetadata
import com.sky.core.player.sdk.data.SessionOptions
import com.sky.core.player.sdk.di.ReleasableDiAware
import com.sky.core.player.sdk.exception.FrameworkError
import com.sky.core.player.sdk.playerEngine.drm.DrmProvider
import com.sky.core.player.sdk.prefetch.PrefetchingController
import com.sky.core.player.sdk.prefetch.PrefetchingControllerInternal
import com.sky.core.player.sdk.sessionController.SessionController
import com.sky.core.player.sdk.sessionController.SessionControllerInternal
import com.sky.core.player.sdk.sessionController.SessionEventListener
import com.sky.core.player.sdk.util.checkMainThreadOrRaiseException
import kotlin.reflect.full.declaredMemberProperties
import org.kodein.di.direct
import org.kodein.di.instance

internal class PlayerControllerImpl(
    lifecycle: Lifecycle?,
    private var playerInjector: ReleasableDiAware?,
    private val isDebugBuild: Boolean
) :
    PlayerController {

    private var currentSessionController: SessionControllerInternal? = null

    init {
        lifecycle?.addObserver(object : DefaultLifecycleObserver {

            override fun onDestroy(owner: LifecycleOwner) {
                CvLog.i("PlayerController") { "Lifecycle onDestroy, releasing player" }

                release()
            }

            override fun onStop(owner: LifecycleOwner) {
                CvLog.i("PlayerController") { "Lifecycle onStop, ending session" }

                endSession()
            }
        })
    }

    /**
     * getPlayerInjectorOrThrow runs while the object is being constructed, so a null injector
     * fails construction before any session exists.
     */
    private val playerControllerManager: PlayerControllerManager by getPlayerInjectorOrThrow().instance()
    private val drmProvider: DrmProvider by getPlayerInjectorOrThrow().instance()

    /**
     * Emptying the slot here is what lets startSession accept a new session; until this runs, a
     * second startSession throws FrameworkError.
     */
    private val clearSession = {
        playerControllerManager.becameInactive(this)
        currentSessionController?.shutdown()
        currentSessionController = null
        drmProvider.resetDrm()
    }

    private fun getPlayerInjectorOrThrow(): ReleasableDiAware {
        return playerInjector ?: throw IllegalArgumentException(
            "${PlayerControllerImpl::class.java.simpleName} playerInjector is null!"
        )

    }

    private fun makeSessionInternal(
        sessionItem: SessionItem,
        options: SessionOptions,
        sessionMetadata: SessionMetadata,
        sessionEventListener: SessionEventListener?,
        prefetchingController: PrefetchingController?,
        adEventListeners: List<AdListener>

    ): SessionControllerInternal {
        // A prefetching controller that is not a PrefetchingControllerInternal is passed on as
        // null by the safe cast.
        val args = SessionControllerArgs(
            sessionItem, options, sessionMetadata, sessionEventListener,
            prefetchingController as? PrefetchingControllerInternal, adEventListeners, clearSession
        )

        // Resolved through a Kodein binding that takes args as its argument.
        return getPlayerInjectorOrThrow().direct.instance(arg = args)
    }

    /**
     * Does not end a running session; it only releases the injector and drops the reference.
     */
    private fun release() {
        playerInjector?.release()
        playerInjector = null
    }

    /**
     * @see [PlayerController.endSession]
     */
    override fun endSession() {
        CvLog.i("PlayerController") { "endSession" }

        if (isDebugBuild)
            checkMainThreadOrRaiseException()

        // The field is not cleared here; it is emptied only through clearSession.
        currentSessionController?.stop()
    }

    /**
     * @see [PlayerController.startSession]
     */
    @Suppress("MaxLineLength")
    override fun startSession(
        sessionItem: SessionItem,
        options: SessionOptions,
        sessionMetadata: SessionMetadata?,
        sessionEventListener: SessionEventListener?,
        prefetchingController: PrefetchingController?,
        adEventListeners: List<AdListener>

    ): SessionController {
        CvLog.i("PlayerController") { "startSession: $sessionItem" }
        if (isDebugBuild) {
            CvLog.i("PlayerController") {
                buildString {
                    append("Session options: ")
                    appendSessionOptions(options)
                }
            }
            checkMainThreadOrRaiseException()
        }

        // Duplicate starts are rejected rather than replacing the stored session.
        if (currentSessionController != null) {
            throw FrameworkError(
                "Active Session Exists",
                "Clean up the current active session before starting a new one"
            )
        }

        // A null metadata is replaced with a default SessionMetadata before the session is built.
        val sessionController = makeSessionInternal(
            sessionItem, options, sessionMetadata?: SessionMetadata(), sessionEventListener, prefetchingController, adEventListeners
        )
        currentSessionController = sessionController
        playerControllerManager.becameActive(this, sessionItem)
        return sessionController

    }

    companion object {
        /**
         * Every property of the given options is compared against this instance to mark which
         * values were changed.
         */
        private val defaultSessionOptions = SessionOptions()

        // Lists every SessionOptions property, marking the ones that differ from the defaults with "*"
        private fun StringBuilder.appendSessionOptions(options: SessionOptions) {
            append("{\n")
            SessionOptions::class.declaredMemberProperties.forEach {
                val value = it.get(options)
                // Comparison uses equals on each value, so distinct objects that compare equal
                // count as default.
                val isDefault = value == (it.get(defaultSessionOptions))
                // Both prefixes are four characters wide, so names stay aligned; a changed
                // property prints as "  * name: value".
                append(if (isDefault) "    " else "  * ")
                append(it.name)
                append(": ")
                when {
                    value == null -> append("null")
                    // This property's value is not printed, only a placeholder.
                    it.name == "manifestUrlTransformer" -> append("[...]")
                    else -> append(value)
                }
                append("\n")
            }
            append("}")
        }
    }
}
