package com.cylara.identity.analytics

import com.cylara.identity.mparticle.params.OpenType
import com.cylara.identity.mparticle.params.PageName

/** An event dispatcher whose page changes as the user moves through the screens. */
interface IdentityEventDispatcherWithMutablePage : IdentityEventDispatcher {
    fun init(registrationReferrer: String, openType: OpenType, referringPage: String)

    fun setPage(page: PageName)
}
