/*
 * A bus separate from com.alvilix.events.RxBus. Events published here reach only listeners of this
 * object.
 */
package com.alvilix.moreapps.events

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * Events of the more-apps screen; listeners only get events published after they subscribe.
 */
object RxBus {
    private val publisher = PublishSubject.create<Any>()

    fun publish(event: Any) {
        publisher.onNext(event)
    }

    fun <T> listen(eventType: Class<T>): Observable<T> = publisher.ofType(eventType)
}
