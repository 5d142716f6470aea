/*
 * The SDK's databases as the rest of the SDK sees them: the offline database, and observers told of
 * table changes and of destructive migrations (SdkDatabasesImpl builds them).
 */
package com.sky.core.player.sdk.db

abstract class SdkDatabases {
    abstract val offlineDb: OfflineInfoDatabase

    abstract fun registerDatabaseObservable(observable: DatabaseObservable)
}
