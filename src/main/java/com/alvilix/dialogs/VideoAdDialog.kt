/*
 * Shows a prompt to watch a video ad that only its own buttons can close. The watch button
 * publishes VideoAdEvent(true) and dismisses. The cancel button only dismisses, so subscribers
 * hear about acceptance and never about refusal.
 */
package com.alvilix.dialogs

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.avast.android.dialogs.core.BaseDialogFragment
import com.avast.android.dialogs.fragment.SimpleDialogFragment
import com.alvilix.androidenwt.R
import com.alvilix.events.RxBus
import com.alvilix.events.RxEvent

class VideoAdDialog : SimpleDialogFragment() {

    override fun onShow(dialog: DialogInterface?) {
        super.onShow(dialog)

        // A transparent window background leaves only the inflated layout visible.
        this@VideoAdDialog.dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun build(builder: BaseDialogFragment.Builder): BaseDialogFragment.Builder {

        val inflater = LayoutInflater.from(activity)
        val view = inflater.inflate(R.layout.video_ad_dialog, null)

        view.findViewById<View>(R.id.watch_button).setOnClickListener {
            RxBus.publish(RxEvent.VideoAdEvent(true))
            dismiss()
        }

        view.findViewById<View>(com.galvivia.captchadialog.R.id.cancel_button).setOnClickListener {
            dismiss()
        }

        // Back presses and outside touches do not close the dialog, so one of the two buttons is
        // the only way out.
        isCancelable = false

        builder.setView(view)

        return builder
    }


    override fun getTheme(): Int {
        return R.style.SettingsTheme
    }

    companion object {
        /**
         * Each call shows a new instance under TAG.
         */
        fun show(activity: FragmentActivity) {
            val videoAdDialog = VideoAdDialog()
            videoAdDialog.show(activity.supportFragmentManager, TAG)
        }

        var TAG: String = "VideoAdDialog"
    }
}
