/*
 * Shows the settings screen. It loads each saved option from the shared AppConfig instance into
 * its switch or seek bar, then attaches listeners that write every change back to AppConfig.
 * Turning on blinking can first go through a runtime permission request, and the answer comes back
 * in onRequestPermissionsResult. Turning shake on or off starts or stops a background service.
 * When AppConfig says the remove-ads row should show, a Play Billing client is connected. Its
 * product details are cached for launchBilling, and owned purchases are checked so the paid flag
 * can be set.
 */
package ru.zenvotia.flashlight2.activities

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.text.format.DateFormat
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.content.ContextCompat
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import ru.zenvotia.flashlight2.R
import ru.zenvotia.flashlight2.helpers.PreferenceKeys
import ru.zenvotia.flashlight2.views.MySwitchCompat

/**
 * Holds the billing client, the cached product details and a flag that guards the permission
 * request. These are shared between onCreate's listeners, the billing callbacks and the permission
 * result.
 */
class SettingsActivity : ru.zenvotia.flashlight2.activities.BaseActivity() {

    /**
     * Stays null unless initBilling ran, which only happens when the remove-ads row is shown.
     * Callers check for null or rely on billing setup having finished.
     */
    private var billingClient: BillingClient? = null
    /**
     * Passed to requestPermissions from the blink switch. onRequestPermissionsResult only handles
     * results that carry this same code.
     */
    private var permissionRequestCode2 = 102
    /**
     * Cleared while onRequestPermissionsResult flips the blink switch, so the switch's listener
     * does not ask for the permission again during that change. It is set back to true afterwards.
     */
    private var canRequestPermission = true
    /**
     * Filled by querySkuDetails, keyed by product id. launchBilling reads from it, so a purchase
     * can only be built after the details query has answered.
     */
    private val skuDetailsMap = HashMap<String, SkuDetails>()
    /**
     * The one in-app product this screen queries, matches against purchases, and offers on the
     * remove-ads row.
     */
    private val removeAdsSku = "flashlight_without_ads"

    /**
     * Enables or disables every descendant of viewGroup, recursing into nested groups, but leaves
     * viewGroup itself unchanged. Any exception is logged and the rest of the loop is skipped.
     */
    private fun setChildrenEnabled(enabled: Boolean, viewGroup: ViewGroup) {
        try {
            for (idx in 0 until viewGroup.childCount) {
                val child = viewGroup.getChildAt(idx)
                child.isEnabled = enabled

                // The child's own flag is set first, then its subtree, so each nested level ends
                // up with the same state.
                if (child is ViewGroup) {
                    setChildrenEnabled(enabled, child)
                }
            }
        } catch (e: Exception) {
            ru.zenvotia.flashlight2.Logger.error(e.message)
        }

    }

