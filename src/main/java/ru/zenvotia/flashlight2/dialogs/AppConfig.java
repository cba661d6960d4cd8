/*
 * Reads and writes the app's settings through typed getters and setters, most reading or writing
 * one PreferenceKeys key with a default, and adds static helpers for the camera permission,
 * toasts, the vibration API level and the widget's on/off broadcast. Setters go through put, which
 * applies each change at once in memory and writes it to disk in the background. The shake and
 * interstitial flags are static fields, so every instance shares them and they start false in each
 * process. updateWidget stores the same key that isEnabled reads.
 */
package ru.zenvotia.flashlight2.dialogs;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import ru.zenvotia.flashlight2.helpers.PreferenceKeys;

/**
 * The app's settings, each stored in the SharedPreferences named PreferenceKeys.getPrefsName()
 * under the key that PreferenceKeys gives it. A new instance is cheap: it only wraps the
 * preferences.
 */
public final class AppConfig {
    /**
     * Permission id that BaseActivity.requestPermission takes for the camera.
     */
    public static final int PERMISSION_CAMERA = 3;

    // Kept for the process only; no key stores them.
    private static boolean shakeTriggered;
    private static boolean interstitialAdReady;

    private final SharedPreferences prefs;

    private AppConfig(Context context) {
        prefs = getPreferences(context);
    }

    /**
     * Builds a fresh wrapper on every call; instances share state only through the preferences and
     * the static flags.
     */
    public static AppConfig getInstance(Context context) {
        return new AppConfig(context);
    }

    public static SharedPreferences getPreferences(Context context) {
        // Android hands back one SharedPreferences object per name in a process, so every wrapper
        // sees the others' writes at once.
        return context.getApplicationContext().getSharedPreferences(PreferenceKeys.getPrefsName(), Context.MODE_PRIVATE);
    }

    public static String getPermissionName(Context context, int id) {
        // Only PERMISSION_CAMERA maps to a platform permission.
        return id == PERMISSION_CAMERA ? Manifest.permission.CAMERA : "";
    }

