/*
 * Runs in the background, listens to the linear acceleration sensor and turns each detected shake
 * into a light toggle through FlashlightManager.updateState with sound on. onCreate makes sure the
 * shared controller exists. onStartCommand rebuilds and registers the detector with the configured
 * sensitivity and enabled flag, and onDestroy unregisters it. The service is sticky, and when its
 * task is removed while shake control is on, it schedules its own start again 3 s later.
 */
package ru.zenvotia.flashlight2.shake

import android.app.AlarmManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Handler
import android.os.IBinder
import android.os.SystemClock
import ru.zenvotia.flashlight2.Logger
import ru.zenvotia.flashlight2.dialogs.config
import ru.zenvotia.flashlight2.helpers.FlashHelpers
import ru.zenvotia.flashlight2.helpers.FlashlightManager

class ShakeService : Service() {

    /**
     * Set on each start and cleared in onDestroy, after the listener has been unregistered.
     */
    private var sensorManager: SensorManager? = null
    private var sensor: Sensor? = null
    private var detector: ShakeDetector? = null

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()

        if (FlashlightManager.controller == null) {
            FlashlightManager.controller = FlashHelpers.getInstance(applicationContext)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (sensorManager != null) {
            sensorManager!!.unregisterListener(detector, sensor)
            sensorManager = null
        }

        // The restart broadcast is sent only when config.isEnabled is false.
        if (!this.config.isEnabled) {
            val broadcastIntent = Intent("ru.zenvotia.flashlight2.RestartShakeService")
            sendBroadcast(broadcastIntent)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        try {
            sensorManager = this.getSystemService(SENSOR_SERVICE) as SensorManager
            if (sensorManager != null) {
                // If the device has no linear acceleration sensor, sensor keeps its previous
                // value, which is null on the first start.
                val defaultSensor = sensorManager!!.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION)
                if (defaultSensor != null) {
                    sensor = defaultSensor
                }
            }

            // A repeated start replaces the detector, so the previous one stops listening first.
            sensorManager?.unregisterListener(detector)
            detector = ShakeDetector().getInstance()
            // The shake callback passes true, so feedback plays whenever the sound preference is
            // also on.
            detector?.setListener(object : ShakeDetector.ShakeListener{
                override fun onShake() {
                    Logger.debug("BBN_2 shaked")
                    FlashlightManager.updateState(applicationContext, true)
                }
            }, this.config.shakeSensitivity, this.config.isShakeEnabled)

            if (sensorManager != null) {
                // Handler() binds to the calling thread's looper, which is the main thread in
                // onStartCommand, so sensor events arrive there at the fastest rate.
                sensorManager?.registerListener(detector, sensor, SensorManager.SENSOR_DELAY_FASTEST, Handler())
            }
        } catch (e: Exception) {
            Logger.error("BBM_ " +  e.localizedMessage)
        }
        // START_STICKY asks the system to recreate the service after it is killed, and it is
        // returned even after an exception above.
        return Service.START_STICKY
    }

    override fun onTaskRemoved(rootIntent: Intent) {
        if (this.config.isShakeEnabled) {
            val restartServiceIntent = Intent(applicationContext,
                    this.javaClass)
            restartServiceIntent.setPackage(packageName)

            val restartServicePendingIntent = PendingIntent.getService(
                    applicationContext, 1, restartServiceIntent,
                    PendingIntent.FLAG_ONE_SHOT
            )
            val alarmService = applicationContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // ELAPSED_REALTIME does not wake the device, so the start may wait until the device is
            // awake. FLAG_ONE_SHOT lets the PendingIntent fire only once.
            alarmService.set(
                    AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 3000,
                    restartServicePendingIntent)
            // super.onTaskRemoved is reached only when shake control is enabled.
            super.onTaskRemoved(rootIntent)
        }
    }
}
