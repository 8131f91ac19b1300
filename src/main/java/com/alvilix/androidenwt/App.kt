/*
 * Application subclass that sets up process-wide state. When the base context attaches, it
 * installs multidex and applies LocaleManager's locale. In onCreate it initialises the utility
 * library and installs a ViewPump font interceptor. It reapplies the locale whenever the
 * configuration changes.
 */
package com.alvilix.androidenwt

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import androidx.multidex.MultiDex
import com.blankj.utilcode.util.Utils
import com.alvilix.utils.LocaleManager
import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump

class App: Application() {
    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        MultiDex.install(this)
        // The locale is applied to the incoming base context rather than to this; base!! throws if
        // the framework passes null.
        LocaleManager.setLocale(base!!)
    }

    override fun onCreate() {
        super.onCreate()
        Utils.init(this)
        // Every view inflated through ViewPump gets the default font unless its fontPath attribute
        // names another one.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(CalligraphyInterceptor(
                        CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/source_sans_pro.otf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build())
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        LocaleManager.setLocale(this)
    }
}
