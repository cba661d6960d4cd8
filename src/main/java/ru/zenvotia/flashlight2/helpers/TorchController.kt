/*
 * Picks the first camera ID at construction and switches that camera's torch through
 * CameraManager. Failures, whether in picking the camera or in switching it, are caught rather
 * than thrown. Each failure posts a FlashlightEvent to an Otto bus from the main looper.
 */
package ru.zenvotia.flashlight2.helpers

import android.annotation.TargetApi
import android.content.Context
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraManager
import android.os.Build
import android.os.Handler
import com.squareup.otto.Bus
import ru.zenvotia.flashlight2.Logger
import ru.zenvotia.flashlight2.events.FlashlightEvent

/**
 * Turns the torch on and off through the camera2 API.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class TorchController(private val context: Context, private var mBus: Bus?) {
    private val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
    private var mCameraId: String? = null

    init {
        try {
            // The first listed camera is used. An empty list throws, ends in the generic catch
            // below and leaves mCameraId null.
            mCameraId = cameraManager.cameraIdList[0]
            if (mCameraId == null) {
                mCameraId = "0"
            }
        } catch (e: CameraAccessException) {
            Logger.error(e.message)
            // Posting through a Handler on the main looper delivers the event on the main thread,
            // whatever thread built this object.
            Handler(context.mainLooper).post { mBus?.post(FlashlightEvent()) }
        } catch (e: Exception) {
            Logger.error(e.message)
            Handler(context.mainLooper).post { mBus?.post(FlashlightEvent()) }
        }
    }

    /**
     * setTorchMode needs API 23, although the class targets 21. A null mCameraId makes the
     * assertion throw, and the error event goes to the bus passed in here rather than to mBus.
     */
    @TargetApi(Build.VERSION_CODES.M)
    fun setTorch(bus: Bus, enabled: Boolean) {
        try {
            cameraManager.setTorchMode(mCameraId!!, enabled)
        } catch (e: CameraAccessException) {
            Handler(context.mainLooper).post { bus.post(FlashlightEvent()) }
        } catch (e: Exception) {
            Handler(context.mainLooper).post { bus.post(FlashlightEvent()) }
        }
    }
}
