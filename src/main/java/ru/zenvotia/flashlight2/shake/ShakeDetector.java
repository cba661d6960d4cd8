/*
 * Turns sensor readings into a single shake callback. onSensorChanged takes the magnitude of the
 * three axis values and counts readings at or above the threshold picked by the sensitivity index;
 * four such readings within 777 ms of the first one fire the listener. A shaken flag then blocks
 * more callbacks until a 3-second CountDownTimer clears it. setListener supplies the listener, the
 * index and the active switch, and while active is false no reading is counted.
 */
package ru.zenvotia.flashlight2.shake;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.CountDownTimer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import ru.zenvotia.flashlight2.Logger;

public final class ShakeDetector implements SensorEventListener{
    public interface  ShakeListener
    {
        public void onShake();
    }

    private ShakeListener listener;

    private ShakeDetector instance;

    /**
     * Creates the held detector on the first call. ensureInstance is synchronized and repeats the
     * null test, so a caller that waited for the lock keeps the object the first caller made.
     */
    @Nullable
    public final ShakeDetector getInstance(){
        if (instance == null){
            ensureInstance();
        }
        return instance;
    }


    private synchronized void ensureInstance(){
        if (instance == null){
            instance = new ShakeDetector();
        }
    }

    private int shakeCount;
    /**
     * With the defaults, hits at 0, 200, 400 and 600 ms reach 4 inside the 777 ms window and fire.
     * A hit at 800 ms instead restarts the count at 1 from that moment.
     */
    private int requiredShakes = 4;
    private final int shakeWindowMs = 777;
    private long firstShakeTime = System.currentTimeMillis();


    public final void setListener(@NotNull ShakeListener listener, int sensitivity, boolean active)
    {
        this.listener = listener;
        this.sensitivityIndex = sensitivity;
        this.active = active;
    }



    @Override
    public void onSensorChanged(@NotNull SensorEvent sensorEvent){
        try {
            float x = sensorEvent.values[0];
            float y = sensorEvent.values[1];
            float z = sensorEvent.values[2];

            float acceleration = (float) Math.sqrt(x * x + y * y + z * z);

            // An index outside the array's range throws here; the catch below logs the error and
            // the reading is dropped.
            if (acceleration >= thresholds[sensitivityIndex] && active) {
                if (shakeCount == 0) {
                    shakeCount++;
                    firstShakeTime = System.currentTimeMillis();

                    Logger.debug("GGF_3 SwA First mov..");
                } else {
                    // When the window has expired, resetShakes sets the count to 0 and the start
                    // time to now, and the increment makes this reading the first of a new window.
                    if (System.currentTimeMillis() - firstShakeTime >= shakeWindowMs) {
                        resetShakes();
                        shakeCount++;
                    } else {
                        shakeCount++;
                        if (shakeCount >= requiredShakes && !shaken) {
                            Logger.debug("GGF_2 BBN_ !!!!!SHAKED!!!!");
                            ShakeListener listener = this.listener;
                            if (listener != null) {
                                listener.onShake();
                            }
                            shaken = true;
                            startShakeTimer();

                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(e.getLocalizedMessage());
        }
    }

    private final void startShakeTimer(){
        CountDownTimer timer;

        timer = new CountDownTimer(3000, 1000){
            @Override
            public void onTick(long millisUntilFinished){
            }

            @Override
            public void onFinish(){
                Logger.debug("GGF_4 isShaked false");
                shaken = false;
            }
        };
        timer.start();
    }

    private final void resetShakes(){
        Logger.debug("SwA Reset all data");
        shakeCount = 0;
        firstShakeTime = System.currentTimeMillis();
    }


    @Override
    public void onAccuracyChanged(@Nullable Sensor sensor, int accuracy){
    }



    private boolean active;

    /**
     * Higher indexes pick lower thresholds and so react to weaker motion; the default 4 selects
     * 30.
     */
    private int sensitivityIndex = 4;

    private boolean shaken;

    /**
     * There are 13 sensitivities
     */
    private final float thresholds[] = {100.f, 75.f, 50.f, 40.f, 30.f, 20.f, 15.f, 10.f, 7.f, 5.f, 3.f, 1.f, 0.5f};

    public ShakeDetector(){
    }
}
