/*
 * Base activity that passes its context through LocaleManager before attaching, so every subclass
 * gets that locale.
 */
package com.alvilix.androidenwt

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.alvilix.utils.LocaleManager

open class BaseActivity : AppCompatActivity() {
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleManager.setLocale(newBase))
    }
}
