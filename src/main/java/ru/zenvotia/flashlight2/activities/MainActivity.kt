/*
 * Runs the flashlight's main screen. A horizontal wheel picks a mode: index 0 is the plain light,
 * 1 to 9 are strobe speeds and 10 is SOS. The toggle button, the wheel and two broadcast receivers
 * all send commands to one shared FlashHelpers controller, and Otto bus events send its state back
 * to update the UI. Lifecycle order matters: onCreate sets up the wheel, receivers, ads and remote
 * config; onStart registers the bus and creates the controller; onResume reads the controller
 * state and activates it. The wheel index and the ad counters persist in AppConfig across these
 * steps.
 */
package ru.zenvotia.flashlight2.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnticipateOvershootInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe
import java.lang.ref.SoftReference
import ru.zenvotia.flashlight2.Logger
import ru.zenvotia.flashlight2.R
import ru.zenvotia.flashlight2.battery.BatteryMonitor
import ru.zenvotia.flashlight2.dialogs.AppConfig
import ru.zenvotia.flashlight2.events.FlashlightEvent
import ru.zenvotia.flashlight2.events.FlashlightStateEvent
import ru.zenvotia.flashlight2.events.StrobeStateEvent
import ru.zenvotia.flashlight2.helpers.EventBusProvider
import ru.zenvotia.flashlight2.helpers.FlashHelpers
import ru.zenvotia.flashlight2.helpers.PreferenceKeys
import ru.zenvotia.flashlight2.views.DigitalClock
import ru.zenvotia.flashlight2.views.RecordButton3
import ru.zenvotia.flashlight2.views.ViewListener
import ru.zenvotia.flashlight2.wheel.wheel.WheelChangeListener
import ru.zenvotia.flashlight2.wheel.wheel.WheelScrollListener
import ru.zenvotia.flashlight2.wheel.wheel.WheelView
import ru.zenvotia.flashlight2.wheel.wheel.adapters.AbstractWheelAdapter
import java.util.ArrayList

class MainActivity : BaseActivity() {

    private var wheelMoving = false
    /**
     * Keeps wheelMoving true from the start of a wheel scroll until it finishes.
     */
    private val wheelListener = object : WheelScrollListener {
        override fun onScrollingStarted(wheel: WheelView) {
            wheelMoving = true
        }

        override fun onScrollingFinished(wheel: WheelView) {
            wheelMoving = false
        }
    }

    /**
     * Saves every new wheel index first, so onPause, applyWheelPosition and the next launch all
     * see the latest selection before the mode logic below runs.
     */
    private val wheelChangeListener = object : WheelChangeListener {
        override fun onChanged(view: WheelView, oldValue: Int, newValue: Int) {
            val prefs = AppConfig.getInstance(this@MainActivity)
            prefs.currentItem = newValue
            Logger.debug("TGG_7 value=$newValue")
            // Indices 1 to 10 are the blinking modes, and 0 is the steady light. For example,
            // moving from 0 to 3 turns SOS off, sets the delay for position 3 and restarts a
            // running light in the new mode.
            if (newValue in 1..10) {
                if (newValue in 1..9) {
                    flashlightController?.setSosMode(false)
                    setStrobeDelay(newValue)
                }
                if (newValue == 10) {
                    flashlightController?.setSosMode(true)
                }
                // A lit light is stopped and then restarted through the permission path so the new
                // delay or SOS setting applies. The flag is cleared here before the bus event
                // arrives, so later checks in this call see the light as off.
                if (flashlightOn) {
                    flashlightOn = false
                    flashlightController!!.stopFlashlight()
                    if (!strobeOn) {
                        ensureFlashlightPermission()
                    }
                }
            } else {
                Logger.debug("TGG_ isStroboscopeOn=$strobeOn")
                Logger.debug("TGG_ isFlashlightOn=$flashlightOn")
                // Returning to index 0 while strobing clears the strobe flag and calls the strobe
                // path once more, then toggles the steady light only if the flashlight flag is
                // still false.
                if (strobeOn) {
                    strobeOn = false
                    ensureStrobePermission()
                    Logger.debug("TGG_ isStroboscopeOn=$strobeOn")
                    Logger.debug("TGG_ isFlashlightOn=$flashlightOn")
                    if (!flashlightOn) {
                        flashlightController!!.toggleFlashlight()
                    }
                }
            }
            // The short haptic tick fires only on a real index change, not when the same position
            // is reported again.
            if (newValue != oldValue) {
                val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
                // AppConfig.canVibrate picks between the effect-based call and the older
                // duration-only call. Both vibrate for 50.
                if (AppConfig.canVibrate(this@MainActivity)) {
                    vibrator.vibrate(VibrationEffect.createOneShot(50, 10))
                } else {
                    @Suppress("DEPRECATION")
                    vibrator.vibrate(50)
                }
            }
        }
    }

