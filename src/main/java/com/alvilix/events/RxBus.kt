/*
 * One process-wide PublishSubject carries every event. publish pushes an event to the current
 * subscribers, and listen filters the stream by class.
 */
package com.alvilix.events

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

// Hands the app's events from the dialogs and screens that publish them to the screens that listen.
object RxBus {

    private val publisher = PublishSubject.create<Any>()

    fun publish(event: Any) {
        publisher.onNext(event)
    }

    // Only events of the given class reach the listener.
    fun <T> listen(eventType: Class<T>): Observable<T> = publisher.ofType(eventType)
}
