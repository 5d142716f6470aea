// Stand-in for the outside library com.dreamsocket.events (RxBus), which no registry here serves.
// Written from its callers: an event bus on an RxJava 2 subject; on(type, tag) gives the posted
// events of that type, and off(tag) ends the streams of that tag (off() ends all of them).
package com.dreamsocket.events

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

class RxBus {

    private val bus: Subject<Any> = PublishSubject.create<Any>().toSerialized()
    private val offs: Subject<Any> = PublishSubject.create<Any>().toSerialized()

    fun post(event: Any) {
        bus.onNext(event)
    }

    fun <T> on(type: Class<T>, tag: Any? = null): Observable<T> =
        bus.ofType(type).takeUntil(offs.filter { it === ALL || it === tag })

    @JvmOverloads
    fun off(tag: Any? = null) {
        offs.onNext(tag ?: ALL)
    }

    fun hasObservers(): Boolean = bus.hasObservers()

    private companion object {
        val ALL = Any()
    }
}
