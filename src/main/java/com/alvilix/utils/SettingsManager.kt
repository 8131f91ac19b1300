/*
 * Persists user options in a private SharedPreferences file. Each option is a property whose
 * getter reads with a default and whose setter writes and commits at once. One editor, obtained at
 * construction, is shared by all setters and by clearSettings.
 */
package com.alvilix.utils

import android.content.Context
import android.content.SharedPreferences

open class SettingsManager(val _context: Context) {

    private val PRIVATE_MODE = Context.MODE_PRIVATE
    private val pref: SharedPreferences = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE)
    private val editor: SharedPreferences.Editor = pref.edit()

    init {
        // Nothing has been put yet, so this apply writes nothing.
        editor.apply()
    }

    /**
     * The default 1 selects the first background track, and 0 means silence, as
     * MyUtils.setBackgroundSound reads it.
     */
    var bgSound : Int
    get() = pref.getInt(BACKGROUND_SOUND,1)
    set(sound) {
        editor.putInt(BACKGROUND_SOUND,sound)
        // commit writes synchronously on the calling thread, so the value is stored before the
        // setter returns. The other setters follow the same pattern.
        editor.commit()
    }

    /**
     * The background player reads this as a percentage, so the default 5 means 5 percent volume.
     */
    var soundLevel : Int
        get() = pref.getInt(SOUND_LEVEL,5)
        set(level) {
            editor.putInt(SOUND_LEVEL,level)
            editor.commit()
        }

    var level : Int
        get() = pref.getInt(LEVEL,1)
        set(level) {
            editor.putInt(LEVEL,level)
            editor.commit()
        }

    var textStyle: Int
    get() = pref.getInt(TEXT_STYLE, 1)
    set(style) {
        editor.putInt(TEXT_STYLE, style)
        editor.commit()
    }

    var soundHint: Boolean
        get() = pref.getBoolean(SOUND_HINT, true)
        set(on) {
            editor.putBoolean(SOUND_HINT, on)
            editor.commit()
        }

    var trainSound: Boolean
    get() = pref.getBoolean(TRAIN_SOUND, true)
    set(on) {
        editor.putBoolean(TRAIN_SOUND, on)
        editor.commit()
    }

    var imageHint: Boolean
        get() = pref.getBoolean(IMAGE_HINT, true)
        set(on) {
            editor.putBoolean(IMAGE_HINT, on)
            editor.commit()
        }

    var font : String
    get() = pref.getString(FONT,"source_sans_pro.otf")!!
    set(font) {
        editor.putString(FONT,font)
        editor.commit()
    }
    
     var fontName : String
    get() = pref.getString(FONT_NAME,"Montessori Font")!!
    set(font) {
        editor.putString(FONT_NAME,font)
        editor.commit()
    }

    companion object {
        /**
         * The key strings, including the capitalised Level, must stay unchanged, or values saved
         * earlier are no longer found.
         */
        private val PREF_NAME = "ENWT-settings"
        private const val IMAGE_HINT = "imageHint"
        private const val SOUND_HINT = "soundHint"
        private const val TRAIN_SOUND = "trainSound"
        private const val BACKGROUND_SOUND = "backgroundSound"
        private const val SOUND_LEVEL = "soundLevel"
        private const val FONT = "font"
        private const val FONT_NAME = "fontName"

        private const val LEVEL = "Level"
        private const val TEXT_STYLE = "textStyle"
    }

    /**
     * Removes every key, so all getters return their defaults afterwards.
     */
    fun clearSettings(){
        editor.clear()
        editor.commit()
    }
}
