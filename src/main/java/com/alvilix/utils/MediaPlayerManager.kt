/*
 * Plays one sound at a time through a single MediaPlayer held in mediaPlayer, from either a raw
 * resource id or an in-memory byte array. Each play overload first stops, resets and releases any
 * earlier player, so a new sound cuts off the previous one, and stop does the same without
 * starting another. The byte path stages the data in a cache-dir temp file, prepares synchronously
 * from its descriptor, then closes and deletes the file. getInstance hands out one shared manager
 * created on first use.
 */
package com.alvilix.utils

import android.content.Context
import android.media.MediaPlayer
import android.util.Log
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

class MediaPlayerManager {

    private var mediaPlayer: MediaPlayer? = null

    /**
     * Passes null as the completion listener so only errors are reported.
     */
    fun play(context: Context, resId: Int, errorListener: MediaPlayer.OnErrorListener) {
        play(context, resId, null, errorListener)
    }

    /**
     * JvmOverloads lets Java callers omit the trailing listener arguments, which default to null.
     */
    @JvmOverloads
    fun play(context: Context, resId: Int, completionListener: MediaPlayer.OnCompletionListener? = null, errorListener: MediaPlayer.OnErrorListener? = null) {
        // The reset-and-release order frees the old player's resources before mediaPlayer is
        // replaced; stop repeats it.
        if (mediaPlayer != null) {
            if (mediaPlayer!!.isPlaying) {
                mediaPlayer!!.stop()
            }
            mediaPlayer!!.reset()
            mediaPlayer!!.release()
            mediaPlayer = null
        }
        // create returns null when the resource can't be prepared, and the !! below then throws.
        mediaPlayer = MediaPlayer.create(context.applicationContext, resId)

        mediaPlayer!!.setOnCompletionListener(completionListener)
        mediaPlayer!!.setOnErrorListener(errorListener)

        mediaPlayer!!.start()
    }

    @JvmOverloads
    fun play(context: Context, byteArray: ByteArray, completionListener: MediaPlayer.OnCompletionListener? = null, errorListener: MediaPlayer.OnErrorListener? = null) {
        if (mediaPlayer != null) {
            if (mediaPlayer!!.isPlaying) {
                mediaPlayer!!.stop()
            }
            mediaPlayer!!.reset()
            mediaPlayer!!.release()
            mediaPlayer = null
        }

        // write the bytes to a temp file so the player can read them through a file descriptor
        val tempMp3 = File.createTempFile("tmp_word", "mp3", context.cacheDir)
        val fos = FileOutputStream(tempMp3)
        try {
            fos.write(byteArray)
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        } finally {
            fos.close()
            // An app's VM seldom exits normally, so the file is also deleted below once the player
            // has read it.
            tempMp3.deleteOnExit()
        }

        val fis = FileInputStream(tempMp3)
        mediaPlayer = MediaPlayer()
        try {
            mediaPlayer?.setDataSource(fis.fd)
            // prepare blocks until the data is ready, so start can follow at once.
            mediaPlayer?.prepare()

            mediaPlayer!!.setOnCompletionListener(completionListener)
            mediaPlayer!!.setOnErrorListener(errorListener)

            mediaPlayer?.start()
        } finally {
            fis.close()
            tempMp3.delete()
        }

        // The duration is read after start and logged at error level.
        Log.e("Duration", "Track: " + mediaPlayer!!.duration)
    }

    fun stop() {
        if (mediaPlayer != null) {
            if (mediaPlayer!!.isPlaying) {
                mediaPlayer!!.stop()
            }
            mediaPlayer!!.reset()
            mediaPlayer!!.release()
            mediaPlayer = null
        }
    }

    /**
     * Applies the same volume to left and right; does nothing when no player exists.
     */
    fun setVolume(volume: Float) {
        if (mediaPlayer != null) {
            mediaPlayer!!.setVolume(volume, volume)
        }
    }

    companion object {

        private var manager: MediaPlayerManager? = null

        /**
         * Builds the manager on the first call and returns that same one afterwards.
         */
        fun getInstance(): MediaPlayerManager {
                if (manager == null) {
                    manager = MediaPlayerManager()
                }
                return manager!!
            }
    }
}
