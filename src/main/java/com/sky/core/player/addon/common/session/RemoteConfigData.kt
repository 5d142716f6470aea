package com.sky.core.player.addon.common.session

/**
 * The meta data for the remote configuration.
 *
 * @property path Personalisation that is used
 * @property commitHash Commit hash for the personalisation used
 * @property publishDate Date the personalisation was published
 * @property failoverReason Reason the personalisation was in failover. Null if not in failover.
 * @property disabled Indicator of the configuration disabled status.
 */
public data class RemoteConfigData(
    val path: String?,
    val commitHash: String?,
    val publishDate: String?,
    val failoverReason: String?,
    val disabled: Boolean
)
