/*
 * Event types for RxBus, nested in RxEvent. As data classes they compare by value, so listeners
 * and tests can match an event by its contents.
 */
package com.alvilix.events

class RxEvent {
    data class AppPurchaseEvent(val name: String)
    data class StartInAppEvent(val start: Boolean)
    data class LevelUnlockedEvent(val level: Int)
    data class SoundEvent(val sound: Int)
    data class TrainSoundEvent(val on: Boolean)
    data class SoundHintEvent(val on: Boolean)
    data class ImageHintEvent(val hint: Boolean)
    data class FontEvent(val font: String)
    data class VolumeEvent(val volume: Int)
    data class WTTextChangeEvent(val style: Int)
    data class VideoAdEvent(val show: Boolean)
}
