/*
 * Builds the two PowerMenu popups: a font picker filled from the font_names string array and a
 * fixed level picker with five entries. Both take the caller's click listener and lifecycle owner.
 * Each returns a built menu that is not yet shown, so the caller decides when and where to show
 * it. Colors come partly from this app's resources and partly from the captchadialog module's
 * resources.
 */
package com.alvilix.utils

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable

import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner

import com.alvilix.androidenwt.R
import com.skydoves.powermenu.MenuAnimation
import com.skydoves.powermenu.OnMenuItemClickListener
import com.skydoves.powermenu.PowerMenu
import com.skydoves.powermenu.PowerMenuItem

object PowerMenuUtils {
    fun getFontMenu(context: Context, lifecycleOwner: LifecycleOwner, onMenuItemClickListener: OnMenuItemClickListener<PowerMenuItem>): PowerMenu {
        val fontNames = context.resources.getStringArray(R.array.font_names)

        val powerMenuItems = java.util.ArrayList<PowerMenuItem>()

        // Items keep the array's order, so the position passed to the click listener indexes
        // font_names. No item starts selected.
        for (fontName in fontNames)
            powerMenuItems.add(PowerMenuItem(fontName, false))

        // Background dimming is off and the menu is focusable. A selected item gets a grey fill
        // and keeps the normal text color.
        return PowerMenu.Builder(context)
            .addItemList(powerMenuItems)
            .setLifecycleOwner(lifecycleOwner)
            .setAnimation(MenuAnimation.ELASTIC_CENTER)
            .setMenuRadius(10f)
            .setMenuShadow(10f)
            .setTextColor(ContextCompat.getColor(context, com.galvivia.captchadialog.R.color.button_default_color))
            .setSelectedTextColor(ContextCompat.getColor(context, com.galvivia.captchadialog.R.color.button_default_color))
            .setMenuColor(Color.WHITE)
            .setShowBackground(false)
            .setFocusable(true)
            .setSelectedMenuColor(ContextCompat.getColor(context, R.color.material_color_grey_300))
            .setDividerHeight(1)
            .setDivider(ColorDrawable(ContextCompat.getColor(context, R.color.material_color_grey_300)))
            .setOnMenuItemClickListener(onMenuItemClickListener)
            .build()
    }

    fun getLevelMenu(context: Context, lifecycleOwner: LifecycleOwner, onMenuItemClickListener: OnMenuItemClickListener<PowerMenuItem>): PowerMenu {

        // Level 1 is marked selected at build time, whatever level is stored, and the items run
        // from 1 to 5, so click position 0 means level 1.
        return PowerMenu.Builder(context)
            .addItem(PowerMenuItem(context.getString(R.string.level1), true))
            .addItem(PowerMenuItem(context.getString(R.string.level2), false))
            .addItem(PowerMenuItem(context.getString(R.string.level3), false))
            .addItem(PowerMenuItem(context.getString(R.string.level4), false))
            .addItem(PowerMenuItem(context.getString(R.string.level5), false))
            .setLifecycleOwner(lifecycleOwner)
            .setAnimation(MenuAnimation.ELASTIC_TOP_LEFT)
            .setMenuRadius(10f)
            .setMenuShadow(10f)
            .setShowBackground(false)
            .setTextColor(ContextCompat.getColor(context, R.color.action_bar_text_color))
            .setSelectedTextColor(Color.WHITE)
            .setMenuColor(ContextCompat.getColor(context, R.color.action_bar_color))
            .setSelectedMenuColor(ContextCompat.getColor(context, com.galvivia.captchadialog.R.color.button_default_color))
            .setDividerHeight(1)
            .setOnMenuItemClickListener(onMenuItemClickListener)
            .build()
    }


}
