/*
 * Checks that an activity built on BaseActivity warns only when its package name differs from the
 * app's. The real package shows no dialog. A subclass that reports another name gets a dialog that
 * is showing, carries an OK button and the fake-version message, and is dismissed by OK.
 */
package ru.zenvotia.flashlight2.activities

import android.app.AlertDialog
import android.os.Looper
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

// Stands for the app rebuilt under another package.
class CopiedActivity : BaseActivity() {
    /**
     * This override is the only difference from BaseActivity, so the warning can rest on the
     * reported package name alone.
     */
    override fun getPackageName() = "com.copy.flashlight"
}

@RunWith(RobolectricTestRunner::class)
class FakeCopyWarningTest {
    @Test
    fun copyUnderAnotherPackageGetsWarningWithOk() {
        Robolectric.buildActivity(BaseActivity::class.java).setup()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())

        Robolectric.buildActivity(CopiedActivity::class.java).setup()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        val ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        assertEquals(dialog.context.getString(android.R.string.ok), ok.text)
        assertTrue((shadowOf(dialog).view as TextView).text.startsWith("You are using a fake version of the app."))
        ok.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
    }
}
