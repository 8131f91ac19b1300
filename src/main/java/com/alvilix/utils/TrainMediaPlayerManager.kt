/*
 * Plays short audio clips through one MediaPlayer owned by a lazily created shared manager. Each
 * play overload first stops, resets and releases any current player, then builds a new one. It
 * builds it either from a raw resource or from in-memory bytes written to a temporary cache file
 * and read through its descriptor. Completion and error listeners are attached before start, and
 * stop clears the player so later volume calls do nothing until the next play.
 */
package com.alvilix.utils

import android.content.Context
import android.media.MediaPlayer
import android.media.MediaPlayer.OnCompletionListener
import android.media.MediaPlayer.OnErrorListener
import android.util.Log
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

/**
 * Holds at most one player; the field is null before the first play and after stop.
 */
class TrainMediaPlayerManager {
    private var mediaPlayer: MediaPlayer? = null

    @JvmOverloads
    fun play(
        context: Context,
        resId: Int,
        completionListener: OnCompletionListener? = null,
        errorListener: OnErrorListener? = null
    ) {
        // Tearing down the previous player first keeps two clips from overlapping and frees its
        // native resources before another is made.
        if (mediaPlayer != null) {
            if (mediaPlayer!!.isPlaying) {
                mediaPlayer!!.stop()
            }


            mediaPlayer!!.reset()
            mediaPlayer!!.release()
            mediaPlayer = null
        }
        // create returns an already prepared player, so start can follow immediately.
        mediaPlayer = MediaPlayer.create(context.applicationContext, resId)
        mediaPlayer!!.setOnCompletionListener(completionListener)
        mediaPlayer!!.setOnErrorListener(errorListener)
        mediaPlayer!!.start()
    }

    /**
     * Lets callers give only an error listener, passing null for completion.
     */
    fun play(
        context: Context, resId: Int, errorListener: OnErrorListener
    ) {
        play(context, resId, null, errorListener)
    }

    @JvmOverloads
    fun play(
        context: Context,
        byteArray: ByteArray,
        completionListener: OnCompletionListener? = null,
        errorListener: OnErrorListener? = null
    ) {
        if (mediaPlayer != null) {
            if (mediaPlayer!!.isPlaying) {
                mediaPlayer!!.stop()
            }


            mediaPlayer!!.reset()
            mediaPlayer!!.release()
            mediaPlayer = null
        }

        // The audio bytes are written to a cache file so the player can read them through a file descriptor
        val tempMp3 = File.createTempFile("train_tmp_word", "mp3", context.cacheDir)

        val fos = FileOutputStream(tempMp3)
        try {
            fos.write(byteArray)
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        } finally {
            fos.close()
            tempMp3.deleteOnExit()
        }

        // prepare reads synchronously through this descriptor, so the file is deleted only in the
        // finally block after start.
        val fis = FileInputStream(tempMp3)
        mediaPlayer = MediaPlayer()
        try {
            mediaPlayer?.setDataSource(fis.fd)
            mediaPlayer?.prepare()
            mediaPlayer!!.setOnCompletionListener(completionListener)
            mediaPlayer!!.setOnErrorListener(errorListener)
            mediaPlayer?.start()
        } finally {
            // Closing the stream and deleting the file here is fine because the player keeps its
            // own reference to the descriptor once setDataSource returns.
            fis.close()
            tempMp3.delete()
        }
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
     * Sets left and right channels to the same scalar, from 0.0 to 1.0; with no player the safe
     * call skips it.
     */
    fun setVolume(volume: Float) {
        mediaPlayer?.setVolume(volume, volume)
    }

    companion object {
        private var manager: TrainMediaPlayerManager? = null

        /**
         * Creates the manager on the first call and returns that same object on every later call.
         */
        fun getInstance(): TrainMediaPlayerManager {
            if (manager == null) {
                manager = TrainMediaPlayerManager()
            }
            return manager!!
        }
    }
}
