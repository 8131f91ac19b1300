// Stand-in for the avast android-styled-dialogs library: the plain dialog fragment subclasses extend.
package com.avast.android.dialogs.fragment

import com.avast.android.dialogs.core.BaseDialogFragment

open class SimpleDialogFragment : BaseDialogFragment() {

    /**
     * Unlike the library's version, this adds no title, message or buttons.
     */
    override fun build(builder: BaseDialogFragment.Builder): BaseDialogFragment.Builder {
        return builder
    }
}
