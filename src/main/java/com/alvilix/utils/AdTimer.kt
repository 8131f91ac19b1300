/*
 * Wraps one private SharedPreferences file holding three Long delays. Each getter reads the file
 * on every access, so a value stored through one AdTimer is seen by any other.
 */
package com.alvilix.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * The ad delays in seconds, kept in Shared Preferences: WordsTrain stores the downloaded ones and
 * WordsTrainPlay reads them. The defaults hold until a download has stored values.
 */
open class AdTimer(val _context: Context) {

    private val pref: SharedPreferences = _context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    /**
     * Defaults: 30 s after a failed load, 60 s before the first ad, and 90 s between later ads.
     */
    val failTime: Long
        get() = pref.getLong(FAIL_TIME, 30)

    val initialTime: Long
        get() = pref.getLong(INITIAL_TIME, 60)

    val secondaryTime: Long
        get() = pref.getLong(SECONDARY_TIME, 90)

    fun setFailTime(time: Long) {
        // commit writes synchronously, so the value is stored by the time the call returns.
        pref.edit().putLong(FAIL_TIME, time).commit()
    }

    fun setInitialTime(time: Long) {
        pref.edit().putLong(INITIAL_TIME, time).commit()
    }

    fun setSecondaryTime(time: Long) {
        pref.edit().putLong(SECONDARY_TIME, time).commit()
    }

    companion object {
        private const val PREF_NAME = "AWT-AdTimer"
        private const val FAIL_TIME = "failTime"
        private const val INITIAL_TIME = "initialTime"
        private const val SECONDARY_TIME = "secondaryTime"
    }
}
