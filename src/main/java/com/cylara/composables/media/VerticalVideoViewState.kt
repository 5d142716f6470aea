package com.cylara.composables.media

/**
 * The pager page reads the view model's screen state under this name.
 */
typealias VerticalVideoViewState = VerticalVideoViewModel.ViewState
