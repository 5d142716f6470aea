/*
 * Parses a colon-separated time stamp of one to three parts into float seconds, returning -1 when
 * it has more parts.
 */
package com.solroria.androidadinsertion.util

import timber.log.Timber

class TimeConversion {
    companion object {
        fun dayStampToSeconds(time: String): Float {
            var seconds = -1f
            val list = time.split(":")
            when(list.size){
                // Example: "01:02:03.5" gives 3723.5; a non-numeric part throws.
                3 -> seconds = list[0].toFloat()*3600 + list[1].toFloat()*60 + list[2].toFloat()
                2 -> seconds = list[0].toFloat()*60 + list[1].toFloat()
                1 -> seconds = list[0].toFloat()
                else ->  Timber.w("dayStamp Conversion entered was not of format HH:MM:SS | MM:SS | :SS")
            }
            return seconds
        }
    }

}
