/*
 * Alert with a title, an optional message and an OK button that only closes it.
 */
package com.nortedor.ddca.dialogs

import android.app.AlertDialog
import android.content.Context

class MessageDialog(context: Context, title: String, message: String?) : AlertDialog(context) {

    init {
        setTitle(title)
        setMessage(message)
        setButton(BUTTON_POSITIVE, "OK") { _, _ -> }
    }
}
