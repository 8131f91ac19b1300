/*
 * Holds the more-apps screen's event types.
 */
package com.alvilix.moreapps.events

class RxEvent {
    /**
     * Published when an app of the list is tapped; name is the name the list shows.
     */
    data class AppClickEvent(val name: String)
}
