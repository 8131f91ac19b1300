/*
 * Robolectric tests of one round of the word train: the shown word and letters, dropping and
 * dragging letters into wagons, the sounds and coin changes for right and wrong words, and level
 * progression with its unlock rules. Tests set the static WordsTrainPlay.level and totalBoxes
 * before Game.start to begin at a chosen level. They read the static matchedBoxes count of filled
 * wagons. finishLevel solves two words, idling after each so the reward settles and the next round
 * arrives.
 */
package com.alvilix.androidenwt

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import com.alvilix.models.DabaModel
import com.alvilix.models.LetterModel
import com.alvilix.utils.CoinsManager
import com.alvilix.utils.LevelManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GameRoundTest {
    @Before fun setUp() = Host.setUpMedia()

    private fun filled(wagon: View) = (wagon.tag as DabaModel).isFixed

    private fun finishLevel(a: WordsTrainPlay) = repeat(2) { Game.solve(a); Host.idle(3000); Game.arrive() }

    @Test fun roundShowsWordPictureShuffledLettersAndWagons() {
        val play = Game.start()
        val a = play.get()
        val word = Game.word(a)
        // The first level's words have three letters, the level plus two.
        assertEquals(3, word.length)
        val letters = Game.letters(a)
        // Sets ignore order and repeats, so this checks that the shuffled letters cover exactly
        // the word's letters.
        assertEquals(word.toSortedSet(), letters.map { it.text[0] }.toSortedSet())
        assertNotNull(a.findViewById<android.widget.ImageView>(R.id.word_image).drawable)
        assertTrue(shadowOf(letters[0]).onTouchListener != null)
        val root = a.findViewById<android.view.ViewGroup>(R.id.root_container)
        // The child count is taken before solving so that the smoke puffs added by the departure
        // can be shown gone afterwards.
        val views = root.childCount
        val sounds = Game.sounds(a)
        Game.solve(a)
        // A solved word is spoken and followed by the "happy" sound.
        assertEquals(listOf(word, "happy"), sounds.takeLast(2))
        Host.idle(3000)
        assertEquals(10, CoinsManager(a).coins)
        Game.arrive()
        assertNotEquals(word, Game.word(a))
        assertEquals(views, root.childCount) // the faded smoke puffs are gone
        Game.finish(play)
    }

    @Test fun droppedLetterSnapsIntoWagonAndSpringsBackWhenDroppedElsewhere() {
        val play = Game.start()
        val a = play.get()
        val (w0, w1, w2) = Game.wagons(a)
        val l0 = Game.letterFor(a, 0)
        val l1 = Game.letterFor(a, 1)
        val sounds = Game.sounds(a)
        // Letter 0 in wagon 1 is in the wrong wagon, yet it is still marked as placed, speaks its
        // letter and counts, because matchedBoxes counts filled wagons, not right ones.
        Game.drop(a, l0, w1)
        assertEquals(Color.WHITE, l0.currentTextColor)
        assertTrue(l0.background is ColorDrawable)
        assertEquals(listOf(Game.word(a).take(1)), sounds)
        assertEquals(1, WordsTrainPlay.matchedBoxes)
        Game.drop(a, l0, w2) // moved on: its old wagon is free
        assertFalse(filled(w1))
        assertEquals(1, WordsTrainPlay.matchedBoxes)
        Game.drop(a, l1, w2) // onto a filled wagon: the letter there goes back
        // Letter 0 is pushed out and loses its placed background; the count stays 1 because letter
        // 1 took its wagon.
        assertFalse(l0.background is ColorDrawable)
        assertEquals(1, WordsTrainPlay.matchedBoxes)
        Game.drop(a, l0, w0)
        assertEquals(2, WordsTrainPlay.matchedBoxes)
        // Dropping at 0,0 misses every wagon, so the letter animates back to its start during the
        // idle time and wagon 2 is freed.
        Game.drag(l1, 0f, 0f)
        Host.idle(2000)
        val start = l1.tag as LetterModel
        assertEquals(start.initX, l1.x, 1f)
        assertEquals(start.initY, l1.y, 1f)
        assertFalse(l1.background is ColorDrawable)
        assertFalse(filled(w2))
        assertEquals(1, WordsTrainPlay.matchedBoxes)
        Game.finish(play)
    }

    @Test fun wrongWordPlaysSadSoundAndCostsFiveCoinsOncePerWord() {
        val play = Game.start()
        val a = play.get()
        CoinsManager(a).coins = 50
        val w = Game.wagons(a)
        val sounds = Game.sounds(a)
        Game.drop(a, Game.letterFor(a, 1), w[0]) // first two letters swapped
        Game.drop(a, Game.letterFor(a, 0), w[1])
        Game.drop(a, Game.letterFor(a, 2), w[2])
        // Three filled wagons holding letters 1, 0, 2 spell a wrong word, which plays "sad" and
        // costs 5 coins: 50 becomes 45.
        assertEquals("sad", sounds.last())
        Host.idle(2000)
        assertEquals(45, CoinsManager(a).coins)
        sounds.clear()
        Game.drop(a, Game.letterFor(a, 2), w[1]) // wrong again: no second charge
        Game.drop(a, Game.letterFor(a, 0), w[2])
        assertEquals("sad", sounds.last())
        Host.idle(2000)
        // The letters now sit as 1, 2, 0, still wrong; the charge is made once per word, so the
        // coins stay at 45.
        assertEquals(45, CoinsManager(a).coins)
        Game.finish(play)
    }

    @Test fun twoRightWordsRaiseTheLevelToLongerWords() {
        val play = Game.start()
        finishLevel(play.get())
        assertEquals(2, WordsTrainPlay.level)
        // Level 2 words have four letters.
        assertEquals(4, Game.word(play.get()).length)
        Game.finish(play)
    }

    @Test fun wordWithARepeatedLetterIsCheckedAfterItsTwinIsMovedOffAndBack() {
        WordsTrainPlay.level = 5
        WordsTrainPlay.totalBoxes = 7
        val play = Game.start()
        val a = play.get()
        val word = Game.word(a) // every 7-letter word repeats a letter
        // twin is the first index whose letter appeared earlier, and first is that earlier index:
        // in "balloon" twin is 3 and first is 2.
        val twin = word.indices.first { word.indexOf(word[it]) < it }
        val first = word.indexOf(word[twin])
        val w = Game.wagons(a)
        Game.drop(a, Game.letterFor(a, first), w[first])
        Game.drop(a, Game.letterFor(a, twin), w[twin])
        // Dragging the twin away leaves the first copy in its wagon and frees only the twin's
        // wagon.
        Game.drag(Game.letterFor(a, twin), 0f, 0f)
        Host.idle(2000)
        assertTrue(filled(w[first]))
        assertFalse(filled(w[twin]))
        Game.drop(a, Game.letterFor(a, twin), w[twin])
        // Sounds are recorded only for the last drops, so the spoken word and "happy" end the
        // list.
        val sounds = Game.sounds(a)
        word.indices.filter { it != first && it != twin }.forEach { Game.drop(a, Game.letterFor(a, it), w[it]) }
        assertEquals(listOf(word, "happy"), sounds.takeLast(2))
        Host.idle(3000)
        assertEquals(50, CoinsManager(a).coins)
        Game.finish(play)
    }

    @Test fun levelsFourAndFiveNeedTheirUnlocksElseUnlockDialogAndRestartAtLevelOne() {
        // level finished, unlocks held, level played next
        for ((from, unlocks, next) in listOf(Triple(3, "4", 4), Triple(3, "", 1), Triple(4, "4", 1), Triple(4, "45", 5))) {
            // Finishing level 3 with level 4 owned goes to 4, and without it back to 1. Finishing
            // level 4 with only level 4 owned goes back to 1, and with 4 and 5 owned goes to 5.
            WordsTrainPlay.level = from
            WordsTrainPlay.totalBoxes = from + 2
            val play = Game.start()
            val a = play.get()
            LevelManager(a).setLevel4('4' in unlocks)
            LevelManager(a).setLevel5('5' in unlocks)
            finishLevel(a)
            // The VideoAdDialog appears exactly when play falls back to level 1.
            assertEquals(next == 1, a.supportFragmentManager.findFragmentByTag("VideoAdDialog") != null)
            assertEquals(next, WordsTrainPlay.level)
            assertEquals(next + 2, Game.word(a).length)
            Game.finish(play)
        }
    }
}
