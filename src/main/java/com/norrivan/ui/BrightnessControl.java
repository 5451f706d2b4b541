/*
 * A 0–100 seek bar that sets the brightness of the given activity's window. The constructor first
 * tries to switch the system brightness mode from automatic to manual. It then sets the bar from
 * the window's value, or the system brightness when the window has none, and writes each change
 * back to the window. mkPopup shows one in a dialog that can only be closed with its Done button.
 */
package com.norrivan.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;
import android.widget.SeekBar;

public class BrightnessControl extends SeekBar {
	public BrightnessControl(final Activity context) {
		super(context);

		// Writing system settings can throw without permission; the error is printed and the bar
		// still controls the window.
		try {
			if (Settings.System.getInt(context.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
				Settings.System.putInt(context.getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS_MODE,
						Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}

		final WindowManager.LayoutParams lp = context.getWindow()
				.getAttributes();
		setMax(100);
		// A negative value means the window follows the system brightness, 0 to 255.
		float brightness = lp.screenBrightness >= 0 ? lp.screenBrightness
				: Settings.System.getInt(context.getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS, 255) / 255f;
		// From the system setting, for example 128 gives 128/255 ≈ 0.50, then progress 50.
		setProgress((int) (brightness * 100));

		setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Kept at 0.01 or higher so the window never gets 0: progress 0 gives 0.01, and
				// progress 45 gives 0.45.
				lp.screenBrightness = Math.max(progress / 100f, 0.01f);
				Log.i("puts", "Set bri: " + lp.screenBrightness);
				context.getWindow().setAttributes(lp);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	public static final Dialog mkPopup(final Activity context) {
		return new AlertDialog.Builder(context)
				.setTitle("Brightness+")
				.setView(new BrightnessControl(context))
				.setMessage("Brightness")
				.setCancelable(false)
				.setNeutralButton("Done", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).show();
	}
}
