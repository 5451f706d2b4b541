/*
 * A title-less dialog with no dimming that shows a looping GIF spinner on a white padded image.
 * Touches outside it pass through to the window behind. show starts the animation by posting it to
 * the image view, and dismiss stops it, doing nothing when the dialog isn't showing.
 */
package com.norrivan.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import zzz.zzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzz.zzz.R;

public class BusyDialog extends Dialog {
	private ImageView imgAnim;
	
	private int padding = 20;
	private AnimationDrawable anim;
	
	public BusyDialog(Context context) {
		super(context);
		Window wnd = getWindow();
		wnd.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		wnd.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// requestFeature has to come before setContentView, or the window throws.
		wnd.requestFeature(Window.FEATURE_NO_TITLE);
		wnd.setBackgroundDrawable(null);
		imgAnim = new ImageView(context);
		imgAnim.setBackgroundColor(0xFFFFFFFF);
		imgAnim.setPadding(padding, padding, padding, padding);
		imgAnim.setScaleType(ImageView.ScaleType.CENTER);
		anim = new GifAnimationDrawable(context.getResources(), R.drawable.gears, 1);
		Log.i("puts", "NUM FRAMES " + anim.getNumberOfFrames());
		anim.setOneShot(false);
		imgAnim.setImageDrawable(anim);
		setContentView(imgAnim);
		
		setTitle(null);
	}	

	
	@Override
	public void show() {
		super.show();
		// AnimationDrawable is a Runnable; posting it runs it once the shown view's queue reaches
		// it.
		imgAnim.post(anim);
		
		Log.i("puts", "SHOW " + System.currentTimeMillis());
	}

	@Override
	public void dismiss() {
		if(isShowing()) {
			super.dismiss();
			anim.stop();
			Log.i("puts", "HIDE " + System.currentTimeMillis());
		}
	}
}
