/*
 * Where the playhead stood relative to the ad breaks when an error happened (in an advert, just
 * before or after a break, or in main content); its code goes into the session's error codes
 * (ErrorCodeBuilder).
 */
package com.sky.core.player.sdk.common

enum class AdStateCode {
    Advert,
    PreAdBreak,
    PostAdBreak,
    MainContent;

    val code: String get() = name
}
