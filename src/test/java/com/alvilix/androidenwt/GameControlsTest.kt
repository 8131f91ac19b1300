/*
 * Robolectric tests of the game screen's controls: the level menu and its unlock dialogs, a hint
 * interrupted by a level change, the picture tap, leaving by back or home, and the background
 * music's lifecycle. Each test opens a game with Game.start, acts through clicks on real views,
 * moves time with Host.idle or single looper tasks, and closes with Game.finish or leave. The
 * top-level helpers are internal because the settings dialog tests use them too. playerOf reads a
 * media manager's private player by reflection. soundFiles must be called before the sound it
 * records is created, since it hooks player creation.
 */
package com.alvilix.androidenwt

import android.app.Activity
import android.content.Context
import android.media.MediaPlayer
import android.os.Looper
import android.view.View
import android.widget.ImageView
import com.alvilix.dialogs.InAppDialog
import com.alvilix.utils.BGMediaPlayerManager
import com.alvilix.utils.CoinsManager
import com.alvilix.utils.DecodedAssets
import com.alvilix.utils.LevelManager
import com.alvilix.utils.MediaPlayerManager
import com.alvilix.utils.SettingsManager
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.State

// The player a media manager holds, and the sound files the managers write to the cache.
internal fun playerOf(manager: Any) =
    manager.javaClass.getDeclaredField("mediaPlayer").run { isAccessible = true; get(manager) as MediaPlayer? }

// Closes the game once its final departure has run. Robolectric keeps drawing frames while an
// animation runs and that departure's smoke goes on until onDestroy, so Host.idle would not
// return: the looper runs one task at a time, and frames pause while the screens close.
internal fun leave(play: ActivityController<WordsTrainPlay>) {
    // Runs up to 3,000 single tasks; once isFinishing turns true the remaining turns do nothing,
    // so the count only caps how long the departure may run.
    repeat(3_000) { if (!play.get().isFinishing) shadowOf(Looper.getMainLooper()).runOneTask() }
    ShadowChoreographer.setPaused(true)
    Game.finish(play)
    // The pause is global to Robolectric, so it is lifted again before the caller's assertions and
    // the next test need frames.
    ShadowChoreographer.setPaused(false)
}

// The managers delete each file once their player holds it, so it is read as each new player is made.
internal fun soundFiles(c: Context, prefix: String) = mutableListOf<ByteArray>().also { read ->
    ShadowMediaPlayer.setCreateListener { _, _ -> c.cacheDir.listFiles()!!.filter { it.name.startsWith(prefix) }.forEach { read += it.readBytes() } }
}

/**
 * Host.setUpMedia runs before every test, so each sound lasts 150 ms and then ends or loops.
 */
@RunWith(RobolectricTestRunner::class)
class GameControlsTest {
    @Before fun setUp() = Host.setUpMedia()

    // Opens the level menu with the level button and picks a position; returns the unlock dialogs shown
    private fun choose(a: WordsTrainPlay, position: Int): List<InAppDialog> {
        a.findViewById<View>(R.id.level_button).performClick()
        val menu = a.levelMenu!!
        assertTrue(menu.isShowing)
        assertEquals((1..5).map { "Level $it" }, menu.itemList.map { it.title })
        // Positions are zero-based: position 2 is "Level 3", as the first test confirms through
        // the button text and the stored level.
        menu.menuListView.performItemClick(null, position, 0)
        assertFalse(menu.isShowing)
        Host.idle(1_000)
        Game.arrive()
        // Every dialog found is dismissed, with 100 ms of idle time each, so none lingers into the
        // next step; the returned list still tells how many appeared.
        return a.supportFragmentManager.fragments.filterIsInstance<InAppDialog>()
            .onEach { it.dismiss(); Host.idle(100) }
    }

    @Test fun levelMenuRebuildsRoundAndUnlocksLevels4And5() {
        val play = Game.start()
        val a = play.get()
        // Word length follows the level plus two, so level 3 gives five letters.
        assertTrue(choose(a, 2).isEmpty())
        assertEquals(5, Game.word(a).length)
        assertEquals("Level 3", a.findViewById<android.widget.Button>(R.id.level_button).text)
        assertEquals(3, SettingsManager(a).level)

        // Picking locked level 4 shows one unlock dialog and changes nothing: the word keeps five
        // letters and the menu still marks position 2.
        assertEquals(1, choose(a, 3).size)
        assertEquals(5, Game.word(a).length)
        assertEquals(2, a.levelMenu!!.selectedPosition)
        LevelManager(a).setLevel4(true)
        // With only level 4 owned, level 5 still raises a dialog; afterwards level 4 gives six
        // letters and, once level 5 is owned, level 5 gives seven.
        assertEquals(1, choose(a, 4).size)
        assertEquals(5, Game.word(a).length)
        assertTrue(choose(a, 3).isEmpty())
        assertEquals(6, Game.word(a).length)
        LevelManager(a).setLevel5(true)
        assertTrue(choose(a, 4).isEmpty())
        assertEquals(7, Game.word(a).length)
        assertEquals("Level 5", a.findViewById<android.widget.Button>(R.id.level_button).text)
        Game.finish(play)
    }

