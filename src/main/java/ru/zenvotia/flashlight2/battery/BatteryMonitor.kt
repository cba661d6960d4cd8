/*
 * Turns a battery status broadcast into a percentage label and a level icon, and starts or stops
 * the shake service depending on the shake setting. updateBatteryInfo reads the intent's extras in
 * a fixed order: the plug type and then the charge status decide isCharging, and level over scale
 * gives the percentage. Together these pick one of sixteen drawables, while health, technology,
 * temperature, voltage and estimated capacity are only logged. The service helpers share the
 * config's shakeTriggered flag. A start request clears it only when shake is enabled, and every
 * stop request clears it.
 */
package ru.zenvotia.flashlight2.battery

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.BatteryManager
import android.os.Build
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import java.util.Locale
import java.util.Random
import ru.zenvotia.flashlight2.Logger
import ru.zenvotia.flashlight2.R
import ru.zenvotia.flashlight2.dialogs.config
import ru.zenvotia.flashlight2.shake.ShakeService

object BatteryMonitor {
    // The name Java callers reach this object by.
    @JvmField val instance = this

    /**
     * Scans every service the ActivityManager reports as running and matches on the fully
     * qualified class name. Any exception, including a missing manager hitting the !!, is logged
     * and yields false.
     */
    private fun isServiceRunning(serviceClass: Class<out ShakeService>, context: Context): Boolean {
        try {
            val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?

            for (service in manager!!.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.name == service.service.className) {
                    Logger.info("SSK_ isMyServiceRunning?true")
                    return true
                }
            }
            Logger.info("SSK_ isMyServiceRunning?false")
            return false

        } catch (e: Exception) {
            Logger.error("e:" + e)
        }

