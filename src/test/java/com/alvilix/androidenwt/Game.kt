/*
 * Opens WordsTrain and then WordsTrainPlay through Robolectric, finds letter buttons and wagons by
 * their numbered IDs, and moves letters with synthetic touch events. Every drag advances the clock
 * by 1.02 s through Host.idle. sounds hooks player creation to name each played sound by comparing
 * its bytes with the DecodedAssets arrays.
 */
package com.alvilix.androidenwt

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import com.alvilix.models.DabaModel
import com.alvilix.models.LetterModel
import com.alvilix.utils.DecodedAssets
import com.alvilix.utils.MyUtils
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer

// Drives the game screen as a child would: opened from the home screen, letters dragged onto wagons.
object Game {
    /**
     * Set by start so that finish can close the home screen; start must run first.
     */
    lateinit var home: ActivityController<WordsTrain>

    // Opens the home screen, waits for its decoding, starts WordsTrainPlay as its start button
    // does, and waits for the train to arrive.
    fun start(): ActivityController<WordsTrainPlay> {
        home = Robolectric.buildActivity(WordsTrain::class.java).setup()
        // objectImages is the last array DecodedAssets assigns, so a readable index 9 means
        // decoding has finished; this also needs at least ten images.
        Host.waitFor { runCatching { DecodedAssets.getObjectImage(9) }.isSuccess }
        val intent = Intent(home.get(), WordsTrainPlay::class.java).putExtra("langCode", "en")
        val play = Robolectric.buildActivity(WordsTrainPlay::class.java, intent).setup()
        arrive()
        return play
    }

    fun arrive() = Host.idle(6_000)

    fun finish(play: ActivityController<WordsTrainPlay>) {
        // Closes the game screen first, then the home screen.
        play.pause().stop().destroy()
        home.pause().stop().destroy()
    }

    /**
     * The letter1 and train_dabba1 IDs start at 1, while list positions start at 0.
     */
    fun letters(a: WordsTrainPlay): List<AppCompatButton> = (1..WordsTrainPlay.totalBoxes)
        .map { a.findViewById(MyUtils.getResID("letter$it", "id", a)) }

    fun wagons(a: WordsTrainPlay): List<View> = (1..WordsTrainPlay.totalBoxes)
        .map { a.findViewById(MyUtils.getResID("train_dabba$it", "id", a)) }

    fun word(a: WordsTrainPlay) = wagons(a).map { (it.tag as DabaModel).letter }.joinToString("")

    // The letter that belongs in wagon i
    fun letterFor(a: WordsTrainPlay, i: Int) = letters(a).first { (it.tag as LetterModel).index == i }

    fun drag(letter: View, x: Float, y: Float) {
        val time = SystemClock.uptimeMillis()
        val x0 = letter.x
        val y0 = letter.y
        // The events share one timestamp and use the letter's own coordinates. The down is at 0,0,
        // and the move and up are offset by the distance from the letter's place to the target.
        letter.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        letter.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x - x0, y - y0, 0))
        Host.idle(20)
        letter.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x - x0, y - y0, 0))
        // The idles give what the drop starts time to run, so each drag costs 1.02 s of clock.
        Host.idle(1_000)
    }

    fun drop(a: WordsTrainPlay, letter: View, wagon: View) {
        val train = a.findViewById<ConstraintLayout>(R.id.train_container)
        // wagon.x and wagon.y are relative to train_container, so adding the container's left and
        // top gives the container's parent coordinates.
        drag(letter, train.left + wagon.x, train.top + wagon.y)
    }

    fun solve(a: WordsTrainPlay) = wagons(a).forEachIndexed { i, wagon -> drop(a, letterFor(a, i), wagon) }

    // What MediaPlayerManager is about to play: it writes each sound to a new tmp_word* file in the
    // cache folder and deletes it once its player holds it, so this is read as each player is made.
    fun played(a: WordsTrainPlay): List<ByteArray> = a.cacheDir.listFiles()!!.filter { it.name.startsWith("tmp_word") }
        .map { it.readBytes() }

    // The names of the sounds MediaPlayerManager plays from now on, in order, each read just before
    // its player is made, when `seen` runs too. Names: the letter ("A"), the word ("CAT"), "happy", "sad".
    fun sounds(a: WordsTrainPlay, seen: () -> Unit = {}): MutableList<String> {
        val sounds = mutableListOf<String>()
        // The listener stays installed after this call, and each new player rereads every tmp_word
        // file present.
        ShadowMediaPlayer.setCreateListener { _, _ -> played(a).forEach { sounds.add(name(a, it)); seen() } }
        return sounds
    }

    private fun name(a: WordsTrainPlay, sound: ByteArray): String {
        val abc = a.resources.getStringArray(R.array.en_abc)
        val words = a.resources.getStringArray(R.array.objects_list)
        // Letters are checked first, then words, then the first six happy and sad sounds. The
        // first matching set names the sound, and no match gives ?.
        return abc.indices.firstOrNull { DecodedAssets.getABCSound(it).contentEquals(sound) }?.let { abc[it] }
            ?: words.indices.firstOrNull { DecodedAssets.getObjectSound(it).contentEquals(sound) }?.let { words[it] }
            ?: if ((0..5).any { DecodedAssets.getHappySound(it).contentEquals(sound) }) "happy"
            else if ((0..5).any { DecodedAssets.getSadSound(it).contentEquals(sound) }) "sad" else "?"
    }
}
