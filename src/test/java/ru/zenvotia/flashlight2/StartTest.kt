package ru.zenvotia.flashlight2

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.BatteryManager
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import ru.zenvotia.flashlight2.activities.MainActivity
import ru.zenvotia.flashlight2.views.RecordButton3
import ru.zenvotia.flashlight2.wheel.wheel.WheelView

/**
 * The start: launches the app as the launcher does and prints what the main screen shows.
 * Run it alone with `mvn -B test -Dtest=StartTest`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    @Test
    fun launcherStartsMainScreen() {
        addCamera()
        // The system's sticky battery state, as a phone on 80% without a charger has it.
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PRESENT, true)
            .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100))
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val launcher = app.packageManager.resolveActivity(launch, 0)!!.activityInfo
        val splash = Robolectric.buildActivity(Class.forName(launcher.name) as Class<android.app.Activity>, launch).setup().get()
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().visible().get()
        // Drawn as the screen shows it, at the default density (mdpi); throws if any view can't be drawn.
        val screen = main.window.decorView
        screen.draw(Canvas(Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)))
        println("Launcher: ${launcher.name} -> showing ${main.javaClass.simpleName}")
        println("wheel position: ${main.findViewById<WheelView>(R.id.wheel).currentItem}")
        println("toggle on: ${main.findViewById<RecordButton3>(R.id.toggle_btn).isClicked}")
        println("battery: ${main.findViewById<TextView>(R.id.batteryTV).text}")
        println("clock: ${main.findViewById<TextView>(R.id.textClock).text}")
    }
}
