/*
 * A text view that shows the current time and updates it every second. On attach it registers for
 * the refresh-clock broadcast and starts a Handler tick, which formats the Calendar with the
 * current pattern and reposts itself at the start of the next wall-clock second. On detach it sets
 * a flag that ends the tick and unregisters the receiver. The pattern comes from the system hour
 * setting combined with a stored flag, and is read again when the refresh broadcast arrives.
 */
package ru.zenvotia.flashlight2.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Calendar;

import ru.zenvotia.flashlight2.Logger;
import ru.zenvotia.flashlight2.dialogs.AppConfig;
import ru.zenvotia.flashlight2.helpers.PreferenceKeys;

public final class DigitalClock extends AppCompatTextView {
	private Calendar calendar;
	private BroadcastReceiver refreshReceiver;
	/**
	 * Replaced in the constructor by setCustomFormat, and again on each refresh broadcast, which
	 * also overwrites any value given to setFormat.
	 */
	private String format = "kk:mm";
	private Handler handler;
	private Runnable tickRunnable;
	private boolean detached;

	public DigitalClock(Context context) {
		super(context);
		init(context);
	}

	public DigitalClock(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		if (calendar == null)
			calendar = Calendar.getInstance();
		setCustomFormat(context);
		refreshReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				Logger.debug("SCV_ onReceive TDF_ intent?.action="
						+ (intent != null ? intent.getAction() : null));
				if (TextUtils.equals(intent != null ? intent.getAction() : null,
						PreferenceKeys.getRefreshClockAction())) {
					// Uses the context passed to init, not the receiver's own argument.
					refreshFormat(context);
					invalidate();
				}
			}
		};
	}

	private void refreshFormat(Context context) {
		setCustomFormat(context);
	}

	/**
	 * Example: with the system on 24-hour time and the 24 flag true, the pattern becomes "hh:mm
	 * aa", a 12-hour time with an AM/PM marker; with the flag unset it stays "kk:mm".
	 */
	private void setCustomFormat(Context ctx) {
		boolean is24HourSystem = DateFormat.is24HourFormat(ctx);

		SharedPreferences prefs = AppConfig.getPreferences(ctx);

		// The stored flag switches the clock away from the system's hour format
		if (is24HourSystem) {
			if (!prefs.getBoolean(
                    PreferenceKeys.getClockFormat24Key(),
					false)) {
				format = "kk:mm";
			} else {
				format = "hh:mm aa";
			}
		} else {
			if (prefs.getBoolean(
                    PreferenceKeys.getClockFormat12Key(),
					false)) {
				format = "kk:mm";
			} else {
				format = "hh:mm aa";
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		try {
			detached = false;
			super.onAttachedToWindow();
			// Registered on each attach. The matching unregister is in onDetachedFromWindow.
			getContext().registerReceiver(refreshReceiver, new IntentFilter(
					PreferenceKeys.getRefreshClockAction()));
			handler = new Handler();

			tickRunnable = new Runnable() {
				public final void run() {
					// This ends the chain. onDetachedFromWindow sets the flag but does not remove
					// the posted runnable, so the next run returns without posting again.
					if (detached) {
						return;
					}

					calendar.setTimeInMillis(System.currentTimeMillis());

					setText(DateFormat.format(format, calendar));
					invalidate();

					// postAtTime expects the uptime clock, so the delay worked out from the wall
					// clock is added to uptime. At wall time ...12345 ms the delay is 1000 - 345 =
					// 655.
					long now = SystemClock.uptimeMillis();

					long endInterval = 1000;

					// schedule the next tick at the start of the next second
					long delay = endInterval
							- (System.currentTimeMillis() % endInterval);
					now += delay;

					if (tickRunnable != null) {
						handler.postAtTime(tickRunnable, now);
					}
				}
			};

			tickRunnable.run();
		} catch (Exception e) {
			Logger.error(e.getLocalizedMessage());
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		detached = true;
		getContext().unregisterReceiver(refreshReceiver);
	}

	public final void setFormat(String format) {
		this.format = format;
	}
}
