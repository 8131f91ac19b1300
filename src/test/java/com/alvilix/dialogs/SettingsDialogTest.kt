/*
 * Robolectric test of the settings dialog on the game screen. Each control is clicked, its stored
 * value is checked in SettingsManager and its effect is checked on the game. On reopening the
 * dialog, the marks must match what was stored. marked lists the toggles in the order the
 * selection lists compare them.
 */
package com.alvilix.dialogs

import android.graphics.Rect
import android.view.View
import android.widget.Button
import com.alvilix.androidenwt.Game
import com.alvilix.androidenwt.Host
import com.alvilix.androidenwt.R
import com.alvilix.androidenwt.WordsTrainPlay
import com.alvilix.androidenwt.leave
import com.alvilix.androidenwt.playerOf
import com.alvilix.androidenwt.soundFiles
import com.alvilix.utils.BGMediaPlayerManager
import com.alvilix.utils.DecodedAssets
import com.alvilix.utils.SettingsManager
import com.alvilix.utils.TrainMediaPlayerManager
import com.rey.material.widget.Slider
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsDialogTest {
    @Before fun setUp() = Host.setUpMedia()

    private fun open(a: WordsTrainPlay): SettingsDialog {
        a.findViewById<View>(R.id.settings_button).performClick()
        Host.idle(100)
        return a.supportFragmentManager.findFragmentByTag("SettingsDialog") as SettingsDialog
    }

    private val marked = listOf(R.id.music_off, R.id.music_1, R.id.music_2, R.id.music_3, R.id.train_sound,
        R.id.image_sound, R.id.image_visible, R.id.wt_text_caps, R.id.wt_text_small)

    @Test fun eachControlIsStoredMarkedOnReopenAndAppliedToTheGame() {
        val play = Game.start()
        val a = play.get()
        val settings = SettingsManager(a)
        var dialog = open(a)
        fun v(id: Int) = dialog.dialog!!.findViewById<View>(id)
        fun texts() = Game.letters(a).map { it.text.toString() }
        // Defaults: music track 1, train sound, sound hint, picture and capital letters on, and
        // small letters off.
        assertEquals(listOf(false, true, false, false, true, true, true, true, false), marked.map { v(it).isSelected })
        assertEquals("Montessori Font", v(R.id.language_button).let { it as Button }.text)

        val tracks = soundFiles(a, "bg_tmp_track")
        v(R.id.music_3).performClick()
        assertEquals(3, settings.bgSound)
        // Button 3 stores track 3 and plays decoded track 2, the same offset as in the music test.
        assertArrayEquals(DecodedAssets.getBGSound(2), tracks.single())
        (v(R.id.volume_slider) as Slider).setValue(1f, false)
        // Slider value 1 is stored as level 1 and gives the player a volume of 1 over 100.
        assertEquals(1, settings.soundLevel)
        assertEquals(0.01f, shadowOf(playerOf(BGMediaPlayerManager.getInstance())!!).leftVolume, 0.0001f)
        v(R.id.music_off).performClick()
        assertEquals(0, settings.bgSound)
        // Music off releases the background player.
        assertNull(playerOf(BGMediaPlayerManager.getInstance()))

        listOf(R.id.train_sound, R.id.image_sound, R.id.image_visible).forEach { v(it).performClick() }
        assertEquals(listOf(false, false, false), listOf(settings.trainSound, settings.soundHint, settings.imageHint))
        // With the picture hint off, the word container is hidden.
        assertEquals(View.INVISIBLE, a.findViewById<View>(R.id.word_container).visibility)
        val upper = texts()
        v(R.id.wt_text_small).performClick()
        assertEquals(2, settings.textStyle)
        // Text style 2 is small letters: every letter is shown lowercased.
        assertEquals(upper.map { it.lowercase() }, texts())

        val typeface = Game.letters(a)[0].typeface
        val font = v(R.id.language_button) // scrolled to, as a finger would, and inside the window
        font.requestRectangleOnScreen(Rect(0, 0, font.width, font.height), true)
        val at = IntArray(2).also { font.getLocationInWindow(it) }
        assertTrue(font.height > 0 && at[1] >= 0 && at[1] + font.height <= dialog.dialog!!.window!!.decorView.height)
        font.performClick()
        // Font menu position 1 is the classic serif font, and the letters get a new typeface.
        dialog.fontMenu!!.menuListView.performItemClick(null, 1, 0)
        assertEquals("classic_serif.ttf" to "Classic Font", settings.font to settings.fontName)
        assertNotSame(typeface, Game.letters(a)[0].typeface)

        dialog.dismiss()
        Host.idle(100)
        dialog = open(a)
        // Reopened, the marks show what was stored: music off, every toggle off and small letters
        // on.
        assertEquals(listOf(true, false, false, false, false, false, false, false, true), marked.map { v(it).isSelected })
        assertEquals("Classic Font", v(R.id.language_button).let { it as Button }.text)
        v(R.id.image_visible).performClick()
        v(R.id.wt_text_caps).performClick()
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.word_container).visibility)
        // Capital letters bring back the same texts as before.
        assertEquals(upper, texts())
        dialog.dismiss()

        val trainSound = playerOf(TrainMediaPlayerManager.getInstance())
        a.findViewById<View>(R.id.home_button).performClick()
        // With the train sound off, pressing home leaves the train sound's player unchanged.
        assertSame(trainSound, playerOf(TrainMediaPlayerManager.getInstance()))
        leave(play)
    }
}
