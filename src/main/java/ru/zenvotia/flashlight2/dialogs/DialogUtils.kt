/*
 * Shows an AlertDialog with a custom view, an optional inflated title and button and background
 * colors taken from the app config. It also offers a destroyed-activity check that the dialog
 * helper uses to return before touching the window.
 */
package ru.zenvotia.flashlight2.dialogs

import android.app.Activity
import android.app.AlertDialog
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.widget.TextView
import ru.zenvotia.flashlight2.Logger
import ru.zenvotia.flashlight2.R
import ru.zenvotia.flashlight2.ResourceIds
import ru.zenvotia.flashlight2.activities.BaseActivity
import ru.zenvotia.flashlight2.views.MyTextView

/**
 * A titleId of 0 means no custom title, so setCustomTitle receives null. The callback runs after
 * the dialog is shown, or after a failure is logged.
 */
fun Activity.setupDialogStuff(view: View, dialog: AlertDialog, titleId: Int = 0, callback: (() -> Unit)? = null) {
    if (isActivityDestroyed()) return

    var title: TextView? = null
    if (titleId != 0) {
        title = layoutInflater.inflate(R.layout.dialog_title, null) as TextView
        title!!.findViewById<MyTextView>(ResourceIds.dialog_title_textview).apply {
            setText(titleId)
            setTextColor(this@setupDialogStuff.config.textColor)
        }
    }

    try {
        dialog.apply {
            setView(view)
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setCustomTitle(title)

            setCanceledOnTouchOutside(true)
            // show() must come first, because AlertDialog creates its buttons only when shown, and
            // before that getButton returns null.
            show()
            getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(this@setupDialogStuff.config.textColor)
            getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(this@setupDialogStuff.config.textColor)
            getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(this@setupDialogStuff.config.textColor)
            window?.setBackgroundDrawable(ColorDrawable(this@setupDialogStuff.config.backgroundColor))
        }
    } catch (e: Exception) {
        Logger.error(e.localizedMessage)
    }

    // The callback runs even if showing the dialog threw, but not when the activity was already
    // destroyed.
    callback?.invoke()

    fun BaseActivity.restartActivity() {
        finish()
        startActivity(intent)
    }
}

/**
 * isDestroyed is read only when canCheckIsDestroyed() returns true, and otherwise the result is
 * false.
 */
fun Activity.isActivityDestroyed() = canCheckIsDestroyed() && isDestroyed
