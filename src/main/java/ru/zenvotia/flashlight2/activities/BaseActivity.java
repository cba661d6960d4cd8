/*
 * Base activity that gives each window full-screen mode and offers a permission request that
 * reports through a callback. It also shows a warning dialog on some launches when the package
 * name lacks the app's own prefix. requestPermission stores the callback only when a system prompt
 * is needed. onRequestPermissionsResult later invokes it with the first grant result. onStop drops
 * the stored callback, so a result that arrives after the activity stopped reaches no callback.
 */
package ru.zenvotia.flashlight2.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import kotlin.text.StringsKt;

import ru.zenvotia.flashlight2.battery.BatteryMonitor;
import ru.zenvotia.flashlight2.dialogs.MessageDialog;
import ru.zenvotia.flashlight2.dialogs.AppConfig;

public class BaseActivity extends AppCompatActivity {
    /**
     * Ties results in onRequestPermissionsResult to requestPermission, and results carrying any
     * other code are ignored here.
     */
    private final int permissionRequestCode = 100;
    /**
     * Callback waiting on the system prompt. It is null when no prompt is pending or after onStop.
     */
    private Function1<? super Boolean, Unit> permissionCallback;

    public final void requestPermission(int permissionId, Function1<? super Boolean, Unit> callback) {
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        // Clearing this first drops any older pending callback, even when the permission is
        // already granted and no prompt is shown.
        this.permissionCallback = null;
        if (AppConfig.isPermissionGranted(this, permissionId)) {
            callback.invoke(Boolean.TRUE);
            return;
        }
        this.permissionCallback = callback;
        ActivityCompat.requestPermissions(this, new String[]{AppConfig.getPermissionName(this, permissionId)}, this.permissionRequestCode);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        Window window = getWindow();
        // The flag is added before super.onCreate, so it is on the window before any content is
        // set.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(bundle);
        String packageName = getPackageName();
        Intrinsics.checkExpressionValueIsNotNull(packageName, "packageName");
        // Repackaged copies occasionally get a warning
        if (!StringsKt.startsWith(packageName, "ru.zenvotia.", true)) {
            BatteryMonitor batteryMonitor = BatteryMonitor.instance;
            IntRange intRange = new IntRange(0, 50);
            // Shows the dialog when the random pick from the inclusive range 0..50 equals 10, or
            // when the run count is a multiple of 100. For example, counts 0, 100 and 200 show it,
            // while 150 shows it only through the random pick.
            if (batteryMonitor.randomInRange(intRange) == 10 || AppConfig.getInstance(this).getAppRunCount() % 100 == 0) {
                // The dialog's action is DismissHandler, which does nothing when called.
                new MessageDialog(this,
                        "You are using a fake version of the app. For your own safety download the original one from www.original-app.example. Thanks",
                        0, android.R.string.ok, 0, DismissHandler.INSTANCE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Intrinsics.checkParameterIsNotNull(permissions, "permissions");
        Intrinsics.checkParameterIsNotNull(grantResults, "grantResults");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a non-empty result array with a stored callback leads to a call. An empty array, or
        // no callback after onStop, returns silently.
        if (requestCode == this.permissionRequestCode) {
            boolean granted = false;
            if (!(grantResults.length == 0)) {
                Function1<? super Boolean, Unit> callback = this.permissionCallback;
                if (callback != null) {
                    // Any result but PERMISSION_GRANTED reports false.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        granted = true;
                    }
                    callback.invoke(Boolean.valueOf(granted));
                    return;
                }
                return;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.permissionCallback = null;
    }
}