    /**
     * Set in onCreate and used with !! in onStart and onStop, so it relies on onCreate having run
     * first.
     */
    private var eventBus: Bus? = null
    /**
     * Stays null until onStart, handleSwitchFlashlight or applyWheelPosition fills it. onResume
     * dereferences it with !!, so it relies on onStart having run before it.
     */
    private var flashlightController: FlashHelpers? = null
    /**
     * The three receivers are assigned by the register methods called from onCreate, and onDestroy
     * unregisters them.
     */
    private lateinit var switchReceiver: BroadcastReceiver
    private lateinit var strobeSwitchReceiver: BroadcastReceiver
    private lateinit var batteryInfoReceiver: BroadcastReceiver
    /**
     * Initialized only when the ad gate in onCreate passes. loadInterstitialAd returns early while
     * adReady is false, so it is never read before it is set.
     */
    private lateinit var interstitialAd: InterstitialAd
    private var adReady: Boolean = false
    private lateinit var remoteConfig: FirebaseRemoteConfig
    /**
     * These two flags mirror the controller state as reported by bus events, and the wheel and
     * broadcast logic reads them.
     */
    var flashlightOn = false
    var strobeOn = false
    /**
     * Latched true by cameraUnavailable and never reset in this class. While it is true,
     * applyState leaves the UI unchanged.
     */
    private var cameraError = false

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.settings -> {
                openSettings()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main2)
        Logger.debug("SCV_ DCV_ MainActivity onCreate ")
        eventBus = EventBusProvider.instance.get()

        // Any visibility value other than exactly SYSTEM_UI_FLAG_FULLSCREEN, including 0 when the
        // bars reappear, reapplies the immersive flags.
        window.decorView.setOnSystemUiVisibilityChangeListener(object : View.OnSystemUiVisibilityChangeListener {
            override fun onSystemUiVisibilityChange(visibility: Int) {
                if (visibility != View.SYSTEM_UI_FLAG_FULLSCREEN) {
                    setFullscreenUi()
                }
            }
        })

        try {
            val prefs = AppConfig.getInstance(this)
            // Ads start only if all four conditions hold. remoteSwitchOnShowAds and
            // deviceWithoutAds are written by applyRemoteConfig after a fetch, so a fetched value
            // takes effect at the next onCreate, not the current one.
            if (prefs.remoteSwitchOnShowAds && !prefs.isPaidVersion && !prefs.deviceWithoutAds && !prefs.versionWithoutAds) {
                MobileAds.initialize(this, PreferenceKeys.getAdmobAppIdKey())
                interstitialAd = InterstitialAd(this)
                interstitialAd.adUnitId = PreferenceKeys.getAdmobAdUnitIdKey()
                adReady = true
            }
            // Stores the gate result for other readers. If setup throws before this line, the
            // previously stored value stays as it was.
            AppConfig.getInstance(this).interstitialAdReady = adReady
        } catch (e: Exception) {
            Logger.error(e.localizedMessage)
        }

