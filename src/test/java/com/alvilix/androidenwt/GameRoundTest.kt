package com.alvilix.androidenwt

import android.graphics.drawable.ColorDrawable
import android.view.View
import com.alvilix.utils.CoinsManager
import org.junit.Assert.assertEquals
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

    @Test fun roundShowsWordPictureShuffledLettersAndWagons() {
        val play = Game.start()
        val a = play.get()
        val word = Game.word(a)
        assertEquals(3, word.length)
        val letters = Game.letters(a)
        assertEquals(word.toSortedSet(), letters.map { it.text[0] }.toSortedSet())
        assertNotNull(a.findViewById<android.widget.ImageView>(R.id.word_image).drawable)
        assertTrue(shadowOf(letters[0]).onTouchListener != null)
        Game.solve(a)
        Host.idle(3000)
        assertEquals(10, CoinsManager(a).coins)
        Game.arrive()
        assertNotEquals(word, Game.word(a))
        Game.finish(play)
    }
}
