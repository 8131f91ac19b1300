/*
 * Test host helpers. Host fixes how Robolectric's media players behave and moves the main looper's
 * clock, in looper time with idle and in real time with waitFor.
 */
package com.alvilix.androidenwt

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

// The host's part under Robolectric: media info for the players, and time passing on the main looper.
object Host {
    // Every sound lasts 150 ms. Robolectric's own end-of-track event restarts a looping track
    // twice, doubling its events each loop, so a looping track is rewound here instead.
    fun setUpMedia() {
        ShadowMediaPlayer.setMediaInfoProvider {
            // Duration is 150 ms; the second argument is the preparation delay, here none.
            ShadowMediaPlayer.MediaInfo(150, 0).apply {
                // The default events are cleared so that only the single event below runs, at the
                // end of the track.
                events.clear()
                scheduleEventAtOffset(150) { player, shadow ->
                    if (player.isLooping) {
                        shadow.setCurrentPosition(0)
                        shadow.setCurrentPosition(-shadow.currentPositionRaw)
                    } else {
                        // A track that does not loop is stopped and its completion listener
                        // called, as a real player would do at its end.
                        shadow.doStop()
                        shadow.invokeCompletionListener()
                    }
                }
            }
        }
    }

    fun idle(millis: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }

    // Lets background threads (decoding, downloads) finish while the main looper keeps running.
    fun waitFor(millis: Long = 10_000, condition: () -> Boolean) {
        // The deadline is on the wall clock because background threads run in real time, not
        // looper time.
        val end = System.currentTimeMillis() + millis
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition not met in $millis ms" }
            Thread.sleep(20)
            idle(20)
        }
    }
}
