/*
 * Turns the screen into a bright light. Its brightness is chosen with a seek bar, stored in
 * AppConfig, and applied to the window and, when allowed, to the system brightness setting. The
 * window's own brightness is saved in onCreate and put back on pause, and onResume reapplies the
 * stored value. System bars are hidden in immersive mode and hidden again when they reappear or
 * focus returns. A battery receiver, registered in onCreate and unregistered in onDestroy, keeps
 * the battery icon and text current.
 */
package ru.zenvotia.flashlight2.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

import ru.zenvotia.flashlight2.Logger;
import ru.zenvotia.flashlight2.R;
import ru.zenvotia.flashlight2.ResourceIds;
import ru.zenvotia.flashlight2.battery.BatteryMonitor;
import ru.zenvotia.flashlight2.dialogs.AppConfig;
import ru.zenvotia.flashlight2.helpers.FlashHelpers;
import ru.zenvotia.flashlight2.helpers.PreferenceKeys;

public final class BrightDisplayActivity extends BaseActivity {
    /**
     * Created and registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver batteryInfoReceiver;
    /**
     * Replaced in onCreate by the window's brightness before any change and restored on pause. The
     * window default is -1, meaning no override.
     */
    private float savedBrightness = 0.1f;
    /**
     * Turned off when the seek bar finds no write access on API 23+. That also stops
     * applyBrightness from changing the window at all.
     */
    private boolean brightnessControlEnabled = true;
    private HashMap viewCache;
    /**
     * Set in onPause and cleared in onResume. While it is true, the seek bar skips its
     * write-access check.
     */
    private boolean paused;

    public final void setBrightnessControlEnabled(boolean z) {
        this.brightnessControlEnabled = z;
    }

    public final boolean isPaused() {
        return this.paused;
    }

