package com.cylara.video

import com.cylara.ContentStandInServer

/**
 * The content and media stand-ins of the video tests: a test class starts them before its
 * tests ([start], from its @BeforeClass) and stops them after ([stop], from its @AfterClass).
 */
object VideoStandIns {
    private var content: ContentStandInServer? = null
    lateinit var media: MediaStandInServer
        private set

    fun start() {
        content = ContentStandInServer()
        media = MediaStandInServer()
    }

    fun stop() {
        content?.close()
        media.close()
    }
}