    /**
     * Builds the client with a purchase-update listener, then starts the connection. Product
     * details and owned purchases are only requested once setup reports success. Failures while
     * building are logged, and the client may then stay null.
     */
    private fun initBilling() {
        ru.zenvotia.flashlight2.Logger.debug("FRG_ initBilling")
        try {

            val builder = BillingClient.newBuilder(this)
            builder.setListener(object : PurchasesUpdatedListener {
                override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
                    // Response code 0 is the billing library's OK. A null list or any other code
                    // is ignored.
                    if (billingResult.responseCode == 0 && purchases != null) {
                        for (purchase in purchases) {
                            handlePurchase(purchase)
                        }
                    }
                }
            })
            billingClient = builder.build()

            //запуск подключения к Google Play
            if (billingClient != null) {
                billingClient!!.startConnection(object : BillingClientStateListener {
                    override fun onBillingServiceDisconnected() {
                        ru.zenvotia.flashlight2.Logger.debug("FRG_ onBillingServiceDisconnected")
                    }

                    override fun onBillingSetupFinished(billingResult: BillingResult) {
                        ru.zenvotia.flashlight2.Logger.debug("FRG_ onBillingSetupFinished")
                        // Both queries need a connected client, so they run only inside this
                        // success branch and not right after startConnection.
                        if (billingResult.responseCode == 0) {

                            querySkuDetails()

                            //Проверка на то, приобретен ли товар.
                            try {
                                val purchaseList = queryPurchases()
                                for (index in 0 until purchaseList.size) {
                                    handlePurchase(purchaseList[index])
                                }
                            } catch (e: Exception) {
                                ru.zenvotia.flashlight2.Logger.error("FRG_ " + e.localizedMessage)
                            }

                        }
                    }
                })
            }
        } catch (e: Exception) {
            ru.zenvotia.flashlight2.Logger.error(e.message)
        }

    }

    /**
     * Persists the paid state in AppConfig. shouldShowRemoveAds, checked in onCreate, decides
     * whether the remove-ads row is shown again.
     */
    private fun markPurchased() {

        ru.zenvotia.flashlight2.dialogs.AppConfig.getInstance(this).setPaidVersion(true)

    }

    /**
     * Both the product id and a PURCHASED state are required. Purchases in any other state, or for
     * other products, leave the paid flag alone.
     */
    private fun handlePurchase(purchase: Purchase) {
        if (TextUtils.equals(removeAdsSku, purchase.sku) && purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            markPurchased()
        }
    }

    /**
     * Asks the client for owned one-time products and returns them directly. It dereferences
     * billingClient, so it must only be called after initBilling has built it; the caller catches
     * any exception.
     */
    private fun queryPurchases(): List<Purchase> {
        ru.zenvotia.flashlight2.Logger.debug("FRG_ queryPurchases")
        val purchasesResult = billingClient!!.queryPurchases("inapp")
        return purchasesResult.purchasesList
    }

    /**
     * Requests details for removeAdsSku only, as a one-time product. The answer arrives
     * asynchronously and is stored in skuDetailsMap.
     */
    private fun querySkuDetails() {
        ru.zenvotia.flashlight2.Logger.debug("FRG_ querySkuDetails")
        try {
            val paramsBuilder = SkuDetailsParams.newBuilder()
            val itemIdList = ArrayList<String>()
            itemIdList.add(removeAdsSku)
            paramsBuilder.setSkusList(itemIdList)
            paramsBuilder.setType("inapp")
            if (billingClient != null) {
                billingClient!!.querySkuDetailsAsync(paramsBuilder.build(), object : SkuDetailsResponseListener {

                    //получение списка товаров
                    override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: List<SkuDetails>?) {
                        // The list is dereferenced only after an OK code. Each entry replaces any
                        // earlier one with the same id.
                        if (billingResult.responseCode == 0) {
                            for (detail in skuDetailsList!!) {
                                skuDetailsMap[detail.sku] = detail
                            }
                        }
                    }
                })
            }
        } catch (e: Exception) {
            ru.zenvotia.flashlight2.Logger.error(e.message)
        }

    }

    private fun prepareBlinkSettings() {
    }

    private fun prepareShakeSettings() {
    }

    private fun prepareSensitivitySettings() {
    }

    private fun prepareClockSettings() {
    }

    /**
     * Starts the purchase screen using the cached details for skuId. A later purchase result
     * reaches the PurchasesUpdatedListener set in initBilling, not this method.
     */
    fun launchBilling(skuId: String) {
        ru.zenvotia.flashlight2.Logger.debug("FRG_ launchBilling")
        try {
            val bp = BillingFlowParams.newBuilder().apply {
                setSkuDetails(skuDetailsMap[skuId])
            }.build()
            if (billingClient != null) {
                billingClient!!.launchBillingFlow(this, bp)
            }
        } catch (e: Exception) {
            ru.zenvotia.flashlight2.Logger.error(e.message)
        }

    }

    /**
     * Opens urlStr with a chooser that lists every activity able to view it, except those whose
     * package name contains this app's package. If nothing resolves the URL, nothing happens.
     */
    fun openUrlInBrowser(urlStr : String){

        val openUrlIntent = Intent(Intent.ACTION_VIEW, Uri.parse(urlStr))
        val resInfo = packageManager.queryIntentActivities(openUrlIntent, 0)
        if (!resInfo.isEmpty()) {
            val targetedShareIntents = ArrayList<Intent>()
            for (resolveInfo in resInfo) {
                val packageName = resolveInfo.activityInfo.packageName
                //let's exclude our app
                if (!packageName.toLowerCase().contains(applicationContext.packageName)) {
                    val intent = Intent()
                    intent.component = ComponentName(packageName,
                            resolveInfo.activityInfo.name)
                    intent.action = Intent.ACTION_VIEW
                    intent.data = Uri.parse(urlStr)
                    intent.setPackage(packageName)
                    targetedShareIntents.add(intent)
                }
            }
            if (!targetedShareIntents.isEmpty()) {
                // The first remaining intent becomes the chooser's target. The rest go in as
                // initial intents, so every remaining app appears once.
                val chooserIntent = Intent.createChooser(targetedShareIntents.removeAt(0),
                        "Choose Browser")
                // A Parcelable[] of Intents for the user to choose from!
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                        targetedShareIntents.toTypedArray<Parcelable>())
                startActivity(chooserIntent)
            } else {
                ru.zenvotia.flashlight2.Logger.error("Error No Apps can perform your task")
            }
        }

    }

    /**
     * Read by the blink switch listener to decide whether it may call requestPermissions.
     */
    fun getCanRequestPermission(): Boolean {
        return canRequestPermission
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)


        val isBlinkEnabledInitial = ru.zenvotia.flashlight2.dialogs.AppConfig.getInstance(this).isBlinkEnabled
        // The saved state is set before the listener is attached, so loading it does not write
        // back or trigger a permission request.
        findViewById<MySwitchCompat>(ru.zenvotia.flashlight2.R.id.settings_blink).setChecked(isBlinkEnabledInitial)
        (findViewById<MySwitchCompat>(ru.zenvotia.flashlight2.R.id.settings_blink)).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                // On Android 6.0 and later without READ_PHONE_STATE, the change is not saved here.
                // The permission is requested instead, and onRequestPermissionsResult then sets
                // both the stored value and the switch.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this@SettingsActivity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    if (getCanRequestPermission()) {
                        requestPermissions(arrayOf<String>(Manifest.permission.READ_PHONE_STATE), permissionRequestCode2)
                    }
                } else {
                    ru.zenvotia.flashlight2.dialogs.AppConfig.getInstance(this@SettingsActivity).setBlinkEnabled(isChecked)
                    // The enabled state of the frequency controls follows the switch's current
                    // checked state.
                    setChildrenEnabled(findViewById<MySwitchCompat>(ru.zenvotia.flashlight2.R.id.settings_blink).isChecked(), findViewById<LinearLayout>(ru.zenvotia.flashlight2.R.id.settings_blink_freq_rl))
                }
            }
        })
        // Applies the saved switch state to the frequency controls once at startup, before any
        // user change.
        setChildrenEnabled(findViewById<MySwitchCompat>(ru.zenvotia.flashlight2.R.id.settings_blink).isChecked(), findViewById<LinearLayout>(ru.zenvotia.flashlight2.R.id.settings_blink_freq_rl))

        (findViewById<SeekBar>(ru.zenvotia.flashlight2.R.id.settings_blink_freq)).setProgress(1000 - ru.zenvotia.flashlight2.dialogs.AppConfig.getInstance(this).blinkFrequency)
        (findViewById<SeekBar>(ru.zenvotia.flashlight2.R.id.settings_blink_freq)).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

            // With these bounds, a progress p is stored as 1020 - (20 + p), which is 1000 - p.
            // This is the inverse of the mapping used to load the bar, so progress 900 stores 100
            // again.
            private val minFreq = 20
            private val maxFreq = 1020
            // Starts at minFreq but is overwritten before each use, on every progress change.
            private var currentFreq = minFreq


            // This runs for programmatic setProgress calls as well as user drags, so every change
            // is written to AppConfig at once.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                currentFreq = minFreq + progress
                ru.zenvotia.flashlight2.dialogs.AppConfig.getInstance(this@SettingsActivity).setBlinkFrequency(maxFreq - (currentFreq))
                ru.zenvotia.flashlight2.Logger.debug("FDS_2 config.blinkFreq=" + ru.zenvotia.flashlight2.dialogs.AppConfig.getInstance(this@SettingsActivity).blinkFrequency)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        })

        (findViewById<AppCompatImageButton>(ru.zenvotia.flashlight2.R.id.settings_def_freq)).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Stores 100 and then moves the bar to 1000 - 100 = 900. If the bar moves, the
                // progress listener stores 1000 - 900 = 100 again, so the two values stay in step.
                ru.zenvotia.flashlight2.dialogs.AppConfig.getInstance(this@SettingsActivity).setBlinkFrequency(100)
                (findViewById<SeekBar>(ru.zenvotia.flashlight2.R.id.settings_blink_freq)).setProgress(1000 - ru.zenvotia.flashlight2.dialogs.AppConfig.getInstance(this@SettingsActivity).blinkFrequency)
            }
        })


        //shake settings
        val isShakeEnabledInitial = ru.zenvotia.flashlight2.dialogs.AppConfig.getInstance(this).isShakeEnabled
        // As with blinking, the saved value is applied before the listener exists, so opening the
        // screen neither saves the value nor starts or stops the service.
        findViewById<MySwitchCompat>(ru.zenvotia.flashlight2.R.id.settings_shake).setChecked(isShakeEnabledInitial)
        (findViewById<MySwitchCompat>(ru.zenvotia.flashlight2.R.id.settings_shake)).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                // The value is saved and the sensitivity controls are updated before the service
                // is started or stopped.
                ru.zenvotia.flashlight2.dialogs.AppConfig.getInstance(this@SettingsActivity).setShakeEnabled(isChecked)
                setChildrenEnabled(isChecked, findViewById<RelativeLayout>(ru.zenvotia.flashlight2.R.id.settings_shake_sens_rl))
                ru.zenvotia.flashlight2.Logger.debug("GGF_1 isChecked=" + isChecked)
                if (isChecked) {
                    // The application context is passed, so the call does not depend on this
                    // activity staying alive.
                    ru.zenvotia.flashlight2.battery.BatteryMonitor.startShakeService(getApplicationContext())
                } else {
                    ru.zenvotia.flashlight2.battery.BatteryMonitor.stopShakeService(getApplicationContext())
                }
            }
        })
        // Enables or disables the sensitivity controls to match the loaded shake state.
        setChildrenEnabled((findViewById<MySwitchCompat>(ru.zenvotia.flashlight2.R.id.settings_shake).isChecked), findViewById<RelativeLayout>(ru.zenvotia.flashlight2.R.id.settings_shake_sens_rl))


        (findViewById<SeekBar>(ru.zenvotia.flashlight2.R.id.settings_sens)).setProgress(ru.zenvotia.flashlight2.dialogs.AppConfig.getInstance(this).shakeSensitivity)
        (findViewById<SeekBar>(ru.zenvotia.flashlight2.R.id.settings_sens)).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Progress is stored unchanged as the shake sensitivity. An exception from saving is
            // logged, and the value read back is logged after it.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                ru.zenvotia.flashlight2.Logger.debug("FDS_ progress=$progress")
                try {
                    ru.zenvotia.flashlight2.dialogs.AppConfig.getInstance(this@SettingsActivity).setShakeSensitivity(progress)
                } catch (e: Exception) {
                    ru.zenvotia.flashlight2.Logger.debug("e:$e")

                }

                ru.zenvotia.flashlight2.Logger.debug("GGF_6 FDS_ config.turnByShakeSense=" + ru.zenvotia.flashlight2.dialogs.AppConfig.getInstance(this@SettingsActivity).shakeSensitivity)

            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        })





        (findViewById<RelativeLayout>(ru.zenvotia.flashlight2.R.id.settings_about_rl)).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // No transition animation is used, which matches the override in onPause.
                startActivity(Intent(getApplicationContext(), AboutActivity::class.java))
                overridePendingTransition(0, 0)
            }
        })

        (findViewById<RelativeLayout>(ru.zenvotia.flashlight2.R.id.settings_privacy_policy_rl)).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                openUrlInBrowser("http://privacy.example/privacy-policy/privacy-policy.html")
            }
        })


        // The switch always offers the format the system is not using. With a 24-hour system it
        // toggles the 12-hour flag, and otherwise the 24-hour flag.
        if (DateFormat.is24HourFormat(getApplicationContext())) {
            (findViewById<MySwitchCompat>(ru.zenvotia.flashlight2.R.id.settings_clock_format)).setText(this.getString(ru.zenvotia.flashlight2.R.string.use_12_format))
            (findViewById<MySwitchCompat>(ru.zenvotia.flashlight2.R.id.settings_clock_format)).setChecked(ru.zenvotia.flashlight2.dialogs.AppConfig.getInstance(this).isClockFormat12)
            (findViewById<MySwitchCompat>(ru.zenvotia.flashlight2.R.id.settings_clock_format)).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                    ru.zenvotia.flashlight2.dialogs.AppConfig.getInstance(this@SettingsActivity).setClockFormat12(isChecked)
                    // Broadcasts the refresh action after saving, so receivers read the new flag.
                    sendBroadcast(Intent(PreferenceKeys.getRefreshClockAction()))
                }
            })
        } else {
            (findViewById<MySwitchCompat>(ru.zenvotia.flashlight2.R.id.settings_clock_format)).setText(this.getString(ru.zenvotia.flashlight2.R.string.use_24_format))
            (findViewById<MySwitchCompat>(ru.zenvotia.flashlight2.R.id.settings_clock_format)).setChecked(ru.zenvotia.flashlight2.dialogs.AppConfig.getInstance(this).isClockFormat24)
            (findViewById<MySwitchCompat>(ru.zenvotia.flashlight2.R.id.settings_clock_format)).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                    ru.zenvotia.flashlight2.dialogs.AppConfig.getInstance(this@SettingsActivity).setClockFormat24(isChecked)
                    sendBroadcast(Intent(PreferenceKeys.getRefreshClockAction()))
                }
            })
        }



        // Billing is set up only when the remove-ads row is shown. Otherwise billingClient stays
        // null and launchBilling cannot be reached from this screen.
        if (ru.zenvotia.flashlight2.dialogs.AppConfig.getInstance(this).shouldShowRemoveAds()) {
            initBilling()
            (findViewById<View>(ru.zenvotia.flashlight2.R.id.remove_ads_lastview)).setVisibility(View.VISIBLE)
            (findViewById<RelativeLayout>(ru.zenvotia.flashlight2.R.id.settings_remove_ads_rl)).setVisibility(View.VISIBLE)
            (findViewById<RelativeLayout>(ru.zenvotia.flashlight2.R.id.settings_remove_ads_rl)).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Assumes querySkuDetails has already filled the map for this id.
                    launchBilling(removeAdsSku)
                }
            })
        } else {
            (findViewById<View>(ru.zenvotia.flashlight2.R.id.remove_ads_lastview)).setVisibility(View.GONE)
            (findViewById<RelativeLayout>(ru.zenvotia.flashlight2.R.id.settings_remove_ads_rl)).setVisibility(View.GONE)
        }

    }


    override fun onPause() {
        super.onPause()
        // Removes the transition animation whenever the screen is paused.
        overridePendingTransition(0, 0)
    }

    /**
     * Handles only the blink permission request. The result decides both the stored blink flag and
     * the switch, and the frequency controls follow.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Both branches clear canRequestPermission before calling setChecked. If the switch
        // listener fires during that call, it cannot issue another request. On a grant, the
        // listener takes its save branch instead.
        if(requestCode==permissionRequestCode2){
            // An empty result array, such as from a cancelled request, is treated as a denial.
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                canRequestPermission = false
                ru.zenvotia.flashlight2.dialogs.AppConfig.getInstance(this).setBlinkEnabled(true)
                (findViewById<MySwitchCompat>(ru.zenvotia.flashlight2.R.id.settings_blink)).setChecked(true)
                setChildrenEnabled(true, findViewById<LinearLayout>(ru.zenvotia.flashlight2.R.id.settings_blink_freq_rl))
            }else{
                canRequestPermission = false
                ru.zenvotia.flashlight2.dialogs.AppConfig.getInstance(this).setBlinkEnabled(false)
                (findViewById<MySwitchCompat>(ru.zenvotia.flashlight2.R.id.settings_blink)).setChecked(false)
                setChildrenEnabled(false, findViewById<LinearLayout>(ru.zenvotia.flashlight2.R.id.settings_blink_freq_rl))
            }
            // Set back to true so that a later tap on the blink switch can request the permission
            // again.
            canRequestPermission = true
        }
    }

    /**
     * Calls the four prepare methods each time the screen returns to the foreground, after the
     * base class's onResume.
     */
    override fun onResume() {
        super.onResume()
        prepareShakeSettings()
        prepareClockSettings()
        prepareBlinkSettings()
        prepareSensitivitySettings()
    }



}
