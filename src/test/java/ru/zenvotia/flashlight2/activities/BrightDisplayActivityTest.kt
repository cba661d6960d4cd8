/*
 * Tests the screen-light activity, which is reached from the main screen's screen-flash button.
 * Its seek bar stores a brightness value every time it moves, but applies it to the window and the
 * system setting only while write access to settings is granted. Battery broadcasts update its
 * percent text and icon. Write access is switched before each step through the shadow
 * AppOpsManager, and battery intents reach the activity only once the main looper is idled.
 */
package ru.zenvotia.flashlight2.activities

import android.app.AppOpsManager
import android.content.Intent
import android.os.BatteryManager
import android.os.Looper
import android.os.Process
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.zenvotia.flashlight2.R
import ru.zenvotia.flashlight2.addCamera
import ru.zenvotia.flashlight2.app
import ru.zenvotia.flashlight2.dialogs.AppConfig

@RunWith(RobolectricTestRunner::class)
class BrightDisplayActivityTest {
    /**
     * A getter, so each use asks AppConfig for the instance tied to the current test's
     * Application.
     */
    private val config get() = AppConfig.getInstance(app)

    /** Write access to system settings, which Robolectric grants by default. */
    private fun setCanWrite(mode: Int) = shadowOf(app.getSystemService(AppOpsManager::class.java))
        .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.packageName, mode)

    @Test
    fun screenFlashButtonOpensScreenLightWhoseBarSetsBrightness() {
        addCamera()
        // Silences the click feedback, so the button press below needs no MediaPlayer.
        config.sound = false
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.screenFlashBtn_).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(BrightDisplayActivity::class.java.name, intent.component!!.className)
        val screen = Robolectric.buildActivity(BrightDisplayActivity::class.java, intent).setup().get()
        val bar = screen.findViewById<SeekBar>(R.id.seekLamp)

        // Without write access, moving the bar opens the system page that grants it. The value is
        // still stored (progress 10 gives 30, progress plus 20), but the window does not get the
        // matching 75/255.
        setCanWrite(AppOpsManager.MODE_ERRORED)
        bar.progress = 10
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(screen).nextStartedActivity.action)
        assertEquals(30, config.brightDisplayValue)
        assertNotEquals(75f / 255, screen.window.attributes.screenBrightness)

        // With access, progress 40 stores 60, and 60 times 2.5 gives 150 on the 0..255 scale of
        // the system setting.
        setCanWrite(AppOpsManager.MODE_ALLOWED)
        bar.progress = 40
        assertEquals(60, config.brightDisplayValue)
        assertEquals(150f / 255, screen.window.attributes.screenBrightness) // the window takes 0..1
        assertEquals(150, Settings.System.getInt(app.contentResolver, "screen_brightness"))
        // A fresh activity turns the stored 60 back into progress 40, so the offset of 20 holds
        // both ways.
        val reopened = Robolectric.buildActivity(BrightDisplayActivity::class.java).setup().get()
        assertEquals(40, reopened.findViewById<SeekBar>(R.id.seekLamp).progress)

        screen.findViewById<View>(R.id.exitScreenFlash).performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun batteryBroadcastShowsPercentAndBandIcon() {
        val screen = Robolectric.buildActivity(BrightDisplayActivity::class.java).setup().get()
        val text = screen.findViewById<TextView>(R.id.batteryTV_screen)
        val icon = screen.findViewById<ImageView>(R.id.batteryImg_screen)
        // Scale 100 makes the level equal the percent, and a null level leaves EXTRA_LEVEL out.
        // Idling runs the activity's receiver before the asserts.
        fun battery(level: Int?, plugged: Int, status: Int) {
            val i = Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PRESENT, true)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
            if (level != null) i.putExtra(BatteryManager.EXTRA_LEVEL, level)
            app.sendBroadcast(i)
            shadowOf(Looper.getMainLooper()).idle()
        }

        battery(57, BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_STATUS_CHARGING)
        assertEquals("57%", text.text.toString())
        assertEquals(R.drawable.stat_sys_battery_charge_anim57, shadowOf(icon.drawable).createdFromResId)

        // Discharging at 56% shows the 43 image of the plain set, while 57% charging showed the 57
        // image, so the icon follows bands rather than the exact percent.
        battery(56, 0, BatteryManager.BATTERY_STATUS_DISCHARGING)
        assertEquals("56%", text.text.toString())
        assertEquals(R.drawable.stat_sys_battery_43, shadowOf(icon.drawable).createdFromResId)

        // Without a level, the activity hides both the text and the icon instead of showing a
        // percent.
        battery(null, 0, BatteryManager.BATTERY_STATUS_DISCHARGING)
        assertEquals(View.GONE, text.visibility)
        assertEquals(View.GONE, icon.visibility)
    }
}
