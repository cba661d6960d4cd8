/*
 * Kotlin shortcuts: config wraps any Context in AppConfig, and canCheckIsDestroyed tells whether
 * Activity.isDestroyed exists.
 */
package ru.zenvotia.flashlight2.dialogs

import android.app.Activity
import android.content.Context
import android.os.Build

val Context.config: AppConfig get() = AppConfig.getInstance(this)

// Activity.isDestroyed exists from API 17.
fun Activity.canCheckIsDestroyed() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
