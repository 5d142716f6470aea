/*
 * Pager counterpart of ComponentAdapter, whose pages come from the collector and are rendered by a
 * ComponentPagerPresenter.
 */
package com.cylara.adapters.component

import com.cylara.adapters.core.CorePagerAdapter
import com.cylara.adapters.core.PagerCollector

open class ComponentPagerAdapter(
    collector: PagerCollector<ComponentItem>
): CorePagerAdapter<ComponentItem>(
    ComponentPagerPresenter(), collector
)
