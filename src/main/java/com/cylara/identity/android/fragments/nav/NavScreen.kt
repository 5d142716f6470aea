package com.cylara.identity.android.fragments.nav

/** A screen of the identity navigation graph; [currentNavId] is its destination id. */
interface NavScreen {
    val currentNavId: Int
}

/** Holds the destination id a screen delegates [NavScreen] to. */
class DefaultNavScreen(override val currentNavId: Int) : NavScreen
