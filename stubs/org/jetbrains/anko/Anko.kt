// Stand-in for Anko (org.jetbrains.anko): doAsync and the appcompat alert builder.
package org.jetbrains.anko

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import org.jetbrains.anko.appcompat.v7.Appcompat
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

private val executor: ExecutorService = Executors.newCachedThreadPool()

/** Runs [task] on a background thread; an exception it throws is printed, as Anko does. */
fun <T> T.doAsync(task: () -> Unit): Future<*> {
    // Unlike Anko's version, the task has no AnkoAsyncContext receiver, so uiThread is not
    // available inside it.
    return executor.submit(Runnable {
        try {
            task()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    })
}

/** Collects the dialog's settings; show() builds and shows the AlertDialog. */
class AlertBuilder(val ctx: Context, private val message: CharSequence, private val title: CharSequence?) {
    var isCancelable = true
    private var positiveText: CharSequence? = null
    private var positiveClick: (DialogInterface) -> Unit = {}
    private var negativeText: CharSequence? = null
    private var negativeClick: (DialogInterface) -> Unit = {}

    fun positiveButton(text: CharSequence, onClicked: (DialogInterface) -> Unit) {
        positiveText = text
        positiveClick = onClicked
    }

    fun negativeButton(text: CharSequence, onClicked: (DialogInterface) -> Unit) {
        negativeText = text
        negativeClick = onClicked
    }

    fun show(): AlertDialog {
        // The builder is made here so a theme set on ctx in the init block applies.
        val builder = AlertDialog.Builder(ctx)
            .setMessage(message)
            .setTitle(title)
            .setCancelable(isCancelable)
        if (positiveText != null) {
            builder.setPositiveButton(positiveText) { dialog, _ -> positiveClick(dialog) }
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText) { dialog, _ -> negativeClick(dialog) }
        }
        return builder.show()
    }
}

fun Context.alert(factory: Appcompat, message: CharSequence, title: CharSequence? = null,
                  init: AlertBuilder.() -> Unit): AlertBuilder {
    // factory is ignored here; Anko builds the alert through the factory.
    val builder = AlertBuilder(this, message, title)
    builder.init()
    return builder
}
