/*
 * Turns any of the three session error kinds into a CommonPlayerError.
 * DefaultImpls.toCommonPlayerError tests PlayerError, PlaybackDrmError and OvpException in that
 * order and hands off to each one's own conversion.
 */
package com.sky.core.player.sdk.exception;

import com.sky.core.player.addon.common.error.CommonPlayerError;

import kotlin.NoWhenBranchMatchedException;

// Filename: SessionError.java
public interface SessionError {

    String getErrorCode();

    // Only PlayerError knows a position; the others have none.
    default Long getErrorLastKnownPosition() {
        return null;
    }

    abstract class DefaultImpls {
        public static CommonPlayerError toCommonPlayerError(SessionError sessionError) {
            if (sessionError instanceof PlayerError) {
                return ((PlayerError) sessionError).toCommon();
            }
            if (sessionError instanceof PlaybackDrmError) {
                return ((PlaybackDrmError) sessionError).toCommon();
            }
            if (sessionError instanceof OvpException) {
                return ((OvpException) sessionError).toCommon();
            }
            // Any other SessionError implementation reaches this throw, and so does a null
            // argument, because instanceof is false for null.
            throw new NoWhenBranchMatchedException();
        }
    }

    default CommonPlayerError toCommonPlayerError() {
        return DefaultImpls.toCommonPlayerError(this);
    }
}
