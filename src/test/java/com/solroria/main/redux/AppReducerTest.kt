/*
 * Runs appReducer in new rekotlin stores rather than the shared ReStore, so each test starts from
 * a null state. One test checks that a resource update passing through configMiddleware stores the
 * resource and clears a splice set earlier. The other checks that two counter actions leave
 * adCount at 2.
 */
package com.solroria.main.redux

import com.solroria.common.models.Resource
import com.solroria.main.redux.actions.AdCounterIncreaseAction
import com.solroria.main.redux.actions.ResourceUpdated
import com.solroria.main.redux.actions.SCTEMessageStartedAction
import com.solroria.main.redux.middleware.configMiddleware
import com.solroria.main.redux.reducers.appReducer
import com.solroria.scte35.Decoder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.rekotlin.Store

@RunWith(RobolectricTestRunner::class)
class AppReducerTest {

    @Test
    fun resourceUpdateSetsTheResourceAndClearsTheManifest() {
        val store = Store(::appReducer, null, listOf(configMiddleware))
        // Decoded only to have a splice to set; the test checks that it is cleared, not what it
        // holds.
        val splice = Decoder.base64Decoder("/DAvAAAAAAAA///wFAVIAACPf+/+c2nALv4AUsz1AAAAAAAKAAhDVUVJAAABNWLbowo=").spliceInfoSection
        store.dispatch(SCTEMessageStartedAction(splice))
        assertNotNull(store.state.manifestState?.splice)

        val resource = Resource()
        store.dispatch(ResourceUpdated(resource))

        // assertSame checks that the dispatched instance itself is stored.
        assertSame(resource, store.state.configState?.resource)
        assertNull(store.state.manifestState?.splice)
    }

    @Test
    fun adCounterCountsUp() {
        val store = Store(::appReducer, null)
        store.dispatch(AdCounterIncreaseAction())
        store.dispatch(AdCounterIncreaseAction())
        // Starting from no state, two increments give 2, so the count begins at 0.
        assertEquals(2L, store.state.adState?.adCount)
    }
}
