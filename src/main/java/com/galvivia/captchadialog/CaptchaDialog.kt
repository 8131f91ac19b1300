/*
 * Age-check dialog. show() inflates a layout into an AlertDialog built on the constructor's
 * context, and the digits typed into the OTP field are read as a birth year. The listener is
 * called with true only when the resulting age is in range, and the dialog closes in every
 * outcome. The class extends AppCompatActivity but uses only the passed context. Its lateinit view
 * fields are assigned only inside show(), so reading any of them before show() throws.
 */
package com.galvivia.captchadialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatTextView
import com.broooapps.otpedittext2.OtpEditText
import java.util.Calendar

class CaptchaDialog(private val context: Context, private val listener: CaptchaDialogInterface) : AppCompatActivity() {
    lateinit var captcha_cancel: ImageView
    lateinit var builder: AlertDialog.Builder
    lateinit var dialogView: View
    lateinit var captcha_text: AppCompatTextView
    lateinit var captcha_text_second: AppCompatTextView
    lateinit var captcha_text_bottom: AppCompatTextView
    lateinit var pinGroup: OtpEditText

    interface CaptchaDialogInterface {
        fun captchaMatched(matched: Boolean)
    }

    fun show() {
        builder = AlertDialog.Builder(ContextThemeWrapper(context, R.style.AlertDialogTheme))
        dialogView = LayoutInflater.from(context).inflate(R.layout.captcha_dialog, null)
        builder.setView(dialogView)
        captcha_cancel = dialogView.findViewById(R.id.captcha_cancel)
        captcha_text = dialogView.findViewById(R.id.captcha_text)
        captcha_text_second = dialogView.findViewById(R.id.captcha_text_second)
        captcha_text_bottom = dialogView.findViewById(R.id.captcha_text_bottom)
        pinGroup = dialogView.findViewById(R.id.pinGroup)

        builder.setCancelable(true)
        val alertDialog = builder.create()

        alertDialog.show()
        // The soft keyboard is requested right after show so digits can be typed at once.
        alertDialog.window?.setSoftInputMode(WindowManager.LayoutParams
                .SOFT_INPUT_STATE_VISIBLE)

        captcha_cancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Cancelling only dismisses the dialog; the listener is not told.
                alertDialog.dismiss()
            }
        })

        // The entered digits are a birth year; only ages 13..100 pass
        pinGroup.setOnCompleteListener {
            val birthYear = it.toInt()
            val currentYear = Calendar.getInstance().get(Calendar.YEAR)
            // Age is just the difference in years and ignores month and day. With current year Y,
            // an entry of Y-13 gives 13 and passes, while Y-12 gives 12 and is rejected.
            val age: Int = currentYear - birthYear

            if (age < 13 || age > 100) {
                // A rejection only dismisses the dialog; captchaMatched(false) is never sent.
                alertDialog.dismiss()
            } else {
                listener.captchaMatched(true)
                alertDialog.dismiss()
            }
        }
    }
}
