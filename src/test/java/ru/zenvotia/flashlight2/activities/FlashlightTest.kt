/*
 * Drives the main screen's light modes through the wheel position and the toggle button. Position
 * 0 gives a steady torch, 9 a strobe and 10 the SOS pattern, while a missing camera or a refused
 * permission keeps the light off. Blinking is measured in real time: a second thread polls the
 * shadow torch state and records how long each lit stretch lasts, while the test thread clicks the
 * toggle. Every test goes through start, which prepares the camera, sounds and permission before
 * the activity is built, so setup already sees them.
 */
package ru.zenvotia.flashlight2.activities

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import android.view.WindowManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ru.zenvotia.flashlight2.R
import ru.zenvotia.flashlight2.addCamera
import ru.zenvotia.flashlight2.allowSounds
import ru.zenvotia.flashlight2.app
import ru.zenvotia.flashlight2.dialogs.AppConfig
import ru.zenvotia.flashlight2.helpers.FlashHelpers
import ru.zenvotia.flashlight2.torchOn
import ru.zenvotia.flashlight2.views.RecordButton3
import ru.zenvotia.flashlight2.wheel.wheel.WheelView

@RunWith(RobolectricTestRunner::class)
class FlashlightTest {
    /** Starts the main screen and moves the wheel to [position]; null leaves it where the saved position put it. */
    private fun start(position: Int? = 0, camera: Boolean = true, permitted: Boolean = true): MainActivity {
        // addCamera also allows sounds, so the cameraless case calls allowSounds alone to keep the
        // same sound setup.
        if (camera) addCamera() else allowSounds()
        // Granted before the activity exists. With permitted false, the request path is left for
        // the test to answer.
        if (permitted) shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Setting currentItem after setup overrides the position restored from AppConfig. The idle
        // then runs whatever setup and the move posted.
        if (position != null) main.findViewById<WheelView>(R.id.wheel).currentItem = position
        idle()
        return main
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Clicks the toggle and drains the main looper, then returns the button so callers can read
     * isClicked.
     */
    private fun MainActivity.toggle(): RecordButton3 = findViewById<RecordButton3>(R.id.toggle_btn).also { it.performClick(); idle() }

    private fun MainActivity.textColor() = findViewById<TextView>(R.id.batteryTV).currentTextColor

    private fun keepsScreenOn(main: MainActivity) = main.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0

    /** Samples the torch on another thread for [ms] while [action] runs; returns how long each lit stretch lasted. */
    private fun litStretches(ms: Long, action: () -> Unit): List<Long> {
        val stretches = ArrayList<Long>()
        // The sampler starts before the action, so a light switched on by the click is seen from
        // its first moment. join waits out the whole window of ms, not just the action.
        val sampler = Thread { sample(ms, stretches) }.apply { start() }
        action()
        sampler.join()
        return stretches
    }

    private fun sample(ms: Long, stretches: MutableList<Long>) {
        // -1 means the torch is dark; otherwise this holds the time the current lit stretch began.
        // A stretch still lit when the window ends is never added.
        var litSince = -1L
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            val now = System.currentTimeMillis()
            if (torchOn() && litSince < 0) litSince = now
            if (!torchOn() && litSince >= 0) { stretches.add(now - litSince); litSince = -1 }
            // Polling every 2 ms measures each stretch to roughly that granularity.
            Thread.sleep(2)
        }
    }

    @Test
    fun toggleAtWheelZeroSwitchesSteadyLight() {
        val main = start()
        // The first click lights the torch, keeps the screen on and gives the battery text the
        // accent colour. The second click undoes all three.
        assertTrue(main.toggle().isClicked)
        assertTrue(torchOn())
        assertTrue(keepsScreenOn(main))
        assertEquals(ContextCompat.getColor(app, R.color.colorAccent), main.textColor())
        assertFalse(main.toggle().isClicked)
        assertFalse(torchOn())
        assertFalse(keepsScreenOn(main))
        assertEquals(ContextCompat.getColor(app, R.color.md_grey), main.textColor())
    }

