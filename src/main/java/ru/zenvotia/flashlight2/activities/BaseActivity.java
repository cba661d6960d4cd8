package ru.zenvotia.flashlight2.activities;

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
    private final int permissionRequestCode = 100;
    private Function1<? super Boolean, Unit> permissionCallback;

    /**
     * Drops any earlier pending callback first. If the permission is already granted, the callback
     * runs at once with true and no system request is made.
     */
    public final void requestPermission(int i, Function1<? super Boolean, Unit> function1) {
        Intrinsics.checkParameterIsNotNull(function1, "callback");
        this.permissionCallback = null;
        if (AppConfig.isPermissionGranted(this, i)) {
            function1.invoke(Boolean.TRUE);
            return;
        }
        this.permissionCallback = function1;
        // Only one permission is requested, so the result handler reads just the first grant
        // result.
        ActivityCompat.requestPermissions(this, new String[]{AppConfig.getPermissionName(this, i)}, this.permissionRequestCode);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The fullscreen flag is added before super.onCreate, so it is in place before a subclass
        // sets its layout.
        super.onCreate(bundle);
        String packageName = getPackageName();
        Intrinsics.checkExpressionValueIsNotNull(packageName, "packageName");
        // Repackaged copies occasionally get a warning
        if (!StringsKt.startsWith(packageName, "ru.zenvotia.", true)) {
            BatteryMonitor batteryMonitor = BatteryMonitor.instance;
            IntRange intRange = new IntRange(0, 50);
            // IntRange(0, 50) includes both ends. The dialog is built when the draw equals 10 or
            // the run count is a multiple of 100, including 0.
            if (batteryMonitor.randomInRange(intRange) == 10 || AppConfig.getInstance(this).getAppRunCount() % 100 == 0) {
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
    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        Intrinsics.checkParameterIsNotNull(strArr, "permissions");
        Intrinsics.checkParameterIsNotNull(iArr, "grantResults");
        super.onRequestPermissionsResult(i, strArr, iArr);
        // Other request codes are left to super. An empty result array, as after a cancelled
        // request, calls nothing.
        if (i == this.permissionRequestCode) {
            boolean z = false;
            if (!(iArr.length == 0)) {
                Function1<? super Boolean, Unit> function1 = this.permissionCallback;
                if (function1 != null) {
                    // 0 is PackageManager.PERMISSION_GRANTED; any other value reports false.
                    if (iArr[0] == 0) {
                        z = true;
                    }
                    function1.invoke(Boolean.valueOf(z));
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
        // A result arriving after stop finds no callback.
        this.permissionCallback = null;
    }
}