    /**
     * Does nothing while brightness control is disabled, and that includes the restore on pause.
     * Example: value = 20 gives brightness = 50.0, the window gets 50 / 255 and the system setting
     * is written as 50.
     */
    private final void applyBrightness(boolean apply, int value) {
        if (this.brightnessControlEnabled) {
            float brightness = (float) (value * 2.5d);
            Logger.debug("FDS_ bright=" + brightness);
            Window window = getWindow();
            Intrinsics.checkExpressionValueIsNotNull(window, "window");
            WindowManager.LayoutParams attributes = window.getAttributes();
            // With apply true the value also goes into the system brightness setting. From API 23
            // this happens only with write access; earlier versions write it without a check. With
            // apply false only the window is restored, value is ignored, and the system setting is
            // not written back.
            if (apply) {
                // The window takes a fraction of full brightness, so the 0..255 scale is divided
                // by 255. For example, a stored value of 102 gives 255 and thus 1.0.
                attributes.screenBrightness = brightness / 255;
                if (Build.VERSION.SDK_INT >= 23) {
                    if (Settings.System.canWrite(this)) {
                        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, (int) brightness);
                    }
                } else {
                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, (int) brightness);
                }
            } else {
                attributes.screenBrightness = this.savedBrightness;
            }
            Window window2 = getWindow();
            Intrinsics.checkExpressionValueIsNotNull(window2, "window");
            window2.setAttributes(attributes);
        }
    }

    /**
     * Attaches the listener that turns each seek bar move into a stored and applied brightness.
     */
    private final void setupBrightnessSeekBar() {
        AppCompatSeekBar appCompatSeekBar = (AppCompatSeekBar) getCachedView(ResourceIds.seekLamp);
        appCompatSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Added to the seek bar progress to get the stored brightness value
            private final int baseBrightness = 20;
            private int brightness = this.baseBrightness;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Intrinsics.checkParameterIsNotNull(seekBar, "seekBar");
                // On API 23+ each move while not paused checks write access. Missing access
                // disables brightness control and opens the system screen for granting it to this
                // package. Present access enables control again.
                if (!BrightDisplayActivity.this.isPaused() && Build.VERSION.SDK_INT >= 23) {
                    if (!Settings.System.canWrite(BrightDisplayActivity.this.getApplicationContext())) {
                        BrightDisplayActivity.this.setBrightnessControlEnabled(false);
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + BrightDisplayActivity.this.getPackageName()));
                        BrightDisplayActivity.this.startActivity(intent);
                    } else {
                        BrightDisplayActivity.this.setBrightnessControlEnabled(true);
                    }
                }
                // Example: progress 30 gives 50, which is stored and then applied, so the window
                // gets 125 / 255. The value is stored even while control is disabled, though it is
                // then not applied.
                this.brightness = this.baseBrightness + progress;
                AppConfig.getInstance(BrightDisplayActivity.this).setBrightDisplayValue(this.brightness);
                applyBrightness(true, this.brightness);
                Logger.debug("FDS_ config.brightDisplayValue=" + AppConfig.getInstance(BrightDisplayActivity.this).getBrightDisplayValue());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Intrinsics.checkParameterIsNotNull(seekBar, "seekBar");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Intrinsics.checkParameterIsNotNull(seekBar, "seekBar");
            }
        });
    }

    /**
     * On API 19+ hides the navigation and status bars with sticky immersive flags. On older
     * versions only the FULLSCREEN window flag from BaseActivity applies.
     */
    private final void hideSystemUi() {
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            Intrinsics.checkExpressionValueIsNotNull(window, "window");
            View decorView = window.getDecorView();
            Intrinsics.checkExpressionValueIsNotNull(decorView, "window.decorView");
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * Hands each power-connected, power-disconnected and battery-changed intent to BatteryMonitor
     * along with the battery image and text views. ACTION_BATTERY_CHANGED is a sticky broadcast,
     * so the current state typically arrives right after registering.
     */
    private final void registerBatteryReceiver() {
        this.batteryInfoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.debug("FDE_ onReceive TDF_ intent?.action=" + (intent != null ? intent.getAction() : null));
                BatteryMonitor.instance.updateBatteryInfo(BrightDisplayActivity.this.getApplicationContext(), intent, (AppCompatImageView) BrightDisplayActivity.this.getCachedView(ResourceIds.batteryImg_screen), (TextView) BrightDisplayActivity.this.getCachedView(ResourceIds.batteryTV_screen));
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        BroadcastReceiver broadcastReceiver = this.batteryInfoReceiver;
        if (broadcastReceiver != null) {
            registerReceiver(broadcastReceiver, intentFilter);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("batteryInfoReceiver");
            throw null;
        }
    }

    /**
     * Calls findViewById only on a cache miss and keeps the result for later calls with the same
     * id.
     */
    public View getCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_bright_display);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.hide();
        }
        hideSystemUi();
        Window window = getWindow();
        Intrinsics.checkExpressionValueIsNotNull(window, "window");
        window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public final void onSystemUiVisibilityChange(int visibility) {
                // Any visibility value other than exactly FULLSCREEN calls hideSystemUi again.
                if (visibility != View.SYSTEM_UI_FLAG_FULLSCREEN) {
                    hideSystemUi();
                }
            }
        });
        Window window2 = getWindow();
        Intrinsics.checkExpressionValueIsNotNull(window2, "window");
        // Read before applyBrightness ever runs, so it holds the window's own brightness for
        // restoring on pause.
        this.savedBrightness = window2.getAttributes().screenBrightness;
        AppCompatSeekBar appCompatSeekBar = (AppCompatSeekBar) getCachedView(ResourceIds.seekLamp);
        Intrinsics.checkExpressionValueIsNotNull(appCompatSeekBar, "seekLamp");
        // Set before the listener is attached, so restoring the position neither stores nor
        // applies a value. The stored value is progress plus 20.
        appCompatSeekBar.setProgress(AppConfig.getInstance(this).getBrightDisplayValue() - 20);
        setupBrightnessSeekBar();
        getCachedView(ResourceIds.exitScreenFlash).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                BrightDisplayActivity.this.finish();
            }
        });
        getCachedView(ResourceIds.exitScreenFlashAndSwitchFlash).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Context applicationContext = BrightDisplayActivity.this.getApplicationContext();
                Intrinsics.checkExpressionValueIsNotNull(applicationContext, "applicationContext");
                // The switch broadcast is sent only while the flash is off, so leaving through
                // this button asks for a switch only in that case. It always finishes.
                if (!FlashHelpers.Companion.getInstance(applicationContext).isFlashOn()) {
                    BrightDisplayActivity.this.sendBroadcast(new Intent(PreferenceKeys.getFlashlightSwitchAction()));
                }
                BrightDisplayActivity.this.finish();
            }
        });
        getCachedView(ResourceIds.switchFlashInScreen).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Sends the second switch action without checking the flash state, and the screen
                // stays open.
                BrightDisplayActivity.this.sendBroadcast(new Intent(PreferenceKeys.getFlashlightSwitchAction2()));
            }
        });
        registerBatteryReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BroadcastReceiver broadcastReceiver = this.batteryInfoReceiver;
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
            // The transition is set without animation only after the receiver was unregistered.
            overridePendingTransition(0, 0);
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("batteryInfoReceiver");
        throw null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.paused = true;
        // The 0 is ignored, since false restores the brightness saved in onCreate rather than
        // computing a new one.
        applyBrightness(false, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.paused = false;
        // Reapplies the stored value, which also writes the system setting again when that is
        // allowed.
        applyBrightness(true, AppConfig.getInstance(this).getBrightDisplayValue());
        hideSystemUi();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus hides the bars again, for example when returning from the write-settings
        // screen opened by the seek bar.
        if (hasFocus) {
            hideSystemUi();
        }
    }
}
