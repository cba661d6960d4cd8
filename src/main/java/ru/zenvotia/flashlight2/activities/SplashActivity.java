/*
 * Opens MainActivity when proceed is called, then finishes so the splash screen is left behind.
 */
package ru.zenvotia.flashlight2.activities;

import android.content.Intent;

public final class SplashActivity extends SplashBaseActivity {
    @Override
    public void proceed() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
