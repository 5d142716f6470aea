package com.cylara.views

/** How an item's label is drawn: plain, highlighted (breaking, opinion) or red. */
enum class LabelStyle {
    DEFAULT,
    HIGHLIGHT,
    RED
}
