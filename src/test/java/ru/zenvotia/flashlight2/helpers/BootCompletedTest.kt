/*
 * Checks the BootCompleted receiver and the restart path of ShakeService. A boot broadcast starts
 * ShakeService only while shaking is enabled, other actions start nothing, and a context that
 * refuses the start leads to a notification instead. The started helper idles the main looper so
 * sent broadcasts reach their receivers, then takes the next started service off the queue.
 */
package ru.zenvotia.flashlight2.helpers

import android.app.NotificationManager
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.zenvotia.flashlight2.app
import ru.zenvotia.flashlight2.dialogs.AppConfig
import ru.zenvotia.flashlight2.shake.ShakeService

@RunWith(RobolectricTestRunner::class)
class BootCompletedTest {
    private fun started(): String? {
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(app).nextStartedService?.component?.className
    }

    @Test
    fun bootStartsShakeServiceOnlyWhileShakingOn() {
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        assertNull(started())

        AppConfig.getInstance(app).setShakeEnabled(true)
        // Delivered straight to the receiver, a screen-on intent starts nothing even with shaking
        // on, so the receiver checks the action.
        BootCompleted().onReceive(app, Intent(Intent.ACTION_SCREEN_ON))
        assertNull(started())
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        assertEquals(ShakeService::class.java.name, started())

        // A device that refuses the start gets a notification instead.
        val refusing = object : ContextWrapper(app) {
            // Returning itself keeps a start made through the application context on the throwing
            // override, rather than letting it reach app.
            override fun getApplicationContext(): Context = this
            override fun startService(service: Intent?) = throw IllegalStateException("background")
        }
        BootCompleted().onReceive(refusing, Intent(Intent.ACTION_BOOT_COMPLETED))
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.size)
    }

    @Test
    fun restartBroadcastRestartsShakeServiceOnlyWhileShakingOn() {
        // ShakeService sends the restart broadcast when it is destroyed.
        Robolectric.buildService(ShakeService::class.java).create().destroy()
        assertNull(started())

        AppConfig.getInstance(app).setShakeEnabled(true)
        Robolectric.buildService(ShakeService::class.java).create().destroy()
        assertEquals(ShakeService::class.java.name, started())
    }
}
