/*
 * Calls the subclass's proceed right after super.onCreate, with no layout set, so each subclass
 * decides where launch continues.
 */
package ru.zenvotia.flashlight2.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public abstract class SplashBaseActivity extends AppCompatActivity {
    public abstract void proceed();

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        proceed();
    }
}
