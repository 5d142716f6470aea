/*
 * Picks a reflection-built adapter for a player object, runs its initialization and returns it, or
 * returns null when no adapter fits.
 */
package com.conviva.sdk;

import com.conviva.api.SystemSettings;
import com.conviva.internal.ModuleInterface;
import com.conviva.playerinterface.ConvivaSDKExoPlayer;
import com.google.android.exoplayer2.ExoPlayer;

import java.lang.reflect.InvocationTargetException;

/**
 * Player proxy manager for converting plugins to default api
 */

class ConvivaProxyMonitor {

    @SuppressWarnings ( "all" )
    static ModuleInterface initConvivaDropIn(Object player, ConvivaVideoAnalytics cva) {

        Class playerProx = null;
        Class playerClass = player.getClass();

        try {
            // Only ExoPlayer instances, including subclasses and implementations, get an adapter;
            // any other player leaves playerProx null and the method returns null.
            if (ExoPlayer.class.isAssignableFrom(playerClass)) {
                playerProx = ConvivaSDKExoPlayer.class;
            }
        } catch (Exception e) {
            cva.log("No player proxy initialized : " + e.getMessage(), SystemSettings.LogLevel.INFO);
        }

        //register other player proxy if any.

        if(playerProx!=null){
            try {
                // The adapter needs a public constructor taking (Object, ConvivaVideoAnalytics),
                // and each reflection failure is logged at INFO before falling through to null. An
                // exception thrown inside the constructor arrives as InvocationTargetException and
                // is logged by its cause.
                ModuleInterface initializer = (ModuleInterface)playerProx.getConstructor(
                        new Class[]{Object.class, ConvivaVideoAnalytics.class}).
                        newInstance(new Object[]{player,cva});

                initializer.initializeModule();
                return initializer;
            } catch (InstantiationException e) {
                cva.log("1 No player proxy initialized : " + e.getMessage(), SystemSettings.LogLevel.INFO);
            } catch (IllegalAccessException e) {
                cva.log("2No player proxy initialized : " + e.getMessage(), SystemSettings.LogLevel.INFO);
            } catch (InvocationTargetException e) {
                cva.log("3No player proxy initialized : " + e.getCause(), SystemSettings.LogLevel.INFO);
            } catch (NoSuchMethodException e) {
                cva.log("4No player proxy initialized : " + e.getMessage(), SystemSettings.LogLevel.INFO);
            }
        }

        return null;
    }
}
