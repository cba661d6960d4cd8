package ru.zenvotia.flashlight2.dialogs

import android.app.Activity
import android.app.AlertDialog
import ru.zenvotia.flashlight2.views.MyTextView

/**
 * A message with a positive button that runs the callback, and a negative one only when its text
 * id is not 0. When message is empty, messageId's text is shown.
 */
class MessageDialog(activity: Activity, message: String = "", messageId: Int = 0, positive: Int = android.R.string.ok,
                    negative: Int = 0, val callback: () -> Unit) {
    val dialog: AlertDialog

    init {
        val view = MyTextView(activity).apply {
            text = if (message.isEmpty()) activity.getString(messageId) else message
            setPadding(48, 48, 48, 0)
        }
        val builder = AlertDialog.Builder(activity).setPositiveButton(positive) { _, _ -> callback() }
        if (negative != 0) {
            builder.setNegativeButton(negative, null)
        }
        dialog = builder.create()
        activity.setupDialogStuff(view, dialog)
    }
}
