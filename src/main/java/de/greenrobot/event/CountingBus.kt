/*
 * Extends EventBus so that register, registerSticky and each successful unregister also update a
 * shared atomic counter and a concurrent set of registrants, then log the new count. Instances
 * come only from Builder, which passes its settings to the private constructor.
 */
package de.greenrobot.event

import com.cylara.instrumentation.NBCLog
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

class CountingBus : EventBus, Iterable<Any> {

    // to be altered atomically
    private val regCount = AtomicInteger(0)

    /**
     * Belongs to each CountingBus, like regCount, and is safe to use from several threads.
     */
    private val registeredSet: MutableSet<Any> = Collections.newSetFromMap(ConcurrentHashMap<Any, Boolean>())

    val count: Int
        get() = regCount.get()

    /**
     * Walks the concurrent set, so the iteration is weakly consistent with registrations made
     * while it runs.
     */
    override fun iterator(): Iterator<Any> {
        return registeredSet.iterator()
    }

    private fun internalRegister(o : Any) {
        registeredSet.add(o)

        val newCount = regCount.incrementAndGet()
        NBCLog.i("EVENTBUS", "registered $o count: $newCount")
    }

    override fun register(registrant: Any) {
        // The superclass registers first, so a call it rejects by throwing never reaches the
        // counter.
        super.register(registrant)
        internalRegister(registrant)
    }

    override fun registerSticky(registrant: Any) {
        super.registerSticky(registrant)
        internalRegister(registrant)
    }

    override fun unregister(registrant: Any) {
        // Read first so that the log shows the unchanged count when the registrant was not
        // registered.
        var newCount = regCount.get()
        if (super.isRegistered(registrant)) {
            super.unregister(registrant)
            registeredSet.remove(registrant)

            newCount = regCount.decrementAndGet()
        }
        NBCLog.i("EVENTBUS", "unregistered $registrant count: $newCount")
    }

    class Builder : EventBusBuilder() {
        override fun build(): CountingBus {
            return CountingBus(this)
        }
    }

    private constructor(builder : EventBusBuilder) : super(builder) {
    }

    companion object {
        fun builder(): Builder {
            return Builder()
        }
    }
}
