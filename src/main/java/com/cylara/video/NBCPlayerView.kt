package com.cylara.video

import android.util.Xml
import com.cylara.R
import org.xmlpull.v1.XmlPullParser
import android.content.Context
import android.content.res.XmlResourceParser
import android.util.AttributeSet
import androidx.media3.ui.PlayerView

class NBCPlayerView : PlayerView {

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : this(context, attrs, defStyleAttr, attrs ?: codeAttributes(context))

    private constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, resolved: AttributeSet) : super(context, resolved, defStyleAttr) {
        if (attrs == null) (resolved as? XmlResourceParser)?.close()
    }

    private companion object {
        /**
         * A view made in code names the app's media3 player layout (R.layout.nbc_player_view):
         * media3's default layout name is also used by exoplayer2's ui library, whose copy wins.
         */
        fun codeAttributes(context: Context): AttributeSet {
            val parser = context.resources.getXml(R.xml.nbc_player_view)
            while (parser.next() != XmlPullParser.START_TAG) Unit
            return Xml.asAttributeSet(parser)
        }
    }

    /**
     * Pauses and releases whatever player is attached once the view leaves the window, so a
     * detached view never keeps decoding or holding the player.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        player?.pause()
        player?.release()
    }

}