        initWheel()

        // Both button callbacks toggle the light. The button's visual state is later corrected
        // from bus events through syncToggleButton.
        findViewById<RecordButton3>(R.id.toggle_btn).setOnButtonClickListener(object : ViewListener {
            override fun onSelected() {
                handleSwitchFlashlight()
            }

            override fun onReset() {
                handleSwitchFlashlight()
            }
        })

        findViewById<AppCompatImageView>(R.id.menuBtn_).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                openSettings()
                // A transition of 0, 0 turns off the activity switch animation.
                this@MainActivity.overridePendingTransition(0, 0)
            }
        })

        findViewById<AppCompatImageView>(R.id.screenFlashBtn_).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                playToggleFeedback()
                val intent = Intent(this@MainActivity.applicationContext,
                        BrightDisplayActivity::class.java)
                this@MainActivity.startActivity(intent)
                this@MainActivity.overridePendingTransition(0, 0)
            }
        })

        // The icon starts from the saved sound preference. The click handler below flips the
        // preference and the icon together, so they stay in step.
        if (AppConfig.getInstance(this).sound) {
            findViewById<AppCompatImageView>(R.id.volBtn_).setImageResource(R.drawable.volbtn_on)
        } else {
            findViewById<AppCompatImageView>(R.id.volBtn_).setImageResource(R.drawable.volbtn_off)
        }

        findViewById<AppCompatImageView>(R.id.volBtn_).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (AppConfig.getInstance(this@MainActivity).sound) {
                    AppConfig.getInstance(this@MainActivity).sound = false
                    findViewById<AppCompatImageView>(R.id.volBtn_).setImageResource(R.drawable.volbtn_off)
                } else {
                    AppConfig.getInstance(this@MainActivity).sound = true
                    findViewById<AppCompatImageView>(R.id.volBtn_).setImageResource(R.drawable.volbtn_on)
                }
            }
        })

        // Below KitKat the exit button is hidden and gets no handler.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            findViewById<ImageView>(R.id.exitBtn_).visibility = View.GONE
        } else {
            findViewById<AppCompatImageView>(R.id.exitBtn_).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    this@MainActivity.finish()
                }
            })
        }

        // Runs after initWheel, because it reads the wheel view's current index and writes it back
        // to AppConfig.
        saveWheelPosition()
        registerSwitchReceiver()
        registerStrobeSwitchReceiver()
        // The shake service is started or stopped to match the saved preference each time the
        // activity is created.
        updateShakeService()
        registerBatteryReceiver()
        initPlaceholder()
        initRemoteConfig()
    }

    /**
     * Fetches are throttled to one every 4200 seconds, which is 70 minutes. The XML defaults apply
     * until a fetch succeeds.
     */
    private fun initRemoteConfig() {
        try {
            remoteConfig = FirebaseRemoteConfig.getInstance()
            val configSettings = FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(4200L).build()
            remoteConfig.setConfigSettingsAsync(configSettings)
            remoteConfig.setDefaultsAsync(R.xml.remote_config_firebase_defaults)
            remoteConfig.fetchAndActivate()
                    .addOnCompleteListener(this, object : OnCompleteListener<Boolean> {
                        override fun onComplete(task: Task<Boolean>) {
                            // После того, как РК получена можно использовать значения для инициализации других параметров.
                            Logger.debug(if (task.isSuccessful) "PPO_ success" else "PPO_ failed")
                            applyRemoteConfig()
                        }
                    })
        } catch (e: Exception) {
            Logger.error(e.localizedMessage)
        }
    }

    private fun initPlaceholder() {
    }

    /**
     * Seeds the strobe delay from the saved wheel index. Indices 0 and 10 leave the controller's
     * delay unchanged, because setStrobeDelay returns early for them.
     */
    private fun initFlashlightController() {
        flashlightController = FlashHelpers.getInstance(this)
        setStrobeDelay(AppConfig.getInstance(this).currentItem)
    }

    /**
     * Called from handleSwitchFlashlight when the click threshold is reached. The listener shows
     * the interstitial as soon as it finishes loading.
     */
    private fun loadInterstitialAd() {
        try {
            if (!adReady) return
            val adRequest = AdRequest.Builder().build()
            interstitialAd.loadAd(adRequest)
            interstitialAd.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    interstitialAd.show()
                }

                /**
                 * Вызывается, когда ошибка при загрузке промежуточного объявления.
                 */
                override fun onAdFailedToLoad(errorCode: Int) {
                }

                override fun onAdOpened() {
                }

                override fun onAdLeftApplication() {
                }

                override fun onAdClosed() {
                }
            }
        } catch (e: Exception) {
            Logger.error(e.localizedMessage)
        }
    }

    private fun updateShakeService() {
        if (AppConfig.getInstance(this).isShakeEnabled) {
            BatteryMonitor.startShakeService(applicationContext)
        } else {
            BatteryMonitor.stopShakeService(applicationContext)
        }
    }

    /**
     * Each unregister has its own try block, so a failure on one receiver still lets the others be
     * released.
     */
    override fun onDestroy() {
        super.onDestroy()
        Logger.debug("DDG_ MainActivity  onDestroy")
        try {
            unregisterReceiver(switchReceiver)
        } catch (e: Exception) {
            Logger.error(e.message)
        }

        try {
            unregisterReceiver(strobeSwitchReceiver)
        } catch (e: Exception) {
            Logger.error(e.message)
        }

        try {
            unregisterReceiver(batteryInfoReceiver)
        } catch (e: Exception) {
            Logger.error(e.message)
        }
    }

    /**
     * Saves the wheel index so a relaunch restores the same mode.
     */
    override fun onPause() {
        super.onPause()
        saveWheelPosition()
    }

    private fun saveWheelPosition() {
        val prefs = AppConfig.getInstance(this)
        prefs.currentItem = wheel.currentItem
    }

    /**
     * The UI is drawn from the controller's state before activation. The widget is then updated
     * with the state read after activate runs.
     */
    override fun onResume() {
        super.onResume()
        Logger.debug("SDX_2 SCV_ checkState onResume")
        val controller = flashlightController!!
        applyState(controller.isActive)
        if (!controller.isActive) {
            controller.activate()
        }
        AppConfig.updateWidget(applicationContext, flashlightController!!.isActive)

        setFullscreenUi()
    }

    /**
     * Restores immersive mode when focus comes back, for example after a dialog or the settings
     * screen closes.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            setFullscreenUi()
        }
    }

    /**
     * Registers for bus events on each start. The controller is created only once, the first time
     * this runs.
     */
    override fun onStart() {
        super.onStart()
        eventBus!!.register(this)
        if (flashlightController == null) initFlashlightController()
    }

    /**
     * Pairs with the register call in onStart. A failing unregister is logged instead of crashing
     * the stop.
     */
    override fun onStop() {
        super.onStop()
        try {
            eventBus!!.unregister(this)
        } catch (e: Exception) {
            Logger.error(e.localizedMessage)
        }
        Logger.debug(" DCV_  mainactivity onStop ")
    }

    /**
     * Copies the ad switch and the click threshold into AppConfig; the threshold is a Long
     * truncated to Int. Build.DEVICE is upper-cased, so a device reporting "scv43" matches
     * "SCV43".
     */
    private fun applyRemoteConfig() {
        val prefs = AppConfig.getInstance(this)
        prefs.remoteSwitchOnShowAds = remoteConfig.getBoolean("admob_flashlight_enabled")
        Logger.debug("PPO_ config.remoteSwitchOnShowAds=" + AppConfig.getInstance(this@MainActivity).remoteSwitchOnShowAds)
        prefs.clickLimit = remoteConfig.getLong("admob_flashlight_defined_default_threshold_of_clicks").toInt()
        val deviceName = Build.DEVICE.toString().uppercase()
        // Each group of listed device codes reads its own remote flag, and deviceWithoutAds is
        // that flag inverted. Any other device gets false, so only the other three ad conditions
        // apply to it.
        if (deviceName == "A50") {
            prefs.deviceWithoutAds = !remoteConfig.getBoolean("admob_flashlight_for_Samsung_A50_enabled")
        } else if (deviceName == "A30" || deviceName == "SCV43" || deviceName == "SCV43-J" || deviceName == "SCV43-U") {
            prefs.deviceWithoutAds = !remoteConfig.getBoolean("admob_flashlight_for_Samsung_A30_enabled")
        } else if (deviceName == "STARLTE" || deviceName == "SCV38" || deviceName == "STARLTEKS" || deviceName == "STARQLTECHN" || deviceName == "STARQLTECMCC" || deviceName == "STARQLTECS" ||
                deviceName == "STARQLTESQ" || deviceName == "STARQLTEUE" || deviceName == "SC-02K") {
            prefs.deviceWithoutAds = !remoteConfig.getBoolean("admob_flashlight_for_Samsung_S9_enabled")
        } else if (deviceName == "LT25I") {
            prefs.deviceWithoutAds = !remoteConfig.getBoolean("admob_flashlight_for_Sony_Xperia_V_LT25i_enabled")
        } else {
            prefs.deviceWithoutAds = false
        }
    }

    // Подписка на обработку событий
    @Subscribe
    fun stateChangedEvent(event: FlashlightStateEvent) {
        Logger.debug("TGG_3 SDX_2 stateChangedEvent event.isEnabled=" + event.isEnabled)
        try {
            flashlightOn = event.isEnabled
            applyState(event.isEnabled)
        } catch (e: Exception) {
            Logger.error(e.localizedMessage)
        }
    }

    @Subscribe
    fun stateChangedEventStroboscope(event: StrobeStateEvent) {
        Logger.debug("TGG_3 SDX_2 stateChangedEventStroboscope event.isEnabled=" + event.isEnabled)
        try {
            strobeOn = event.isEnabled
            applyState(event.isEnabled)
        } catch (e: Exception) {
            Logger.error(e.localizedMessage)
        }
    }

    @Subscribe
    fun cameraUnavailable(event: FlashlightEvent) {
        Logger.debug("SDX_2 cameraUnavailable")
        cameraError = true
        AppConfig.showToast(this@MainActivity, R.string.camera_error)
        setInactiveUi()
    }

    /**
     * Supplies one image per wheel position. The 11 icons are ordered so that indices 0 to 9 are
     * the strobe speeds and 10 is SOS, matching the wheel logic.
     */
    private inner class StrobeAdapter(context: Context) : AbstractWheelAdapter() {
        /**
         * Converts 70 by 120 dp to pixels. At a density of 2.0 this gives 140 by 240 px, truncated
         * to Int for the bitmaps and the layout params.
         */
        private val itemWidth: Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70f, resources.displayMetrics)
        private val itemHeight: Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120f, resources.displayMetrics)
        private val context: Context = context
        private val strobeIcons: IntArray = intArrayOf(R.drawable.strobe0, R.drawable.strobe1, R.drawable.strobe2, R.drawable.strobe3,
                R.drawable.strobe4, R.drawable.strobe5, R.drawable.strobe6, R.drawable.strobe7,
                R.drawable.strobe8, R.drawable.strobe9, R.drawable.strobesos)
        private val layoutParams = ViewGroup.LayoutParams(itemWidth.toInt(), itemHeight.toInt())
        /**
         * Soft references let the system reclaim bitmaps under memory pressure. itemView reloads
         * and re-caches any bitmap that has been cleared.
         */
        private val bitmapCache: MutableList<SoftReference<Bitmap>> = ArrayList(strobeIcons.size)

        /**
         * All 11 bitmaps are decoded up front, when the adapter is created in setupWheel.
         */
        init {
            for (icon in strobeIcons) {
                bitmapCache.add(SoftReference(loadScaledBitmap(icon)))
            }
        }

        private fun loadScaledBitmap(resId: Int): Bitmap {
            val source = BitmapFactory.decodeResource(context.resources, resId)
            val scaled = Bitmap.createScaledBitmap(source, itemWidth.toInt(), itemHeight.toInt(), true)
            // The full-size decoded source is released once the scaled copy exists, so only scaled
            // bitmaps are kept. A source already at the target size is returned as it is and kept.
            if (scaled !== source) source.recycle()
            return scaled
        }

        override fun itemCount(): Int = strobeIcons.size

        /**
         * A recycled view is cast to ImageView, so only views created by this adapter can be
         * passed back in.
         */
        override fun itemView(index: Int, convertView: View?, parent: ViewGroup): View {
            val view = if (convertView != null) convertView as ImageView else ImageView(context)
            view.layoutParams = layoutParams
            var bitmap = bitmapCache[index].get()
            if (bitmap == null) {
                bitmap = loadScaledBitmap(strobeIcons[index])
                bitmapCache[index] = SoftReference(bitmap)
            }
            view.setImageBitmap(bitmap)
            return view
        }
    }

    /**
     * Looks up the view each time it is read, so it needs the layout set in onCreate.
     */
    private val wheel: WheelView
        get() = findViewById(R.id.wheel)

    private fun initWheel() {
        setupWheel(R.id.wheel)
    }

    /**
     * Cyclic mode wraps the wheel, so scrolling past index 10 reaches 0 again. The saved index is
     * restored before the listeners are attached.
     */
    private fun setupWheel(@Suppress("SameParameterValue") id: Int) {
        val wheel = findWheelView(id)
        wheel.viewAdapter = StrobeAdapter(this)
        wheel.currentItem = AppConfig.getInstance(this).currentItem
        wheel.addChangingListener(wheelChangeListener)
        wheel.addScrollingListener(wheelListener)
        wheel.isCyclic = true
        wheel.isEnabled = true
        wheel.isVertical = false
        wheel.interpolator = AnticipateOvershootInterpolator()
    }

    private fun findWheelView(id: Int): WheelView {
        return findViewById(id)
    }

    /**
     * With permission already granted it starts at once. Otherwise it asks through
     * requestPermission: a grant starts it from the callback, and a denial shows a toast.
     */
    private fun ensureFlashlightPermission() {
        if (AppConfig.hasFlashlightPermission(this)) {
            startFlashlight()
        } else {
            requestPermission(AppConfig.PERMISSION_CAMERA, object : (Boolean) -> Unit {
                override fun invoke(granted: Boolean) {
                    if (granted) {
                        startFlashlight()
                    } else {
                        AppConfig.showToast(this@MainActivity, R.string.camera_permission)
                    }
                }
            })
        }
    }

    /**
     * Same flow as ensureFlashlightPermission, but it ends in startStrobe.
     */
    private fun ensureStrobePermission() {
        if (AppConfig.hasStrobePermission(this)) {
            startStrobe()
        } else {
            requestPermission(AppConfig.PERMISSION_CAMERA, object : (Boolean) -> Unit {
                override fun invoke(granted: Boolean) {
                    if (granted) {
                        startStrobe()
                    } else {
                        AppConfig.showToast(this@MainActivity, R.string.camera_permission)
                    }
                }
            })
        }
    }

    /**
     * startFlashlight and startStrobe both send the same call, toggleStrobe, to the controller.
     */
    private fun startFlashlight() {
        flashlightController!!.toggleStrobe()
    }

    private fun startStrobe() {
        flashlightController!!.toggleStrobe()
    }

    /**
     * Sound and vibration both depend on the sound preference. Each MediaPlayer releases itself
     * when playback completes.
     */
    private fun playToggleFeedback() {
        if (AppConfig.getInstance(this).sound) {
            val player = MediaPlayer.create(applicationContext, R.raw.sound_toggle)
            player.setOnCompletionListener { it.release() }
            player.start()
            val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
            if (AppConfig.canVibrate(this)) {
                vibrator.vibrate(VibrationEffect.createOneShot(50, 10))
            } else {
                @Suppress("DEPRECATION")
                vibrator.vibrate(50)
            }
        }
    }

    /**
     * Acts on the switch broadcast only while neither mode is on, so this receiver can turn the
     * light on but never off.
     */
    private fun registerSwitchReceiver() {
        switchReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent?) {
                Logger.debug("SCV_ onReceive TDF_ intent?.action=" + intent?.action)
                if (intent?.action == PreferenceKeys.getFlashlightSwitchAction()) {
                    if (!isAnyModeOn()) {
                        handleSwitchFlashlight()
                    }
                }
            }
        }
        val intentFilter = IntentFilter(PreferenceKeys.getFlashlightSwitchAction())
        registerReceiver(switchReceiver, intentFilter)
    }

    /**
     * Replays the saved wheel mode when its own action arrives.
     */
    private fun registerStrobeSwitchReceiver() {
        strobeSwitchReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent?) {
                Logger.debug("SCV_ 2 onReceive TDF_ intent?.action=" + intent?.action)
                if (intent?.action == PreferenceKeys.getFlashlightSwitchAction2()) {
                    applyWheelPosition()
                }
            }
        }
        val intentFilter = IntentFilter(PreferenceKeys.getFlashlightSwitchAction2())
        registerReceiver(strobeSwitchReceiver, intentFilter)
    }

    /**
     * ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current battery
     * state immediately. The plug and unplug events update the display as they happen.
     */
    private fun registerBatteryReceiver() {
        batteryInfoReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent?) {
                Logger.debug("FDE_ onReceive TDF_ intent?.action=" + intent?.action)
                BatteryMonitor.updateBatteryInfo(applicationContext, intent,
                        findViewById(R.id.batteryImg), findViewById(R.id.batteryTV))
            }
        }
        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_POWER_CONNECTED)
            addAction(Intent.ACTION_POWER_DISCONNECTED)
            addAction(Intent.ACTION_BATTERY_CHANGED)
        }
        registerReceiver(batteryInfoReceiver, filter)
    }

    /**
     * Forces the button state only when it differs from the requested one, so a button already in
     * that state is left alone.
     */
    private fun syncToggleButton(enabled: Boolean) {
        Logger.debug("SDX_2 checkManually")
        try {
            Logger.debug("SDX_ checkManually b=$enabled  toggle_btn.isClicked()=${findViewById<RecordButton3>(R.id.toggle_btn).isClicked}")
            if (enabled) {
                if (!findViewById<RecordButton3>(R.id.toggle_btn).isClicked) {
                    findViewById<RecordButton3>(R.id.toggle_btn).isForceClicked = true
                }
            } else {
                if (findViewById<RecordButton3>(R.id.toggle_btn).isClicked) {
                    findViewById<RecordButton3>(R.id.toggle_btn).isForceClicked = false
                }
            }
        } catch (e: Exception) {
            Logger.error(e.localizedMessage)
        }
    }

    /**
     * Does nothing after a camera error. Otherwise it switches the whole screen between the active
     * and inactive looks.
     */
    private fun applyState(enabled: Boolean) {
        Logger.debug("SDX_2 checkState")
        try {
            if (!cameraError) {
                if (enabled) {
                    setActiveUi()
                } else {
                    setInactiveUi()
                }
            }
        } catch (e: Exception) {
            Logger.error(e.localizedMessage)
        }
    }

    /**
     * Lets the screen sleep again, releases the button and greys out the battery text and the
     * clock.
     */
    private fun setInactiveUi() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        syncToggleButton(false)
        findViewById<TextView>(R.id.batteryTV).setTextColor(
                ContextCompat.getColor(applicationContext, R.color.md_grey))
        findViewById<DigitalClock>(R.id.textClock).setTextColor(
                ContextCompat.getColor(applicationContext, R.color.md_grey))
    }

    /**
     * Keeps the screen on while lit, presses the button and switches the battery text and the
     * clock to the accent color.
     */
    private fun setActiveUi() {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        syncToggleButton(true)
        findViewById<TextView>(R.id.batteryTV).setTextColor(
                ContextCompat.getColor(applicationContext, R.color.colorAccent))
        findViewById<DigitalClock>(R.id.textClock).setTextColor(
                ContextCompat.getColor(applicationContext, R.color.colorAccent))
    }

    /**
     * Counts clicks toward the ad threshold. With a clickLimit of 5, clicks 1 to 4 only count up,
     * and the 5th resets the count to 0 and loads an ad. A limit of 0 or less triggers on every
     * click.
     */
    private fun handleSwitchFlashlight() {
        Logger.debug("FDR_ handleSwitchFlashlight")
        val prefs = AppConfig.getInstance(this)
        prefs.clickCount += 1
        if (prefs.clickCount >= prefs.clickLimit) {
            prefs.clickCount = 0
            loadInterstitialAd()
        }
        // The wheel and the controller are created here if missing, so this method also works
        // before the normal setup has run.
        if (findViewById<WheelView>(R.id.wheel) == null) {
            initWheel()
        }
        if (flashlightController == null) {
            initFlashlightController()
        }
        val position = findViewById<WheelView>(R.id.wheel).currentItem
        // Indices 1 to 9 go through the permission path with SOS off, index 10 with SOS on, and
        // index 0 toggles the steady light directly.
        if ((position in 1..9)) {
            flashlightController!!.setSosMode(false)
            ensureFlashlightPermission()
        } else {
            if (findViewById<WheelView>(R.id.wheel).currentItem != 10) {
                flashlightController!!.toggleFlashlight()
            } else {
                flashlightController!!.setSosMode(true)
                ensureFlashlightPermission()
            }
        }
        playToggleFeedback()
    }

    /**
     * Uses the same mode mapping as handleSwitchFlashlight, but reads the saved AppConfig index
     * instead of the wheel. It skips the ad counter, and it does not set a delay when it creates
     * the controller.
     */
    private fun applyWheelPosition() {
        if (flashlightController == null) {
            flashlightController = FlashHelpers.getInstance(this)
        }
        val currentItem = AppConfig.getInstance(this).currentItem
        if ((currentItem in 1..9)) {
            flashlightController?.setSosMode(false)
            ensureFlashlightPermission()
        } else {
            if (AppConfig.getInstance(this).currentItem != 10) {
                flashlightController?.toggleFlashlight()
            } else {
                flashlightController?.setSosMode(true)
                ensureFlashlightPermission()
            }
        }
        playToggleFeedback()
    }

    /**
     * The sticky immersive flags hide the status and navigation bars; a swipe shows them only
     * briefly.
     */
    private fun setFullscreenUi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val decorView = window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
    }

    /**
     * A higher position gives a shorter delay: 1 maps to 1900 and 9 to 20. Positions 0, 10 and any
     * other value return early without calling setDelay.
     */
    private fun setStrobeDelay(position: Int) {
        val delayMs = when (position) {
            1 -> 1900
            2 -> 1500
            3 -> 1000
            4 -> 800
            5 -> 600
            6 -> 400
            7 -> 200
            8 -> 100
            9 -> 20
            else -> return
        }
        flashlightController?.setDelay(delayMs)
    }

    /**
     * True when either the steady light or the strobe is on. The switch receiver uses it so a
     * broadcast only turns the light on.
     */
    private fun isAnyModeOn(): Boolean {
        return flashlightOn || strobeOn
    }

    private fun openSettings() {
        val intent = Intent(applicationContext, SettingsActivity::class.java)
        startActivity(intent)
    }
}
