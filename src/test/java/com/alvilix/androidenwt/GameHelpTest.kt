/*
 * Robolectric tests of the two help buttons. Refresh sends every placed letter back. The paid hint
 * shows and spells the word, then restores the letters the child had placed. Position checks
 * compare a letter's x and y against a target within 16 pixels on each axis, using the start point
 * kept in each letter's LetterModel tag.
 */
package com.alvilix.androidenwt

import android.graphics.drawable.ColorDrawable
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.alvilix.models.DabaModel
import com.alvilix.models.LetterModel
import com.alvilix.utils.CoinsManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class GameHelpTest {
    @Before fun setUp() = Host.setUpMedia()

    private fun near(letter: View, x: Float, y: Float) = abs(letter.x - x) < 16 && abs(letter.y - y) < 16

    private fun atStart(letter: View) = (letter.tag as LetterModel).let { near(letter, it.initX, it.initY) }

    // A placed letter sits right-aligned on top of its wagon
    private fun inWagon(a: WordsTrainPlay, letter: View, wagon: View): Boolean {
        val train = a.findViewById<ConstraintLayout>(R.id.train_container)
        // The wagon sits inside the train container, so the container's left and top are added;
        // the letter's right edge meets the wagon's right edge and their tops align.
        return near(letter, train.left + wagon.x + wagon.width - letter.width, train.top + wagon.y)
    }

    /**
     * A placed letter gets a ColorDrawable background, so a returned letter must have lost it as
     * well as being back at its start.
     */
    private fun backAtStart(letters: List<View>) = letters.all { atStart(it) && it.background !is ColorDrawable }

    @Test fun refreshReturnsEveryPlacedLetterAndEmptiesTheWagons() {
        val play = Game.start()
        val a = play.get()
        val w = Game.wagons(a)
        Game.drop(a, Game.letterFor(a, 0), w[0])
        // Letter 2 goes into wagon 1, a wrong place, so refresh must clear wrong letters too.
        Game.drop(a, Game.letterFor(a, 2), w[1])
        a.findViewById<View>(R.id.refresh_button).performClick()
        Host.idle(2000)
        assertTrue(backAtStart(Game.letters(a)))
        assertTrue(w.none { (it.tag as DabaModel).isFixed })
        // The static count of filled wagons is back to zero.
        assertEquals(0, WordsTrainPlay.matchedBoxes)
        Game.finish(play)
    }

    @Test fun hintShowsAndSpellsTheWordOnceChargedThenRestoresTheChildsLetters() {
        val play = Game.start()
        val a = play.get()
        val hint = a.findViewById<View>(R.id.hint_button)
        CoinsManager(a).coins = 1
        hint.performClick()
        assertEquals(a.getString(R.string.no_coin_for_hint), ShadowToast.getTextOfLatestToast())
        CoinsManager(a).coins = 20
        val word = Game.word(a)
        val w = Game.wagons(a)
        val mine = Game.letterFor(a, 1)
        Game.drop(a, mine, w[0])
        var shown = false // every letter in its own wagon, when the last sound started
        val sounds = Game.sounds(a) { shown = Game.letters(a).all { inWagon(a, it, w[(it.tag as LetterModel).index!!]) } }
        // Run twice because the second hint is not charged again: the coins stay at 15, which is
        // 20 minus one charge of 5.
        repeat(2) {
            sounds.clear()
            hint.performClick()
            Host.idle(3000)
            assertEquals(word.map { "$it" } + word, sounds)
            assertTrue(shown)
            assertTrue(inWagon(a, mine, w[0]))
            assertTrue(backAtStart(Game.letters(a) - mine))
            assertEquals(15, CoinsManager(a).coins)
        }
        Game.finish(play)
    }
}
