/*
 * Feeds linear-acceleration events to ShakeService through the shadow SensorManager and checks
 * when the torch toggles. Four readings above the sensitivity threshold within 777 ms toggle the
 * light and play a click sound that is then released. Nothing toggles while shaking is disabled.
 * The second test checks that a restart and repeated starts leave a single sensor listener, and
 * that destroying the service removes it.
 */
package ru.zenvotia.flashlight2.shake

import android.app.Service
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSensor
import ru.zenvotia.flashlight2.addCamera
import ru.zenvotia.flashlight2.app
import ru.zenvotia.flashlight2.dialogs.AppConfig
import ru.zenvotia.flashlight2.helpers.FlashlightManager
import ru.zenvotia.flashlight2.torchOn
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ShakeServiceTest {
    private val sensors = shadowOf(app.getSystemService(SensorManager::class.java))
    private val looper = shadowOf(Looper.getMainLooper())
    /**
     * Added to the manager before the service starts, so the service finds it when registering.
     */
    private val sensor = ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION)

    // Sends readings of the given strength (m/s²).
    private fun shake(strength: Float, times: Int = 4) = repeat(times) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, floatArrayOf(strength, 0f, 0f)).build())
    }

    @Test
    fun fourStrongReadingsWithinWindowToggleLightOnlyWhileShakingOn() {
        FlashlightManager.controller = null // left over from an earlier test's Application
        addCamera()
        sensors.addSensor(sensor)
        val config = AppConfig.getInstance(app)
        config.setShakeEnabled(true)
        config.setShakeSensitivity(8) // threshold 7, the default would need 30
        config.setCurrentItem(0)
        val players = ArrayList<ShadowMediaPlayer>()
        ShadowMediaPlayer.setCreateListener { _, player -> players.add(player) }
        val service = Robolectric.buildService(ShakeService::class.java).create().startCommand(0, 1)
        looper.idle()

        // Four readings of 6 stay under the threshold of 7 and count for nothing. The next two, of
        // 8, count.
        shake(6f)
        shake(8f, 2)
        Thread.sleep(800) // the detector reads the wall clock
        // These two plus the earlier pair make four strong readings, but the sleep pushed the
        // first pair outside the 777 ms window.
        shake(8f, 2) // four strong, but not within 777 ms
        assertFalse(torchOn())
        // This pair and the one before it make four within the window, so the torch toggles on.
        shake(8f, 2)
        assertTrue(torchOn())
        looper.idleFor(Duration.ofSeconds(1))
        assertEquals(listOf(ShadowMediaPlayer.State.END), players.map { it.state }) // the click sound is released once played

        // With the old service gone and shaking off, a new service does not react to strong
        // shakes, so the torch stays lit.
        service.destroy()
        config.setShakeEnabled(false)
        Robolectric.buildService(ShakeService::class.java).create().startCommand(0, 1)
        looper.idle()
        shake(8f)
        assertTrue(torchOn())
    }

    @Test
    fun restartWithoutIntentAndRepeatedStartsKeepOneSensorListener() {
        sensors.addSensor(sensor)
        val service = Robolectric.buildService(ShakeService::class.java).create().get()
        (service as Service).onStartCommand(null, 0, 1) // as the system restarts a sticky service
        service.onStartCommand(Intent(app, ShakeService::class.java), 0, 2)
        assertEquals(1, sensors.listeners.size)
        service.onDestroy()
        assertTrue(sensors.listeners.isEmpty())
    }
}
