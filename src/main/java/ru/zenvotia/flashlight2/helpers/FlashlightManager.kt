/*
 * Keeps one shared flash controller and turns a single trigger into the matching light change. The
 * stored current item chooses between the steady light, the strobe, and the strobe in SOS mode.
 * updateState and refreshFlashlight create the controller on first use, call handleSwitch and play
 * sound and vibration feedback. updateState also records whether the light was on before the
 * change and re-reads that state 900 ms later on a timer thread. controller and flashOn are public
 * mutable state, and the shake service also sets controller.
 */
package ru.zenvotia.flashlight2.helpers

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.os.Build
import android.os.VibrationEffect
import androidx.core.content.ContextCompat
import android.os.Vibrator
import ru.zenvotia.flashlight2.Logger
import ru.zenvotia.flashlight2.R
import ru.zenvotia.flashlight2.dialogs.AppConfig
import java.util.TimerTask

object FlashlightManager {
    /**
     * Stays null until something assigns it. While it is null, handleSwitch's safe calls do
     * nothing, and toggleStrobe's call throws and is only logged.
     */
    var controller: FlashHelpers? = null
    var flashOn: Boolean = false
    /**
     * Runs the delayed state check on its own background thread, so flashOn is also written from
     * outside the calling thread.
     */
    private var timer = java.util.Timer()

    private fun toggleStrobe(context: Context) {
        try {
            // The non-null assertion throws when no controller is set. The exception is logged,
            // and the strobe is left as it was.
            controller!!.toggleStrobe()
        } catch (e: Exception) {
            Logger.error(e.localizedMessage)
        }

    }

    private fun playFeedback(context: Context) {
        try {
            // Sound defaults to on when the preference was never written. Vibration sits behind
            // the same switch, so turning sound off also turns off vibration.
            val soundEnabled = AppConfig.getPreferences(context).getBoolean(PreferenceKeys.getSoundKey(), true)
            if (soundEnabled) {
                val player = MediaPlayer.create(context, R.raw.sound_toggle)
                // A new player is created on each call, and releasing it on completion frees it
                // once the sound ends.
                player.setOnCompletionListener { it.release() }
                player.start()

                val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // This gives a 50 ms vibration at amplitude 10 on the 1–255 scale. Older
                    // versions vibrate for 50 ms at the default strength.
                    vibrator.vibrate(VibrationEffect.createOneShot(50, 10))
                } else {
                    vibrator.vibrate(50)
                }
            }
        } catch (e: Exception) {
            Logger.error(e.localizedMessage)
        }

    }

    private fun applyIfPermitted(context: Context) {
        try {
            // The CAMERA permission is checked only on API 23. All other versions toggle the
            // strobe without a check.
            if (Build.VERSION.SDK_INT >= 24 || Build.VERSION.SDK_INT < 23) {
                toggleStrobe(context)
            } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                toggleStrobe(context)
            }
        } catch (e: Exception) {
            Logger.error(e.localizedMessage)
        }

    }

    fun handleSwitch(context: Context) {
        Logger.debug("TGG_  handleSwitchFlashlight3")
        try {

            val prefs = AppConfig.getPreferences(context)
            // The default of 0 applies when the key is unset, and it selects the steady light.
            val itemNumber = prefs.getInt(PreferenceKeys.getCurrentItemKey(), 0)

            // Items 1–9 turn SOS mode off, and item 10 turns it on, before the strobe is toggled.
            // Any other value, including the default 0, toggles the steady light and returns.
            if ((1 > itemNumber || 9 < itemNumber)) {
                // This re-reads the same key, so it checks itemNumber again. For example, 12
                // passes here and toggles the steady light, while 10 falls through and turns SOS
                // mode on.
                if (prefs.getInt(PreferenceKeys.getCurrentItemKey(), 0) != 10) {
                    controller?.toggleFlashlight()
                    return
                } else {
                    controller?.setSosMode(true)
                }
            } else {
                controller?.setSosMode(false)
            }

            applyIfPermitted(context)
        } catch (e: Exception) {
            Logger.error(e.localizedMessage)
        }
    }

    /**
     * Feedback plays only when both soundEnabled and the sound preference are true.
     */
    fun updateState(context: Context, soundEnabled: Boolean) {
        try {
            if (this.controller == null) {
                this.controller = FlashHelpers.getInstance(context)
            }
            try {
                // flashOn records the state from before the toggle below, and the timer task
                // corrects it later.
                flashOn = isLightOn()
            } catch (e: Exception) {
                Logger.error(e.localizedMessage)
            }

            handleSwitch(context)

            if (soundEnabled) {
                playFeedback(context)
            }

            // Cancelling first keeps only the latest pending check. Rapid toggles therefore lead
            // to a single re-read of the light state 900 ms after the last one.
            timer.cancel()
            // A cancelled Timer rejects new tasks, so a fresh one is created for each schedule.
            timer = java.util.Timer()
            timer.schedule(object : TimerTask() {
                override fun run() {
                    try {
                        // flashOn is written only when the re-read state differs from the recorded
                        // one.
                        if (flashOn != isLightOn()) {
                            flashOn = isLightOn()
                        }
                    } catch (e: Exception) {
                        Logger.error(e.localizedMessage)
                    }
                }
            }, 900)
        } catch (e: Exception) {
            Logger.error(e.localizedMessage)
        }
    }

    fun isLightOn(): Boolean {
        // Either the steady light or a running strobe counts as on.
        return FlashHelpers.isSteadyLightOn() || FlashHelpers.isStrobeRunning()
    }

    /**
     * Unlike updateState, this always attempts feedback, which is still subject to the sound
     * preference. It does not touch flashOn or the timer.
     */
    fun refreshFlashlight(context: Context) {
        if (this.controller == null) {
            this.controller = FlashHelpers.getInstance(context)
        }
        handleSwitch(context)
        playFeedback(context)
    }
}
