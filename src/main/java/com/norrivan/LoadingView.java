/*
 * Fills the whole of InfoView's first child while Main loads the book. When Main.SHOW_SPLASH is
 * set it shows the logo centred on a light background; otherwise it shows an empty black screen.
 */
package com.norrivan;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import zzz.zzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzz.zzz.R;

public class LoadingView extends RelativeLayout {

	public LoadingView(Context context) {
		super(context);
		setLayoutParams(new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.FILL_PARENT,
			RelativeLayout.LayoutParams.FILL_PARENT));
		// SHOW_SPLASH is read here at construction, so it has to be set before Main builds
		// InfoView.
		setBackgroundDrawable(new ColorDrawable(Main.SHOW_SPLASH ? 0xFFF6F6F6 : 0xFF000000));

		if(Main.SHOW_SPLASH) {
			ImageView iv = new ImageView(context);
			iv.setBackgroundResource(R.drawable.logo);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT
			);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			addView(iv,lp);
		}
	}

}
