/*
 * Checks that DigitalClock chooses 24- or 12-hour text from the system setting unless a stored
 * flag overrides it, and rereads both when the refresh action is broadcast. The second test checks
 * that a clock removed and added again still gets that broadcast.
 */
package ru.zenvotia.flashlight2.views

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.FrameLayout
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings
import ru.zenvotia.flashlight2.R
import ru.zenvotia.flashlight2.activities.MainActivity
import ru.zenvotia.flashlight2.addCamera
import ru.zenvotia.flashlight2.app
import ru.zenvotia.flashlight2.dialogs.AppConfig
import ru.zenvotia.flashlight2.helpers.PreferenceKeys
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DigitalClockTest {
    @Test
    fun showsTimeInFormatOfSystemAndStoredFlagAndRereadsOnRefresh() {
        val config = AppConfig.getInstance(app)
        ShadowSettings.set24HourTimeFormat(true)
        addCamera()
        val clock = Robolectric.buildActivity(MainActivity::class.java).setup().get().findViewById<DigitalClock>(R.id.textClock)
        val shows = { format: String ->
            assertTrue(clock.text.toString(), clock.text.matches(Regex(format)))
        }
        // A second of looper time after the broadcast lets the clock rewrite its text before it is
        // matched.
        val refresh = {
            app.sendBroadcast(Intent(PreferenceKeys.getRefreshClockAction()))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }
        val h24 = "\\d\\d:\\d\\d"
        val h12 = "\\d\\d:\\d\\d [AP]M"
        shows(h24)

        // The stored 12-hour flag wins over the system's 24-hour setting, and still holds after
        // the system switches to 12-hour. Setting the 24-hour flag then brings back 24-hour text.
        config.setClockFormat12(true)
        refresh()
        shows(h12)

        ShadowSettings.set24HourTimeFormat(false)
        refresh()
        shows(h12)

        config.setClockFormat24(true)
        refresh()
        shows(h24)
    }

    @Test
    fun reattachedClockStillRefreshesAndDetachesAgain() {
        ShadowSettings.set24HourTimeFormat(true)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val parent = FrameLayout(activity).also(activity::setContentView)
        val clock = DigitalClock(activity)
        parent.addView(clock)
        parent.removeView(clock)
        // Removing and re-adding the view detaches and reattaches it. The refresh that follows
        // must still reach it, as the AM/PM suffix shows.
        parent.addView(clock)
        AppConfig.getInstance(app).setClockFormat12(true)
        app.sendBroadcast(Intent(PreferenceKeys.getRefreshClockAction()))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(clock.text.toString(), clock.text.endsWith("M"))
        parent.removeView(clock)
    }
}
