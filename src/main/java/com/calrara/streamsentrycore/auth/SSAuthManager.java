/*
 * Declares the authentication contract: initialize with a Context, config Module and callback,
 * then check authentication status, which yields an MVPD, and authorize a resource by program id,
 * all through nested callbacks.
 */
package com.calrara.streamsentrycore.auth;

import android.content.Context;

import com.calrara.streamsentrycore.model.ConfigError;
import com.calrara.streamsentrycore.model.MVPD;

public interface SSAuthManager {

    interface CheckAuthenticationStatusCallback {
        void onAuthenticated(MVPD mvpd);
    }
    interface AuthorizeResourceCallback {

    }
    interface InitAuthManagerCallback {
        void onInitializationFailure(ConfigError configError);
    }

    interface LogoutCallback {

    }

    /**
     * Initialization failures reach the caller as a ConfigError through the callback.
     */
    void initialize(Context context, com.calrara.streamsentrycore.config.Module module, InitAuthManagerCallback initAuthManagerCallback);
    void checkAuthenticationStatus(CheckAuthenticationStatusCallback callback);

    void authorizeResource(String programId ,AuthorizeResourceCallback callback);

}
