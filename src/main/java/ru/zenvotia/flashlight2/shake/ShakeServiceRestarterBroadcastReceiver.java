/*
 * Logs a warning on each broadcast. When AppConfig reports turning by shaking enabled, it asks
 * BatteryMonitor's shared instance to start the shake service; otherwise nothing is started.
 */
package ru.zenvotia.flashlight2.shake;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.jetbrains.annotations.NotNull;

import ru.zenvotia.flashlight2.Logger;
import ru.zenvotia.flashlight2.battery.BatteryMonitor;
import ru.zenvotia.flashlight2.dialogs.AppConfig;

/**
 * Starts the shake service again when turning by shaking is enabled.
 */
public final class ShakeServiceRestarterBroadcastReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(@NotNull Context context, @NotNull Intent intent){
        Logger.warn("SSK_ Service Stops! Oops!!!!");
        AppConfig config = AppConfig.getInstance(context);

        if (config.isShakeEnabled()){
            BatteryMonitor.instance.startShakeService(context);
        }


    }
}
