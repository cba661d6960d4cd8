/*
 * Holds the fixed strings the app shares across classes: SharedPreferences key names, a
 * preferences name, broadcast intent actions and two AdMob identifiers, plus one int click limit.
 * Every field is a private static final blank constant, assigned once in the static initializer at
 * the end of the class. That initializer runs when the class is first initialized, so it has
 * finished before any getter returns. Each getter returns its field unchanged, so despite the
 * @Nullable marks every String getter returns a non-null literal.
 */
package ru.zenvotia.flashlight2.helpers;

import org.jetbrains.annotations.Nullable;

public final class PreferenceKeys {

    /**
     * Key names are the text stored in SharedPreferences, so changing one of these literals in the
     * static block leaves values saved under the old text unreadable through the new key.
     */
    private static final String sound;

    private static final String text_color;

    private static final String background_color;

    private static final String current_item;

    private static final String is_enabled;

    private static final String toggle;

    private static final String toggle_widget_ui;

    private static final String manually_stopped_service;

    private static final String device_without_ads;

    private static final String defined_number_of_clicks_on_switch;

    /**
     * The one int constant: it is set to 3 in the static block and returned by getClickLimit, and
     * it is declared beside the two click-count keys.
     */
    private static final int clickLimit;

    private static final String number_of_clicks_on_switch;

    private static final String versions_without_ads;

    private static final String ADMOB_APP_ID;

    private static final String ADMOB_AD_UNIT_ID;

    private static final String is_paid_version;

    private static final String remote_switch_on_off_show_ads;

    private static final String appRunCount;

    private static final String bright_display_value;

    private static final String preferences_name;

    private static final String show_remove_app_in_settings;

    @Nullable
    public static final String getPrefsName() {
        return preferences_name;
    }

    @Nullable
    public static final String getDeviceWithoutAdsKey() {
        return device_without_ads;
    }

    @Nullable
    public static final String getToggleKey() {
        return toggle;
    }

    @Nullable
    public static final String getWidgetUiToggleKey() {
        return toggle_widget_ui;
    }

    /**
     * This getter reads a field declared further down. Java lets static methods use static fields
     * declared later, and the static block has set the field before the method can run.
     */
    @Nullable
    public static final String getTurningByShakingKey() {
        return turning_by_shaking;
    }

    @Nullable
    public static final String getShakingSensibilityKey() {
        return turning_by_shaking_sensibility;
    }

    @Nullable
    public static final String getManuallyStoppedKey() {
        return manually_stopped_service;
    }

    @Nullable
    public static final String getClicksOnSwitchDefinedKey() {
        return defined_number_of_clicks_on_switch;
    }

    public static final int getClickLimit() {
        return clickLimit;
    }

    @Nullable
    public static final String getClicksOnSwitchKey() {
        return number_of_clicks_on_switch;
    }

    @Nullable
    public static final String getVersionsWithoutAdsKey() {
        return versions_without_ads;
    }

    @Nullable
    public static final String getAdmobAppIdKey() {
        return ADMOB_APP_ID;
    }

    @Nullable
    public static final String getAdmobAdUnitIdKey() {
        return ADMOB_AD_UNIT_ID;
    }

    @Nullable
    public static final String getIsPaidVersionKey() {
        return is_paid_version;
    }

    @Nullable
    public static final String getShowRemoveAppKey() {
        return show_remove_app_in_settings;
    }

    @Nullable
    public static final String getRemoteShowAdsKey() {
        return remote_switch_on_off_show_ads;
    }

    @Nullable
    public static final String getAppRunCountKey() {
        return appRunCount;
    }

    @Nullable
    public static final String getSoundKey() {
        return sound;
    }

    @Nullable
    public static final String getBackgroundColorKey() {
        return background_color;
    }

    @Nullable
    public static final String getTextColorKey() {
        return text_color;
    }

    @Nullable
    public static final String getCurrentItemKey() {
        return current_item;
    }

    @Nullable
    public static final String getIsEnabledKey() {
        return is_enabled;
    }

    @Nullable
    public static final String getBrightDisplayKey() {
        return bright_display_value;
    }

    @Nullable
    public static final String getBlinkInCallKey() {
        return blink_in_call;
    }

