/*
 * Stand-in for the helio player engine (com.comcast.helio, not served by any registry): marks the
 * media played from a download (DASH, HLS, SS offline media).
 */
package com.comcast.helio.source.offline

interface OfflineMedia
