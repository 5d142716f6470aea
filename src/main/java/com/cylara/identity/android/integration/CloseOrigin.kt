package com.cylara.identity.android.integration

/** What closed the identity screens: a button the user pressed, or the flow itself after a success. */
enum class CloseOrigin {
    CLOSE_BUTTON,
    BACK_BUTTON,
    AUTOMATIC,
    EXPLORE_BUTTON,
}
