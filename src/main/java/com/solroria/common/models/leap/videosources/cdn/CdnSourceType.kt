/*
 * Names the two CDN source roles, primary and backup.
 */
package com.solroria.common.models.leap.videosources.cdn

enum class CdnSourceType {
    Primary,
    Backup
}
