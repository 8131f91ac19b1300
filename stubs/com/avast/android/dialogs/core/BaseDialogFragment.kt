// Stand-in for the avast android-styled-dialogs library: base dialog fragment with a view builder.
package com.avast.android.dialogs.core

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment

abstract class BaseDialogFragment : DialogFragment(), DialogInterface.OnShowListener {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireContext(), theme)
        val builder = build(Builder(requireContext()))
        // Only the builder's view fills the dialog in this stub, while the library's builder also
        // lays out a title, a message and buttons.
        dialog.setContentView(builder.view)
        dialog.setOnShowListener(this)
        return dialog
    }

    abstract fun build(builder: Builder): Builder

    override fun onShow(dialog: DialogInterface?) {
    }

    class Builder(val context: Context) {
        lateinit var view: View

        fun setView(view: View): Builder {
            this.view = view
            return this
        }
    }
}
