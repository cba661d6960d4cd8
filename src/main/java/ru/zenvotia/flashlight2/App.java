/*
 * Declares the application class, adding nothing to Android's Application.
 */
package ru.zenvotia.flashlight2;

import android.app.Application;

public final class App extends Application {
}
