/*
 * Exercises the settings screen and the ways into it. The menu button and the options item open
 * it. The blink-in-call switch asks for phone state and sets a frequency. The shake switch starts
 * and stops ShakeService, and the clock switch stores a format flag and broadcasts a refresh. The
 * about, privacy-policy and remove-ads rows start an activity, a browser chooser and a billing
 * flow. Each check reads AppConfig or Robolectric's queues of started activities, services and
 * broadcasts; a queue hands out each entry once.
 */
package ru.zenvotia.flashlight2.activities

import android.Manifest.permission.READ_PHONE_STATE
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenu
import org.robolectric.shadows.ShadowSettings
import ru.zenvotia.flashlight2.R
import ru.zenvotia.flashlight2.addCamera
import ru.zenvotia.flashlight2.app
import ru.zenvotia.flashlight2.dialogs.AppConfig
import ru.zenvotia.flashlight2.helpers.PreferenceKeys
import ru.zenvotia.flashlight2.shake.ShakeService

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    private val config get() = AppConfig.getInstance(app)

    /**
     * Builds a new SettingsActivity on each call. The remove-ads test relies on this to rerun the
     * purchase check at creation.
     */
    private fun settings() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

    private fun click(a: SettingsActivity, id: Int) = a.findViewById<View>(id).performClick()

    /**
     * Takes the next started activity off the shadow's queue, so two calls in a row see two
     * different starts. Returns null when nothing was started.
     */
    private fun started(a: android.app.Activity) = shadowOf(a).nextStartedActivity?.component?.className

    @Test
    fun menuButtonAndOptionsItemOpenSettings() {
        addCamera()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Both the button and the options item must open settings. The first start is consumed
        // before the menu path is checked.
        main.findViewById<View>(R.id.menuBtn_).performClick()
        assertEquals(SettingsActivity::class.java.name, started(main))
        val menu = RoboMenu(main)
        main.onCreateOptionsMenu(menu)
        assertTrue(main.onOptionsItemSelected(menu.findItem(R.id.settings)))
        assertEquals(SettingsActivity::class.java.name, started(main))
    }

    @Test
    fun blinkInCallAsksPhoneStateAndSetsFrequency() {
        val s = settings()
        // Child 1 of the frequency row must be enabled exactly when blinking is on.
        val freqRow = s.findViewById<ViewGroup>(R.id.settings_blink_freq_rl).getChildAt(1)
        // Denied first, then granted. Each click asks for READ_PHONE_STATE again, and the answer
        // alone decides both the flag and the row.
        for (result in intArrayOf(PERMISSION_DENIED, PERMISSION_GRANTED)) {
            click(s, R.id.settings_blink)
            val request = shadowOf(s).lastRequestedPermission
            assertEquals(READ_PHONE_STATE, request.requestedPermissions[0])
            s.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result))
            assertEquals(result == PERMISSION_GRANTED, config.isBlinkEnabled)
            assertEquals(result == PERMISSION_GRANTED, freqRow.isEnabled)
        }
        val bar = s.findViewById<SeekBar>(R.id.settings_blink_freq)
        // The frequency is 1000 minus the progress: 300 stores 700. The default button sets 100
        // and moves the bar to 900.
        bar.progress = 300
        assertEquals(700, config.blinkFrequency)
        click(s, R.id.settings_def_freq)
        assertEquals(100, config.blinkFrequency)
        assertEquals(900, bar.progress)
    }

    @Test
    fun shakeSwitchRunsServiceAndEnablesSensitivity() {
        val s = settings()
        val sens = s.findViewById<SeekBar>(R.id.settings_sens)
        // The sensitivity bar starts disabled while shaking is off.
        assertFalse(sens.isEnabled)
        click(s, R.id.settings_shake)
        assertTrue(config.isShakeEnabled)
        // Turning shaking on starts ShakeService and enables the bar. The bar's progress is stored
        // as the sensitivity unchanged, so 7 stays 7.
        assertEquals(ShakeService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        assertTrue(sens.isEnabled)
        sens.progress = 7
        assertEquals(7, config.shakeSensitivity)
        // Turning shaking off stops the service and disables the bar again.
        click(s, R.id.settings_shake)
        assertFalse(config.isShakeEnabled)
        assertEquals(ShakeService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        assertFalse(sens.isEnabled)
    }

    @Test
    fun clockSwitchStoresFlagOfOtherFormatAndAsksRefresh() {
        // With the system on 24-hour time, the switch stores the 12-hour flag, clears the 24-hour
        // one and broadcasts the refresh action. On 12-hour time it stores the 24-hour flag, so
        // each time it picks the format the system is not using.
        ShadowSettings.set24HourTimeFormat(true)
        click(settings(), R.id.settings_clock_format)
        assertTrue(config.isClockFormat12)
        assertFalse(config.isClockFormat24)
        assertEquals(PreferenceKeys.getRefreshClockAction(), shadowOf(app).broadcastIntents.last().action)
        ShadowSettings.set24HourTimeFormat(false)
        click(settings(), R.id.settings_clock_format)
        assertTrue(config.isClockFormat24)
    }

    @Test
    fun aboutShowsVersionAndPrivacyPolicyNeedsBrowser() {
        val s = settings()
        click(s, R.id.settings_about_rl)
        val intent = shadowOf(s).nextStartedActivity
        assertEquals(AboutActivity::class.java.name, intent.component!!.className)
        val about = Robolectric.buildActivity(AboutActivity::class.java, intent).setup().get()
        // The about screen is built from the intent that settings started. Its text joins the
        // version label with 120 and 1.20.
        assertEquals(app.getString(R.string.version) + " 120 1.20", about.findViewById<TextView>(R.id.versionTV).text.toString())

        // While no app can view the policy page, the click starts nothing.
        click(s, R.id.settings_privacy_policy_rl)
        assertNull(shadowOf(s).nextStartedActivity)
        val view = Intent(Intent.ACTION_VIEW, Uri.parse("http://privacy.example/privacy-policy/privacy-policy.html"))
        val browser = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "org.browser"; name = "org.browser.Main" } }
        // Once a browser resolves the page's VIEW intent, the click starts a chooser whose wrapped
        // intent targets that browser's package.
        shadowOf(app.packageManager).addResolveInfoForIntent(view, browser)
        click(s, R.id.settings_privacy_policy_rl)
        val chooser = shadowOf(s).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("org.browser", (chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.`package`)
    }

    @Test
    fun removeAdsLaunchesBillingUntilPurchaseFound() {
        val s = settings()
        assertEquals(View.VISIBLE, s.findViewById<View>(R.id.settings_remove_ads_rl).visibility)
        // flows counts launched billing flows, so one click must raise it by exactly one.
        val flows = BillingClient.flows
        click(s, R.id.settings_remove_ads_rl)
        assertEquals(flows + 1, BillingClient.flows)
        assertFalse(config.isPaidVersion)
        // The recorded purchase is found when the next settings screen is created, which marks the
        // app paid. The screen after that hides the remove-ads row and its trailing view.
        BillingClient.recordPurchaseForTest("flashlight_without_ads")
        settings()
        assertTrue(config.isPaidVersion)
        val next = settings()
        assertEquals(View.GONE, next.findViewById<View>(R.id.settings_remove_ads_rl).visibility)
        assertEquals(View.GONE, next.findViewById<View>(R.id.remove_ads_lastview).visibility)
    }
}
