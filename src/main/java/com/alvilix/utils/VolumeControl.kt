/*
 * Each getInstance call builds a new VolumeControl around the context's AudioManager. A null
 * context throws NullPointerException at the !!.
 */
package com.alvilix.utils

import android.content.Context
import android.media.AudioManager

// Reads and sets a stream's volume through the AudioManager.
class VolumeControl private constructor(context: Context) {

    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    fun setVolumeLevel(stream: Int, level: Int) {
        // Flag 0 changes the level without showing the system volume panel or playing a sound.
        audioManager.setStreamVolume(stream, level, 0)
    }

    fun getMaxLevel(stream: Int): Int {
        return audioManager.getStreamMaxVolume(stream)
    }

    companion object {
        fun getInstance(context: Context?): VolumeControl {
            return VolumeControl(context!!)
        }
    }
}
