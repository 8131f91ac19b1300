package com.alvilix.utils

import android.content.Context
import android.content.SharedPreferences

// Handling all the Coins Related Data

open class CoinsManager(val _context: Context) {
    // Shared Pref mode
    private val PRIVATE_MODE = Context.MODE_PRIVATE

    // Shared preferences Variable
    private val pref: SharedPreferences
    /**
     * Reads 0 until a count has been stored, and again after clearSettings.
     */
    var coins: Int
        get() = pref.getInt(COINS, 0)

        set(count) {
        // commit writes synchronously, so the new count is stored before setCoins returns.
        editor.putInt(COINS, count)
        editor.commit()
    }

    // Clears the Reference
    fun clearSettings() {
        // clearing all data from Shared Preferences
        editor.clear()
        editor.commit()
    }


    // Editor for Shared preferences
    private val editor: SharedPreferences.Editor
    companion object {
        private const val PREF_NAME = "AWT-Coins" // Sharedpref file name
        private const val COINS = "coins"
    }

    init {
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE)
        editor = pref.edit()
        editor.apply()
    }
}
