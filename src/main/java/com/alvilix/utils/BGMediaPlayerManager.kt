/*
 * Turns a track's bytes into a looping MediaPlayer through a temporary cache file. play always
 * calls stop first, and stop releases the current player, so at most one player exists. pause,
 * resume and setVolume act only while a player exists, and getInstance shares one manager.
 */
package com.alvilix.utils

import android.content.Context
import android.media.MediaPlayer
import java.io.File
import java.io.FileInputStream

/**
 * Plays the background track in a loop; one player at a time, so a new track replaces the old.
 */
class BGMediaPlayerManager {
    private var mediaPlayer: MediaPlayer? = null

    fun play(context: Context, byteArray: ByteArray) {
        // Releasing the old player first keeps an earlier track from playing on.
        stop()
        // The player reads the bytes through a cache file's descriptor
        val tempTrack = File.createTempFile("bg_tmp_track", "mp3", context.cacheDir)
        tempTrack.writeBytes(byteArray)
        tempTrack.deleteOnExit()
        FileInputStream(tempTrack).use {
            mediaPlayer = MediaPlayer().apply {
                setDataSource(it.fd)
                isLooping = true
                // prepare is synchronous, so start runs on a ready player; an unreadable track
                // makes prepare throw.
                prepare()
                start()
            }
        }
        // The player holds its own descriptor; an app's VM seldom exits to run deleteOnExit
        tempTrack.delete()
    }

    fun stop() {
        mediaPlayer?.run {
            if (isPlaying) {
                stop()
            }
            // reset then release frees the player. Setting it to null afterwards makes later
            // pause, resume and setVolume calls do nothing.
            reset()
            release()
        }
        mediaPlayer = null
    }

    fun pause() {
        if (mediaPlayer?.isPlaying == true) {
            mediaPlayer?.pause()
        }
    }

    fun resume() {
        mediaPlayer?.start()
    }

    fun setVolume(volume: Float) {
        mediaPlayer?.setVolume(volume, volume)
    }

    companion object {
        private var manager: BGMediaPlayerManager? = null

        fun getInstance(): BGMediaPlayerManager {
            if (manager == null) {
                manager = BGMediaPlayerManager()
            }
            return manager!!
        }
    }
}
