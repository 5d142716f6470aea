/*
 * Holds fixed branding definitions for themed sections, each pairing an identifier and title with
 * two logos, three colour modes and two navigation targets.
 */
package com.cylara.composables

import com.cylara.model.structures.BrandingColorModes
import com.cylara.model.structures.BrandingColors
import com.cylara.model.structures.BrandingData
import com.cylara.model.structures.BrandingLogo
import com.cylara.model.structures.BrandingNavigation

object Brandings {
    /**
     * Private, so only code inside this object can reach it; its first two colour modes share one
     * value and the third differs.
     */
    private val olympics = BrandingData(
        "olympics",
        "Paris 2024 Olympics",
        BrandingLogo("https://media.news.example/image/upload/rockcms/2024-04/logo-paris2024-onlight-e4dffc.png"),
        BrandingLogo("https://media.news.example/image/upload/rockcms/2024-04/logo-paris2024-ondark-707dd3.png"),
        BrandingColors(
            BrandingColorModes("#102039"),
            BrandingColorModes("#102039"),
            BrandingColorModes("#3061FF"),
        ),
        BrandingNavigation(
            "curation/mobile/news/olympics-2024",
            "https://www.news.example/olympics",
        ),
    )

    /**
     * Public entry whose three colour modes all use the same value; its navigation pairs a
     * curation path with a web address, in the same order as the olympics entry.
     */
    val think = BrandingData(
        "think",
        "Think",
        BrandingLogo("https://media.news.example/image/upload/newscms/2021_16/3467154/logo-think-positive-120h.png"),
        BrandingLogo("https://media.news.example/image/upload/newscms/2021_16/3467153/logo-think-negative-120h.png"),
        BrandingColors(
            BrandingColorModes("#FF5042"),
            BrandingColorModes("#FF5042"),
            BrandingColorModes("#FF5042"),
        ),
        BrandingNavigation(
            "curation/mobile/news/think",
            "https://www.news.example/think/",
        ),
    )
}
