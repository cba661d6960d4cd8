package ru.zenvotia.flashlight2

import android.app.Application
import android.hardware.camera2.CameraManager
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowMediaPlayer

val app: Application get() = RuntimeEnvironment.getApplication()

val cameraManager: CameraManager get() = app.getSystemService(CameraManager::class.java)

/** Gives the device a back camera with a flash unit, and lets it play sounds, as a phone does. */
fun addCamera() {
    shadowOf(cameraManager).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics())
    cameraManager.setTorchMode("0", false)
    allowSounds()
}

/** Lets MediaPlayer play the app's sounds, which Robolectric refuses by default. */
fun allowSounds() = ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(50, 0) }

fun torchOn(): Boolean = shadowOf(cameraManager).getTorchMode("0")
