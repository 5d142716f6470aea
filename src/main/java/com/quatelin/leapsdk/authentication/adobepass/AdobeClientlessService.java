/*
 * Exposes sign-in check, logout, login and provider-list operations by forwarding every call to
 * the single StreamAuthentication built in the constructor, so all calls share its HTTP client,
 * configuration and auth state. The check and logout calls report through an AuthRequestListener.
 * Login and the provider list instead return Observables that send nothing until the caller
 * subscribes.
 */
package com.quatelin.leapsdk.authentication.adobepass;

import android.content.Context;

import androidx.annotation.NonNull;

import com.quatelin.leapsdk.authentication.common.AdobeAuth;

import io.reactivex.Observable;

public class AdobeClientlessService {

    private final StreamAuthentication streamAuthentication;
    /**
     *  Adobe authentication SDK for JVM
     *
     * @param context object
     * @param config for authentication
     */
    public AdobeClientlessService(@NonNull Context context, @NonNull AdobeConfig config) {
        // Any exception from the StreamAuthentication constructor propagates out of this one,
        // including its RuntimeException for a null context.
        streamAuthentication = new StreamAuthentication(context, config);
    }

    /**
     * Check authentication on adobe
     *
     * @param requestorId
     * @param listener
     */
    public void isSignedIn(@NonNull String requestorId, @NonNull AuthRequestListener listener) {
        streamAuthentication.checkAuth(requestorId, listener);
    }

    /**
     * Perform logout
     *
     * @param requestorId
     * @param listener
     */
    public void logout(@NonNull String requestorId, @NonNull AuthRequestListener listener) {
        streamAuthentication.doLogout(requestorId, listener);
    }

    /**
     * Perform login
     *
     * @param mvpd
     * @param requestorId
     */
    public Observable<AdobeAuth> login(String mvpd, String requestorId) {
        // The returned chain has no schedulers set, so the caller decides which threads it runs on
        // and when it subscribes.
        return streamAuthentication.doAuthN(mvpd, requestorId);
    }

    /**
     * Get the list of Mvpds
     */
    public Observable<AdobeAuth> getMpvdList(@NonNull String requestorId) {
        return streamAuthentication.getMvpdList(requestorId);
    }
}
