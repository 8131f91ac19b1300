/*
 * Builds a Locale from the stored language code, makes it the process default and writes it into
 * the context's resources.
 */
package com.alvilix.utils

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

// Keeps the app's language in Shared Preferences (English until another is stored) and applies it
// to a context's configuration.
object LocaleManager {
    private const val PREF_NAME = "AWT-Locale"
    private const val LANGUAGE = "language"

    /**
     * Updates the context's own resources, so the same context (and any wrapper around it) is
     * returned.
     */
    fun setLocale(context: Context): Context {
        val locale = Locale(getLanguage(context))
        // Locale.setDefault affects all later locale-dependent formatting in the process, not just
        // this context.
        Locale.setDefault(locale)
        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)
        context.resources.updateConfiguration(config, context.resources.displayMetrics)
        return context
    }

    fun getLanguage(context: Context): String {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(LANGUAGE, "en")!!
    }
}
