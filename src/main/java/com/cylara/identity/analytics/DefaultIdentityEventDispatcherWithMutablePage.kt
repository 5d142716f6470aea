package com.cylara.identity.analytics

import com.cylara.identity.mparticle.params.PageName

/**
 * Extension of [DefaultIdentityEventDispatcher] that allows the page of the
 * authentication arguments to be modified after initialization.
 */
public class DefaultIdentityEventDispatcherWithMutablePage :
    DefaultIdentityEventDispatcher(), IdentityEventDispatcherWithMutablePage {

    /**
     * Replaces the whole arguments object with a copy, so only later events carry the new page.
     */
    override fun setPage(page: PageName) {
        authenticationArguments = authenticationArguments.copy(
            pageName = page,
        )
    }
}
