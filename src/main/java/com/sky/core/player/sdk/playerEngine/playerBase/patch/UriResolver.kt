/*
 * How a DASH manifest patcher maps a manifest's URI: given the URI and a second argument (the live
 * item passes whether the player is playing), the URI to use.
 */
package com.sky.core.player.sdk.playerEngine.playerBase.patch

import android.net.Uri

typealias UriResolver<U, P> = (U, P) -> Uri