        return false
    }

    // Full capacity estimated from the charge counter and the current charge level
    private fun getBatteryCapacity(context: Context): Long {
        // Both battery properties need API 21, so older devices get 0. The result is the charge
        // counter divided by the capacity percentage, times 100. For example, a counter of
        // 2,000,000 at 50 percent gives 40,000, then 4,000,000.
        if (Build.VERSION.SDK_INT >= 21) {
            val mBatteryManager = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
            var chargeCounter: Long? = null
            if (Build.VERSION.SDK_INT >= 21) {
                chargeCounter = mBatteryManager.getLongProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER)
            }

            var capacity : Long? = null
            if (Build.VERSION.SDK_INT >= 21) {
                capacity = mBatteryManager.getLongProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
            }

            // A capacity of 0 or less is skipped, so the division never runs with a zero divisor,
            // and 0 is returned.
            if (capacity != null && capacity > 0) {
                return ((chargeCounter?.div(capacity))?.times(100f))?.toLong()?:0L;
            }
        }
        return 0L;
    }

    /**
     * Each Latin digit is replaced by the matching Arabic-Indic digit U+0660 to U+0669. The order
     * of the passes doesn't matter, because no replacement produces a Latin digit again.
     */
    private fun toArabicDigits(latinDigits: Int): String {
        var arabicDigits = latinDigits.toString()
        arabicDigits = Regex("1").replace(arabicDigits, "\u0661")
        arabicDigits = Regex("2").replace(arabicDigits, "\u0662")
        arabicDigits = Regex("3").replace(arabicDigits, "\u0663")
        arabicDigits = Regex("4").replace(arabicDigits, "\u0664")
        arabicDigits = Regex("5").replace(arabicDigits, "\u0665")
        arabicDigits = Regex("6").replace(arabicDigits, "\u0666")
        arabicDigits = Regex("7").replace(arabicDigits, "\u0667")
        arabicDigits = Regex("8").replace(arabicDigits, "\u0668")
        arabicDigits = Regex("9").replace(arabicDigits, "\u0669")
        arabicDigits = Regex("0").replace(arabicDigits, "\u0660")
        return arabicDigits
    }

    /**
     * The bound passed to nextInt is end minus start, and start is then added back. For 5..10 this
     * gives nextInt(5), so 0..4, so 5..9.
     */
    fun randomInRange(range: ClosedRange<Int>): Int {
        return Random().nextInt(range.endInclusive - range.start) + range.start
    }

    fun startShakeService(context: Context) {
        // Nothing happens when shake is disabled. When it is enabled, the trigger flag is reset
        // before the service is (re)started.
        if (context.config.isShakeEnabled) {
            context.config.shakeTriggered = false

            // The running check keeps a service that is already running from getting a second
            // start request.
            if (!isServiceRunning(ShakeService::class.java, context)) {
                val intent = Intent(context, ShakeService::class.java)
                context.startService(intent)
            }
        }
    }

    fun stopShakeService(context: Context) {
        // The flag is cleared even when the service was not running.
        context.config.shakeTriggered = false

        val intent = Intent(context, ShakeService::class.java)
        context.stopService(intent)
    }

    /**
     * The image and text views are hidden when level or scale is unusable, and are otherwise
     * updated in place with the percentage and a matching icon.
     */
    fun updateBatteryInfo(context: Context, intent: Intent?, imgView: AppCompatImageView, txtView: TextView) {
        val present = intent?.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false)

        Logger.debug("FDE_ present=$present")

        // A null intent leaves present null, so the !! throws, and the intent must be the battery
        // broadcast.
        if (present!!) {
            var resDraw = R.drawable.stat_sys_battery_0
            var percent = 100f
            var plug = "R.string.battery_plugged_none;"
            var percentDigits = ""
            var percentLabel = ""
            var status = "R.string.battery_status_discharging;"
            var isCharging: Boolean
            val percentText: String

            // Health is only logged, and a code not listed here matches no branch and logs
            // nothing.
            when (intent!!.getIntExtra(BatteryManager.EXTRA_HEALTH, 0)) {
                BatteryManager.BATTERY_HEALTH_COLD -> Logger.debug("FDE_ healthLbl = R.string.battery_health_cold;")

                BatteryManager.BATTERY_HEALTH_DEAD -> Logger.debug("FDE_ healthLbl = R.string.battery_health_dead; ")

                BatteryManager.BATTERY_HEALTH_GOOD -> Logger.debug("FDE_ healthLbl = R.string.battery_health_good; ")

                BatteryManager.BATTERY_HEALTH_OVERHEAT -> Logger.debug("FDE_ healthLbl = R.string.battery_health_overheat;")

                BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE -> Logger.debug("FDE_ healthLbl = R.string.battery_health_over_voltage; ")

                BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE -> Logger.debug("FDE_ healthLbl = R.string.battery_health_unspecified_failure; ")

                BatteryManager.BATTERY_HEALTH_UNKNOWN -> Logger.debug("FDE_ default")
            }

            // The plug type sets a first guess for isCharging. AC, USB and wireless count as
            // charging, and any other value counts as not charging.
            when (intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)) {
                BatteryManager.BATTERY_PLUGGED_AC -> {
                    plug = "R.string.battery_plugged_ac;"
                    isCharging = true
                }
                BatteryManager.BATTERY_PLUGGED_USB -> {
                    plug = "R.string.battery_plugged_usb;"
                    isCharging = true
                }
                BatteryManager.BATTERY_PLUGGED_WIRELESS -> {
                    plug = "R.string.battery_plugged_wireless;"
                    isCharging = true
                }
                else -> {
                    isCharging = false
                }
            }

            Logger.debug("FDE_ Plugged : $plug")

            // The status overrides the plug guess except for FULL, which keeps it. So USB plus
            // FULL stays charging, and DISCHARGING while plugged becomes not charging.
            when (intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)) {
                BatteryManager.BATTERY_STATUS_CHARGING -> {
                    status = "R.string.battery_status_charging;"
                    isCharging = true
                }
                BatteryManager.BATTERY_STATUS_DISCHARGING -> isCharging = false
                BatteryManager.BATTERY_STATUS_FULL -> status = "R.string.battery_status_full;"
                BatteryManager.BATTERY_STATUS_NOT_CHARGING -> isCharging = false
                BatteryManager.BATTERY_STATUS_UNKNOWN -> {
                    status = "none"
                    isCharging = false
                }
                else -> isCharging = false
            }

            Logger.debug("FDE_ Battery Charging Status : $status")
            val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
            val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
            // The percentage is level divided by scale, so 37 of 100 gives 37.0. A missing extra
            // or a scale of 0 hides both views, and the icon and text then keep their previous
            // content.
            if (level != -1 && scale != -1 && scale > 0) {
                imgView.visibility = View.VISIBLE
                txtView.visibility = View.VISIBLE
                percent = level.toFloat() / scale.toFloat() * 100.0f
                Logger.debug("FDE_  Battery Pct : $percent %")
            } else {
                imgView.visibility = View.GONE
                txtView.visibility = View.GONE
            }
            // The percentage is truncated, not rounded, so 99.6 shows as 99 and still gets the 85
            // icon.
            if (txtView.visibility == View.VISIBLE) {
                percentText = percent.toInt().toString()
                // Only Arabic and Persian default locales get Arabic-Indic digits. All other
                // locales keep the Latin digits.
                if (Locale.getDefault().language == "ar" || Locale.getDefault().language == "fa") {
                    percentDigits = toArabicDigits(percentText.toInt())
                } else {
                    percentDigits = percentText
                }
                percentLabel = "$percentDigits%"
                txtView.text = percentLabel
            }
            if (imgView.visibility == View.VISIBLE) {
                // Buckets cover 0 to 99 in eight steps, and anything at 100 or above uses the full
                // icon. For example, 37 percent maps to the 28 drawable of the charging or
                // discharging set.
                if (isCharging) {
                    resDraw = when (percent.toInt()) {
                        in 0..14 -> R.drawable.stat_sys_battery_charge_anim0
                        in 15..27 -> R.drawable.stat_sys_battery_charge_anim15
                        in 28..42 -> R.drawable.stat_sys_battery_charge_anim28
                        in 43..56 -> R.drawable.stat_sys_battery_charge_anim43
                        in 57..70 -> R.drawable.stat_sys_battery_charge_anim57
                        in 71..84 -> R.drawable.stat_sys_battery_charge_anim71
                        in 85..99 -> R.drawable.stat_sys_battery_charge_anim85
                        else -> R.drawable.stat_sys_battery_charge_anim100
                    }
                } else {
                    resDraw = when (percent.toInt()) {
                        in 0..14 -> R.drawable.stat_sys_battery_0
                        in 15..27 -> R.drawable.stat_sys_battery_15
                        in 28..42 -> R.drawable.stat_sys_battery_28
                        in 43..56 -> R.drawable.stat_sys_battery_43
                        in 57..70 -> R.drawable.stat_sys_battery_57
                        in 71..84 -> R.drawable.stat_sys_battery_71
                        in 85..99 -> R.drawable.stat_sys_battery_85
                        else -> R.drawable.stat_sys_battery_100
                    }

                }
                imgView.setImageResource(resDraw)
            }
            // The technology is logged only when the extras bundle exists and the string differs
            // from the empty string.
            var bundle = intent.extras
            if (bundle != null) {
                val technology = bundle.getString(BatteryManager.EXTRA_TECHNOLOGY)
                if ("" != technology) {
                    Logger.debug("FDE_ Technology : $technology")
                }
            }

            // The temperature extra is in tenths of a degree, so 315 logs as 31.5°C. Values of 0
            // or below are not logged.
            val temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0)

            if (temperature > 0) {
                val temperatureCelcius = temperature / 10.0f
                Logger.debug("FDE_ Temperature : " + temperatureCelcius + "°C")
            }

            val voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0)

            if (voltage > 0) {
                Logger.debug("FDE_ Voltage : $voltage mV")
            }

            // The estimated capacity is logged only when it is positive, and stays 0 on devices
            // below API 21.
            val capacity = getBatteryCapacity(context)

            if (capacity > 0) {
                Logger.debug("FDE_ Capacity : $capacity mAh")
            }
        } else {
            Logger.debug("FDE_ No Battery present")
        }
    }
}
