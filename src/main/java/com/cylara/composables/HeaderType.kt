package com.cylara.composables

import androidx.annotation.DimenRes
import com.cylara.R

/** The two module header styles: a front's primary header and the smaller secondary one. */
enum class HeaderType(val params: Params) {
    PRIMARY(
        Params(
            topPaddingResId = R.dimen.header_decorated_padding_top,
            bottomPaddingResId = R.dimen.header_no_image_padding_bottom,
            logoHeightResId = R.dimen.logo_module_height,
            textSizeResId = R.dimen.module_header_text_size
        )
    ),
    SECONDARY(
        Params(
            topPaddingResId = R.dimen.header_secondary_decorated_padding_top,
            bottomPaddingResId = R.dimen.header_secondary_no_image_padding_bottom,
            logoHeightResId = R.dimen.logo_section_height,
            textSizeResId = R.dimen.module_header_secondary_text_size
        )
    );

    /** The dimension resources a header of this type is drawn with. */
    class Params(
        @DimenRes val topPaddingResId: Int,
        @DimenRes val bottomPaddingResId: Int,
        @DimenRes val logoHeightResId: Int,
        @DimenRes val textSizeResId: Int
    )
}
