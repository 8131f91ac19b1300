// Stand-in for com.broooapps.otpedittext2: a number field that reports when all digits are typed.
package com.broooapps.otpedittext2

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

class OtpEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs) {

    // The layout's android:maxLength, else 4.
    private val digits = attrs?.getAttributeIntValue("http://schemas.android.com/apk/res/android", "maxLength", 4) ?: 4
    private var completeListener: ((String) -> Unit)? = null

    /**
     * Unlike the library, this stub draws no box or line for each digit; it only sets number
     * input, limits the length and reports when every digit is typed.
     */
    init {
        inputType = InputType.TYPE_CLASS_NUMBER
        filters = arrayOf(InputFilter.LengthFilter(digits))
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                if (s != null && s.length == digits) {
                    completeListener?.invoke(s.toString())
                }
            }
        })
    }

    fun setOnCompleteListener(listener: (String) -> Unit) {
        completeListener = listener
    }
}
