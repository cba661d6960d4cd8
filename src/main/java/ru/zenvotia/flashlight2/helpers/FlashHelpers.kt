package ru.zenvotia.flashlight2.helpers

import android.content.Context
import ru.zenvotia.flashlight2.events.FlashlightStateEvent
import ru.zenvotia.flashlight2.events.StrobeStateEvent

/**
 * Drives the torch: the steady light, and the strobe or SOS on a background thread. One per
 * process; its state changes are posted on the event bus from the main thread.
 */
class FlashHelpers private constructor(private val context: Context) {
    private val bus = EventBusProvider.instance.get()
    private var torch: TorchController? = null
    private var strobeThread: Thread? = null
    @Volatile private var delay = 500
    @Volatile private var sosMode = false

    var isFlashOn = false
        private set

    val isStrobeOn: Boolean
        get() = strobeThread != null

    val isActive: Boolean
        get() = isFlashOn || isStrobeOn

    fun activate() {
        if (torch == null) {
            torch = TorchController(context, bus)
        }
    }

    // Toggles the steady light.
    fun toggleFlashlight() = setSteady(!isFlashOn)

    fun stopFlashlight() = setSteady(false)

    // Toggles the strobe, in SOS form while SOS mode is set.
    fun toggleStrobe() {
        activate()
        val running = strobeThread
        if (running != null) {
            strobeThread = null
            running.interrupt()
            running.join()
            torch!!.setTorch(bus, false)
        } else {
            strobeThread = Thread { strobe() }.apply { start() }
        }
        bus.post(StrobeStateEvent(isStrobeOn))
    }

    fun setSosMode(enabled: Boolean) {
        sosMode = enabled
    }

    fun setDelay(ms: Int) {
        delay = ms
    }

    private fun setSteady(enabled: Boolean) {
        activate()
        torch!!.setTorch(bus, enabled)
        isFlashOn = enabled
        bus.post(FlashlightStateEvent(enabled))
    }

    private fun strobe() {
        try {
            while (true) {
                if (sosMode) {
                    // ··· ––– ···: a dot is one unit of light, a dash three, with one unit between
                    // signs, three between letters and seven before the next call.
                    for (sign in "... --- ...") {
                        if (sign == ' ') {
                            Thread.sleep(2L * SOS_UNIT_MS)
                        } else {
                            flash(if (sign == '.') SOS_UNIT_MS else 3L * SOS_UNIT_MS, SOS_UNIT_MS)
                        }
                    }
                    Thread.sleep(6L * SOS_UNIT_MS)
                } else {
                    flash(delay.toLong(), delay.toLong())
                }
            }
        } catch (e: InterruptedException) {
            // Stopped by toggleStrobe.
        }
    }

    private fun flash(onMs: Long, offMs: Long) {
        torch!!.setTorch(bus, true)
        Thread.sleep(onMs)
        torch!!.setTorch(bus, false)
        Thread.sleep(offMs)
    }

    companion object {
        private const val SOS_UNIT_MS = 200L
        private var instance: FlashHelpers? = null

        fun getInstance(context: Context): FlashHelpers {
            val app = context.applicationContext
            return instance?.takeIf { it.context === app } ?: FlashHelpers(app).also { instance = it }
        }

        // The steady light is on.
        fun isSteadyLightOn() = instance?.isFlashOn == true

        // The strobe is running.
        fun isStrobeRunning() = instance?.isStrobeOn == true
    }
}
