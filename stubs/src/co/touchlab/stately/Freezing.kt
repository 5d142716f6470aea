// Stand-in for the Stately 1.x freezing helpers (co.touchlab:stately-common), not served for the JVM.
// Freezing is a Kotlin/Native memory-model idea; on the JVM nothing is ever frozen.
package co.touchlab.stately

/** Gives the object itself: JVM objects need no freezing to be shared between threads. */
fun <T> T.freeze(): T = this

/** Nothing to guard on the JVM, where objects are never frozen. */
fun Any.ensureNeverFrozen() {}
