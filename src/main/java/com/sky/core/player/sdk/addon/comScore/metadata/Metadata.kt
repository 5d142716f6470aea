/*
 * Base for the comScore label maps; toNative turns each Label key into its label string for the
 * native library.
 */
package com.sky.core.player.sdk.addon.comScore.metadata

import com.sky.core.player.sdk.addon.comScore.internal.Label

public abstract class Metadata<T> protected constructor(
    private val props: T,
) where T : Map<Label, String> {

    public fun toNative(): Map<String, String> = props.map { (k, v) -> Pair(k.label, v) }.toMap()
}
