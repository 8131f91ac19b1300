// Stand-in for tr.xip.errorview: an error message with a Retry button, built in code.
package tr.xip.errorview

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

class ErrorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private var retryListener: (() -> Unit)? = null

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        // The message and the button text are fixed in this stub, while the library lets the
        // layout or setters change its title, subtitle and retry text.
        val message = TextView(context)
        message.text = "Something went wrong"
        message.gravity = Gravity.CENTER
        addView(message)
        val retry = Button(context)
        retry.text = "Retry"
        retry.setOnClickListener { retryListener?.invoke() }
        addView(retry)
    }

    fun setRetryListener(listener: () -> Unit) {
        retryListener = listener
    }
}
