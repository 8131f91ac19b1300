package com.alvilix.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * Keeps the unlocked level flags in Shared Preferences
 */
open class LevelManager(val _context: Context) {

    /**
     * False until setLevel4(true) has been stored, and again after clearSettings.
     */
    val level4: Boolean
        get() = pref.getBoolean(LEVEL4, false)

    val level5: Boolean
        get() = pref.getBoolean(LEVEL5, false)

    // Shared Pref mode
    private val PRIVATE_MODE = Context.MODE_PRIVATE

    // Shared preferences Variable
    private val pref: SharedPreferences

    // shared pref file name
    private val PREF_NAME
        get() = "AWT-Levels"


    // Editor for Shared preferences
    private val editor: SharedPreferences.Editor
    companion object {
        private const val LEVEL4 = "level4"
        private const val LEVEL5 = "level5"
    }

    /**
     * Stores the level4 flag in Shared Preference
     */
    fun setLevel4(on: Boolean) {
        // commit is synchronous, so the flag is stored before the call returns.
        editor.putBoolean(LEVEL4, on)
        editor.commit()
    }

    /**
     * Stores the level5 flag in Shared Preference
     */
    fun setLevel5(on: Boolean) {
        editor.putBoolean(LEVEL5, on)
        editor.commit()
    }

    // Clears the Reference
    fun clearSettings() {
        // clearing all data from Shared Preferences
        editor.clear()
        // Clears only the "AWT-Levels" file; the coin count lives under "AWT-Coins" and is kept.
        editor.commit()
    }


    init {
        pref = this._context.getSharedPreferences(PREF_NAME, PRIVATE_MODE)
        editor = pref.edit()
        editor.apply()
    }
}
