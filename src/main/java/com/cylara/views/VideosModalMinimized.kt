/*
 * Minimized videos modal: inflates the videos_modal layout into itself, then runs the inherited
 * setup.
 */
package com.cylara.views

import android.content.Context
import android.util.AttributeSet

import com.cylara.R

class VideosModalMinimized @JvmOverloads constructor(context: Context, attrs: AttributeSet?=null, defStyleAttr: Int =0) :VideosModal(context, attrs, defStyleAttr){
    init {
        inflate(context, R.layout.videos_modal, this)
        setup()
    }
}