    @Nullable
    public static final String getBlinkingFrequencyKey() {
        return blinking_frequency_when_call;
    }

    @Nullable
    public static final String getFlashlightSwitchAction() {
        return ACTION_FLASHLIGHT_SWITCH;
    }

    @Nullable
    public static final String getFlashlightSwitchAction2() {
        return ACTION_FLASHLIGHT_SWITCH_2;
    }

    @Nullable
    public static final String getClockFormat24Key() {
        return clock_format_in_app_is_used_24;
    }

    @Nullable
    public static final String getClockFormat12Key() {
        return clock_format_in_app_is_used_12;
    }

    /**
     * DigitalClock registers its receiver for this action and also compares each incoming action
     * to it, so a broadcast with this action makes attached clocks re-read their hour format.
     */
    @Nullable
    public static final String getRefreshClockAction() {
        return ACTION_REFRESH_CLOCK;
    }


    private static final String ACTION_FLASHLIGHT_SWITCH;

    private static final String ACTION_FLASHLIGHT_SWITCH_2;

    private static final String ACTION_REFRESH_CLOCK;

    private static final String blink_in_call;

    private static final String turning_by_shaking;

    private static final String turning_by_shaking_sensibility;
    private static final String clock_format_in_app_is_used_24;
    private static final String clock_format_in_app_is_used_12;

    private static final String blinking_frequency_when_call;

    static {

        preferences_name = "Prefs";
        // The stored key text carries a "_44" suffix that the field name lacks, so code must go
        // through the getter to use the right text.
        show_remove_app_in_settings = "show_remove_app_in_settings_44";


        sound = "sound";
        text_color = "text_color";
        background_color = "background_color";
        current_item = "current_item";

        is_enabled = "is_enabled";
        toggle = "toggle";
        toggle_widget_ui = "toggle_widget_ui";

        // The key text differs in case and spelling from the field name. Keep the literal as it
        // is, because stored data is saved under this text.
        manually_stopped_service = "HAS_BEEN__MANUALLY_STOPP_SERVICE";

        bright_display_value = "bright_display_value";

        device_without_ads = "DEVICE_WITHOUT_ADS";

        defined_number_of_clicks_on_switch = "defined_number_of_clicks_on_switch";

        clickLimit = 3;
        number_of_clicks_on_switch = "number_of_clicks_on_switch";

        // All the pieces are constants, so the compiler joins them into one string:
        // "ru.zenvotia.flashlight2.versions_without_ads_never".
        versions_without_ads = "ru" + ".zenvotia" + ".flashlight2.versions_without_ads_never";
        // These two hold identifiers themselves rather than key names, even though their getters
        // end in "Key". The app id uses a "~" separator and the ad unit id a "/".
        ADMOB_APP_ID = "ca-app-pub-0000000000000000~0000000000";

        ADMOB_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
        is_paid_version = "is_paid_version";
        remote_switch_on_off_show_ads = "remote_switch_on_off_show_ads";

        appRunCount = "app_run_count";


        // Each action is the prefix "ru.zenvotia.flashlight2.action" plus a suffix, for example
        // "ru.zenvotia.flashlight2.action.refresh_clock".
        ACTION_FLASHLIGHT_SWITCH = "ru" + ".zenvotia" + ".flashlight2.action" + ".flashlight_switch";
        ACTION_FLASHLIGHT_SWITCH_2 = "ru" + ".zenvotia" + ".flashlight2.action" + ".flashlight_switch2";
        ACTION_REFRESH_CLOCK = "ru" + ".zenvotia" + ".flashlight2.action" + ".refresh_clock";


        blink_in_call = "blink_in_call";
        turning_by_shaking = "turning_by_shaking";
        turning_by_shaking_sensibility = "turning_by_shaking_sensibility";

        blinking_frequency_when_call = "blinking_frequency_when_call";

        // DigitalClock reads the 24 key only when the system uses 24-hour time, and the 12 key
        // only when it does not; both default to false there.
        clock_format_in_app_is_used_24 = "clock_format_in_app_is_used_24";
        clock_format_in_app_is_used_12 = "clock_format_in_app_is_used_12";
    }
}
