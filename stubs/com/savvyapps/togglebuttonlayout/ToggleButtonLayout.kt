// Stand-in for com.savvyapps.togglebuttonlayout: a row whose children are toggles, one on at a time.
package com.savvyapps.togglebuttonlayout

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

class ToggleButtonLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private var selectedColor = Color.LTGRAY
    private var onToggledListener: ((View, Boolean) -> Unit)? = null

    init {
        orientation = HORIZONTAL
    }

    /**
     * Every child added here becomes a toggle, while the library builds its toggles from a menu
     * resource.
     */
    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        child.setOnClickListener {
            setToggled(it.id, true)
            onToggledListener?.invoke(it, true)
        }
    }

    fun setOnToggledListener(listener: (View, Boolean) -> Unit) {
        onToggledListener = listener
    }

    /** Marks the child with [id] (on turns the others off) without calling the listener. */
    fun setToggled(id: Int, on: Boolean) {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.id == id) {
                child.isSelected = on
            } else if (on) {
                child.isSelected = false
            }
        }
        updateColors()
    }

    fun setSelectedColor(color: Int) {
        selectedColor = color
        updateColors()
    }

    private fun updateColors() {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            child.setBackgroundColor(if (child.isSelected) selectedColor else Color.TRANSPARENT)
        }
    }
}
