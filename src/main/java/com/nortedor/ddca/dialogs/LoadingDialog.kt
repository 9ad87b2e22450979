/*
 * A dialog holding only a ProgressBar; dismissLoader is just dismiss under another name.
 */
package com.nortedor.ddca.dialogs

import android.app.Dialog
import android.content.Context
import android.widget.ProgressBar

class LoadingDialog(context: Context) : Dialog(context) {

    init {
        setContentView(ProgressBar(context))
    }

    fun dismissLoader() = dismiss()
}