    public static boolean isPermissionGranted(Context context, int id) {
        // Any result other than PERMISSION_GRANTED, including a denial, gives false.
        return ContextCompat.checkSelfPermission(context, getPermissionName(context, id)) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasFlashlightPermission(Context context) {
        return isPermissionGranted(context, PERMISSION_CAMERA);
    }

    /**
     * The strobe flashes the same torch as the steady light, so it needs the camera permission
     * too.
     */
    public static boolean hasStrobePermission(Context context) {
        return isPermissionGranted(context, PERMISSION_CAMERA);
    }

    /**
     * VibrationEffect exists from API 26.
     */
    public static boolean canVibrate(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Records whether the light is on and tells any listener of the widget action about it.
     */
    public static void updateWidget(Context context, boolean enabled) {
        // The state is stored before the broadcast, and apply updates memory at once, so a
        // receiver in this process that calls isEnabled already sees it.
        getPreferences(context).edit().putBoolean(PreferenceKeys.getIsEnabledKey(), enabled).apply();
        // The action string is the widget UI toggle key; the new state rides as a boolean extra
        // under the toggle key.
        context.sendBroadcast(new Intent(PreferenceKeys.getWidgetUiToggleKey()).putExtra(PreferenceKeys.getToggleKey(), enabled));
    }

    /**
     * The overloads pick getBoolean or getInt by the default's type; SharedPreferences throws
     * ClassCastException when a key holds the other type.
     */
    private boolean get(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    private int get(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    /**
     * Every put opens its own editor and applies it, so setters called in a row make separate
     * writes.
     */
    private void put(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    private void put(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public int getCurrentItem() {
        return get(PreferenceKeys.getCurrentItemKey(), 0);
    }

    public void setCurrentItem(int value) {
        put(PreferenceKeys.getCurrentItemKey(), value);
    }

    public boolean getSound() {
        // Sound is on until it is switched off and saved.
        return get(PreferenceKeys.getSoundKey(), true);
    }

    public void setSound(boolean value) {
        put(PreferenceKeys.getSoundKey(), value);
    }

    public int getBrightDisplayValue() {
        // 100 until a value is saved; no range is enforced here.
        return get(PreferenceKeys.getBrightDisplayKey(), 100);
    }

    public void setBrightDisplayValue(int value) {
        put(PreferenceKeys.getBrightDisplayKey(), value);
    }

    public boolean isBlinkEnabled() {
        return get(PreferenceKeys.getBlinkInCallKey(), false);
    }

    public void setBlinkEnabled(boolean value) {
        put(PreferenceKeys.getBlinkInCallKey(), value);
    }

    public int getBlinkFrequency() {
        return get(PreferenceKeys.getBlinkingFrequencyKey(), 100);
    }

    public void setBlinkFrequency(int value) {
        put(PreferenceKeys.getBlinkingFrequencyKey(), value);
    }

    public boolean isShakeEnabled() {
        return get(PreferenceKeys.getTurningByShakingKey(), false);
    }

    public void setShakeEnabled(boolean value) {
        put(PreferenceKeys.getTurningByShakingKey(), value);
    }

    /**
     * The ShakeDetector threshold index, 0 to 12; 4 is the detector's own default.
     */
    public int getShakeSensitivity() {
        return get(PreferenceKeys.getShakingSensibilityKey(), 4);
    }

    public void setShakeSensitivity(int value) {
        put(PreferenceKeys.getShakingSensibilityKey(), value);
    }

    /**
     * "Use the 12-hour format", offered while the system uses 24-hour time: the flag that
     * DigitalClock reads on such a system.
     */
    public boolean isClockFormat12() {
        return get(PreferenceKeys.getClockFormat24Key(), false);
    }

    public void setClockFormat12(boolean value) {
        put(PreferenceKeys.getClockFormat24Key(), value);
    }

    /**
     * "Use the 24-hour format", offered while the system uses 12-hour time.
     */
    public boolean isClockFormat24() {
        return get(PreferenceKeys.getClockFormat12Key(), false);
    }

    public void setClockFormat24(boolean value) {
        put(PreferenceKeys.getClockFormat12Key(), value);
    }

    public boolean isPaidVersion() {
        return get(PreferenceKeys.getIsPaidVersionKey(), false);
    }

    public void setPaidVersion(boolean value) {
        put(PreferenceKeys.getIsPaidVersionKey(), value);
    }

    public boolean getDeviceWithoutAds() {
        return get(PreferenceKeys.getDeviceWithoutAdsKey(), false);
    }

    public void setDeviceWithoutAds(boolean value) {
        put(PreferenceKeys.getDeviceWithoutAdsKey(), value);
    }

    public boolean getVersionWithoutAds() {
        return get(PreferenceKeys.getVersionsWithoutAdsKey(), false);
    }

    public boolean getRemoteSwitchOnShowAds() {
        // True until a value is saved.
        return get(PreferenceKeys.getRemoteShowAdsKey(), true);
    }

    public void setRemoteSwitchOnShowAds(boolean value) {
        put(PreferenceKeys.getRemoteShowAdsKey(), value);
    }

    public int getClickCount() {
        return get(PreferenceKeys.getClicksOnSwitchKey(), 0);
    }

    public void setClickCount(int value) {
        put(PreferenceKeys.getClicksOnSwitchKey(), value);
    }

    public int getClickLimit() {
        // With no stored limit, the default is read from PreferenceKeys on each call.
        return get(PreferenceKeys.getClicksOnSwitchDefinedKey(), PreferenceKeys.getClickLimit());
    }

    public void setClickLimit(int value) {
        put(PreferenceKeys.getClicksOnSwitchDefinedKey(), value);
    }

    public int getAppRunCount() {
        return get(PreferenceKeys.getAppRunCountKey(), 0);
    }

    public int getTextColor() {
        // Opaque white until a color is saved; setupDialogStuff colors dialog title text and
        // button text with it.
        return get(PreferenceKeys.getTextColorKey(), 0xFFFFFFFF);
    }

    public int getBackgroundColor() {
        // Opaque dark grey until a color is saved; setupDialogStuff fills dialog windows with it.
        return get(PreferenceKeys.getBackgroundColorKey(), 0xFF303030);
    }

    public boolean isEnabled() {
        // False until updateWidget has stored a state.
        return get(PreferenceKeys.getIsEnabledKey(), false);
    }

    public boolean getShakeTriggered() {
        return shakeTriggered;
    }

    public void setShakeTriggered(boolean value) {
        shakeTriggered = value;
    }

    public boolean getInterstitialAdReady() {
        return interstitialAdReady;
    }

    public void setInterstitialAdReady(boolean value) {
        interstitialAdReady = value;
    }

    public boolean shouldShowRemoveAds() {
        // A paid version always hides it; otherwise the stored flag decides, shown by default.
        return !isPaidVersion() && get(PreferenceKeys.getShowRemoveAppKey(), true);
    }
}
