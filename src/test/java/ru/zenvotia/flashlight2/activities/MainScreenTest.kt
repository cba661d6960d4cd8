/*
 * Covers the main screen's remaining controls: the wheel drag, sound button, exit button, battery
 * readout, ad loading by toggle count, and remote-config defaults that overwrite stored settings.
 * AppConfig is read back after each action to see what the activity stored. The shadow Vibrator,
 * ShadowMediaPlayer and the static load counter on InterstitialAd show the feedback and ad
 * effects. Idling the looper after each click and drag lets posted work finish before the asserts.
 */
package ru.zenvotia.flashlight2.activities

import android.content.Intent
import android.os.BatteryManager
import android.os.Looper
import android.os.SystemClock
import android.os.Vibrator
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.ads.InterstitialAd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowMediaPlayer
import ru.zenvotia.flashlight2.R
import ru.zenvotia.flashlight2.addCamera
import ru.zenvotia.flashlight2.app
import ru.zenvotia.flashlight2.dialogs.AppConfig
import ru.zenvotia.flashlight2.helpers.FlashHelpers
import ru.zenvotia.flashlight2.torchOn
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private val config get() = AppConfig.getInstance(app)
    /**
     * The shadow's milliseconds holds the length of the last vibration, or 0 if none happened.
     */
    private val vibrator get() = shadowOf(app.getSystemService(Vibrator::class.java))

    private fun start(camera: Boolean = true): MainActivity {
        if (camera) addCamera()
        // Permission is granted on every start. camera false only skips adding a camera, for a
        // second start in a test that already added one.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun MainActivity.click(id: Int) {
        findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Drags the wheel one item width to the left and lets it settle. */
    private fun MainActivity.dragWheel() {
        val wheel = findViewById<View>(R.id.wheel)
        // The 70 dp item width is converted with the display density, so the move matches the item
        // width in pixels.
        val width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70f, resources.displayMetrics)
        val t = SystemClock.uptimeMillis()
        // Down, move and up share one timestamp, so the events arrive as a drag with no time
        // elapsed.
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 300f, MotionEvent.ACTION_MOVE to 300f - width, MotionEvent.ACTION_UP to 300f - width))
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 10f, 0))
        // A second of looper time lets the wheel's scroll settle on an item and report the change.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    @Test
    fun wheelDragWrapsTicksAndMovesSteadyLightIntoStrobe() {
        // Starting from 10, one drag to the left wraps to item 0 and ticks with a 50 ms vibration.
        config.currentItem = 10
        val main = start()
        main.dragWheel()
        assertEquals(0, config.currentItem)
        assertEquals(50L, vibrator.milliseconds)

        // With the steady light on at item 0, a drag to item 1 hands over to the strobe: the torch
        // mode goes off and the strobe on. toggleStrobe stops the strobe at the end.
        main.click(R.id.toggle_btn)
        assertTrue(torchOn())
        main.dragWheel()
        val flash = FlashHelpers.getInstance(app)
        assertEquals(1, config.currentItem)
        assertFalse(flash.isFlashOn)
        assertTrue(flash.isStrobeOn)
        flash.toggleStrobe()
    }

    @Test
    fun soundButtonFlipsSoundAndGatesClickFeedback() {
        val players = ArrayList<ShadowMediaPlayer>()
        // Collects every MediaPlayer the app creates, so the count shows whether a click played a
        // sound.
        ShadowMediaPlayer.setCreateListener { _, player -> players.add(player) }
        val main = start()
        val icon = { shadowOf(main.findViewById<ImageView>(R.id.volBtn_).drawable).createdFromResId }
        assertEquals(R.drawable.volbtn_on, icon())

        // With sound off, the toggle click creates no player and does not vibrate, so one flag
        // gates both kinds of feedback.
        main.click(R.id.volBtn_)
        assertFalse(config.sound)
        assertEquals(R.drawable.volbtn_off, icon())
        main.click(R.id.toggle_btn)
        assertEquals(0, players.size)
        assertEquals(0L, vibrator.milliseconds)

        main.click(R.id.volBtn_)
        assertTrue(config.sound)
        assertEquals(R.drawable.volbtn_on, icon())
        // With sound on, the same click creates one player and vibrates for 50 ms.
        main.click(R.id.toggle_btn)
        assertEquals(1, players.size)
        assertEquals(50L, vibrator.milliseconds)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(ShadowMediaPlayer.State.END, players[0].state) // released once played
    }

    @Test
    fun exitButtonFinishes() {
        val main = start()
        main.click(R.id.exitBtn_)
        assertTrue(main.isFinishing)
    }

    @Test
    fun batteryBroadcastShowsPercentAndBandIcon() {
        val main = start()
        // Level 3 on scale 4 is 75%. Charging shows the 71 image of the charging set, so the image
        // band need not equal the percent.
        app.sendBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PRESENT, true)
            .putExtra(BatteryManager.EXTRA_LEVEL, 3).putExtra(BatteryManager.EXTRA_SCALE, 4)
            .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB)
            .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("75%", main.findViewById<TextView>(R.id.batteryTV).text.toString())
        assertEquals(R.drawable.stat_sys_battery_charge_anim71,
            shadowOf(main.findViewById<ImageView>(R.id.batteryImg).drawable).createdFromResId)
    }

    @Test
    fun everyLimitthToggleLoadsAdOnlyWhenUnpaid() {
        // loads is a running total, so the test compares against its value before start, not
        // against zero.
        val before = InterstitialAd.loads
        val main = start()
        assertTrue(config.interstitialAdReady)
        // With the click limit of 3, the first two toggles load nothing and the third loads one
        // ad.
        repeat(2) { main.click(R.id.toggle_btn) }
        assertEquals(before, InterstitialAd.loads)
        main.click(R.id.toggle_btn)
        assertEquals(before + 1, InterstitialAd.loads)

        // After the app is marked paid, a fresh screen is not ready for ads, and three toggles add
        // no load.
        config.setPaidVersion(true)
        val paid = start(false)
        assertFalse(config.interstitialAdReady)
        repeat(3) { paid.click(R.id.toggle_btn) }
        assertEquals(before + 1, InterstitialAd.loads)
    }

    @Test
    fun remoteConfigDefaultsReplaceStoredValues() {
        // Values stored before start are overwritten by the remote defaults: 7 becomes 3 and both
        // flags flip.
        config.clickLimit = 7
        config.remoteSwitchOnShowAds = false
        config.deviceWithoutAds = true
        start()
        assertEquals(3, config.clickLimit)
        assertTrue(config.remoteSwitchOnShowAds)
        assertFalse(config.deviceWithoutAds)

        // Even with the device set to a50, deviceWithoutAds is written back as false.
        ShadowBuild.setDevice("a50")
        config.deviceWithoutAds = true
        start(false)
        assertFalse(config.deviceWithoutAds)
    }
}