    @Test fun levelChosenDuringAHintLeavesHintWorkingInTheNewRound() {
        val play = Game.start()
        val a = play.get()
        // Twenty coins cover the hint's charge.
        CoinsManager(a).coins = 20
        val hint = a.findViewById<View>(R.id.hint_button)
        // The hint is left running while a new level is chosen, so the second hint starts from
        // that interrupted state.
        hint.performClick()
        choose(a, 1)
        val word = Game.word(a)
        // Sounds are recorded only from here, after the level change, so the list holds just the
        // second hint.
        val sounds = Game.sounds(a)
        hint.performClick()
        Host.idle(3000)
        // A hint speaks each letter and then the word: for "cat" the list is c, a, t, cat.
        assertEquals(word.map { "$it" } + word, sounds)
        Game.finish(play)
    }

    @Test fun pictureTapPulsesCardAndSaysWordOnlyWithSoundHint() {
        val play = Game.start()
        val a = play.get()
        val card = a.findViewById<View>(R.id.word_card)
        val image = a.findViewById<ImageView>(R.id.word_image)
        val sounds = Game.sounds(a)
        image.performClick()
        assertEquals(State.STARTED, shadowOf(playerOf(MediaPlayerManager.getInstance())!!).state)
        assertEquals(listOf(image.contentDescription.toString()), sounds)
        // frame by frame: Host.idle would run the pulse to its end
        assertTrue((1..40).maxOf { shadowOf(Looper.getMainLooper()).runOneTask(); card.scaleX } > 1.05f)
        Host.idle(700)
        // Another 700 ms lets the pulse finish back at its normal scale.
        assertEquals(1f, card.scaleX, 0.001f)

        // With the sound hint off, a tap adds nothing, and the list stays at the one entry from
        // the first tap.
        SettingsManager(a).soundHint = false
        image.performClick()
        assertEquals(1, sounds.size)
        Game.finish(play)
    }

    @Test fun backClosesLevelMenuFirstThenBackOrHomeLeavesWithTheTrain() {
        // The same checks run once for leaving by back and once for the home button.
        for (home in listOf(false, true)) {
            val play = Game.start()
            val a = play.get()
            if (home) {
                a.findViewById<View>(R.id.home_button).performClick()
            } else {
                a.findViewById<View>(R.id.level_button).performClick()
                // While the level menu shows, the first back only closes it.
                a.onBackPressed()
                assertFalse(a.levelMenu!!.isShowing)
                // Thirty single tasks let the dismissal run; the train must still be in place,
                // proving that back did not start the departure.
                repeat(30) { shadowOf(Looper.getMainLooper()).runOneTask() }
                assertEquals(0f, a.findViewById<View>(R.id.train_container).translationX)
                a.onBackPressed()
            }
            leave(play)
            // After leaving, the train has moved off to the left, the activity finishes with
            // RESULT_OK and the first letter has faded out.
            assertTrue(a.findViewById<View>(R.id.train_container).translationX < 0)
            assertTrue(a.isFinishing)
            assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
            assertEquals(0f, Game.letters(a)[0].alpha)
        }
    }

    @Test fun backgroundMusicPlaysStoredTrackLoopingAtStoredVolumeWhileShown() {
        // The stored track and volume are written before the game starts, so the first player must
        // use them.
        SettingsManager(RuntimeEnvironment.getApplication()).apply { bgSound = 2; soundLevel = 40 }
        // Registered before start so that the track file written for the first player is captured.
        val tracks = soundFiles(RuntimeEnvironment.getApplication(), "bg_tmp_track")
        val play = Game.start()
        val a = play.get()
        val player = playerOf(BGMediaPlayerManager.getInstance())!!
        assertEquals(State.STARTED, shadowOf(player).state)
        assertTrue(player.isLooping)
        // Volume is the stored level over 100: 40 gives 0.4.
        assertEquals(0.4f, shadowOf(player).leftVolume, 0.001f)
        // Stored track 2 plays decoded track 1, one below the stored number; the settings test
        // shows 3 giving 2 the same way.
        assertArrayEquals(DecodedAssets.getBGSound(1), tracks.single())
        // Stopping the screen ends the player and clears the manager's reference; restarting then
        // creates and starts a new one.
        play.pause().stop()
        assertEquals(State.END, shadowOf(player).state)
        assertNull(playerOf(BGMediaPlayerManager.getInstance()))
        play.restart().resume()
        assertEquals(State.STARTED, shadowOf(playerOf(BGMediaPlayerManager.getInstance())!!).state)
        Game.finish(play)
    }
}