    @Test
    fun strobeBlinksAtPositionDelayUntilToggledAgain() {
        val main = start(position = 9)
        val stretches = litStretches(800) { assertTrue(main.toggle().isClicked) }
        // In 800 ms a strobe at position 9 must give at least three separate flashes, each under
        // 150 ms, so a steady or stuck torch fails.
        assertTrue(stretches.toString(), stretches.size >= 3 && stretches.all { it < 150 })
        assertFalse(main.toggle().isClicked)
        // Toggling off must stop the strobe loop and leave the torch dark, not just unmark the
        // button.
        assertFalse(FlashHelpers.getInstance(app).isStrobeOn)
        assertFalse(torchOn())
    }

    @Test
    fun savedStrobePositionBlinksAtItsDelayAfterFreshStart() {
        // The position is saved before start, and position = null leaves the wheel there, so the
        // blink delay must come from the restored item. Here the bound is 100 ms.
        AppConfig.getInstance(app).currentItem = 9
        val main = start(position = null)
        val stretches = litStretches(800) { main.toggle() }
        main.toggle()
        assertTrue(stretches.toString(), stretches.size >= 3 && stretches.all { it < 100 })
    }

    @Test
    fun sosBlinksThreeShortThenLong() {
        val main = start(position = 10)
        // 3.5 s catches at least four flashes. The first three must be under 400 ms and the fourth
        // 400 ms or longer.
        val stretches = litStretches(3500) { main.toggle() }
        main.toggle()
        assertTrue(stretches.toString(), stretches.size >= 4)
        assertTrue(stretches.toString(), stretches.take(3).all { it < 400 } && stretches[3] >= 400)
    }

    @Test
    fun withoutCameraShowsErrorAndStaysInactive() {
        // With no camera, setup shows the camera error toast, the toggle stays unclicked and the
        // battery text keeps the grey of the off state.
        val main = start(camera = false)
        assertEquals(app.getString(R.string.camera_error), ShadowToast.getTextOfLatestToast())
        assertFalse(main.toggle().isClicked)
        assertEquals(ContextCompat.getColor(app, R.color.md_grey), main.textColor())
    }

    @Test
    fun cameraPermissionIsAskedAndItsAnswerApplied() {
        // At position 1 the light is a strobe, so a granted answer shows up as isStrobeOn.
        val main = start(position = 1, permitted = false)
        main.toggle()
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).lastRequestedPermission.requestedPermissions.single())
        // The answer is fed in directly with request code 100. A denial shows the permission toast
        // and starts nothing.
        main.onRequestPermissionsResult(100, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(app.getString(R.string.camera_permission), ShadowToast.getTextOfLatestToast())
        assertFalse(FlashHelpers.getInstance(app).isStrobeOn)
        // A second click asks again, and a grant starts the strobe once the looper runs. The final
        // toggleStrobe stops it so it does not keep blinking after the test.
        main.toggle()
        main.onRequestPermissionsResult(100, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        idle()
        assertTrue(FlashHelpers.getInstance(app).isStrobeOn)
        FlashHelpers.getInstance(app).toggleStrobe()
    }

    @Test
    fun screenLightButtonsSwitchTheLightThroughMainScreen() {
        val main = start()
        val screen = Robolectric.buildActivity(BrightDisplayActivity::class.java).setup().get()
        // This button finishes the screen light and switches the torch on through the main screen,
        // whose toggle button then shows as clicked.
        screen.findViewById<android.view.View>(R.id.exitScreenFlashAndSwitchFlash).performClick()
        idle()
        assertTrue(screen.isFinishing)
        assertTrue(torchOn())
        assertTrue(main.findViewById<RecordButton3>(R.id.toggle_btn).isClicked)
        // Switches the torch off again, so the second button's effect is seen from a dark start.
        main.toggle()
        val screen2 = Robolectric.buildActivity(BrightDisplayActivity::class.java).setup().get()
        // This button lights the torch from inside the screen light.
        screen2.findViewById<android.view.View>(R.id.switchFlashInScreen).performClick()
        idle()
        assertTrue(torchOn())
    }
}
