/*
 * Builds a full-screen about panel on a light grey background. A logo sits in the centre and a
 * small grey text line is pinned to the bottom centre. The HTML credit text, with a tappable link,
 * is set only if Main.SHOW_ABOUT is true when the constructor runs. Click listeners are forwarded
 * so that one listener reacts to taps on the panel, the logo or the text.
 */
package com.norrivan;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zzz.zzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzz.zzz.R;

public class AboutView extends RelativeLayout {

	private final TextView tv;
	private final ImageView iv;

	public AboutView(Context context) {
		super(context);
		this.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		this.setBackgroundDrawable(new ColorDrawable(0xfff6f6f6));

		iv = new ImageView(context);

		tv = new TextView(context);

		iv.setBackgroundResource(R.drawable.logo);
		LayoutParams logoParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		logoParams.addRule(CENTER_IN_PARENT);
		LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		textParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		// The link movement method makes the anchor in the HTML text respond to taps, and it also
		// makes the text view take touch events itself.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		tv.setTextSize(12);
		tv.setTextColor(0xff666666);
		// The flag is read only once, here. AnUtil.parseStyleXML sets it from style.xml, so the
		// style must be loaded before this view is built, or the text stays empty.
		if (Main.SHOW_ABOUT) {
			tv.setText(Html
					.fromHtml("<br>This app is powered by <b>Foliant Reader</b>.<br>Help, Troubleshooting and Information can be found at <a href='http://reader-help.example'>reader-help.example</a>"));
		}
		this.addView(iv, logoParams);
		this.addView(tv, textParams);
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		super.setOnClickListener(l);
		// Each child gets the same listener as well, so a tap that a child handles itself still
		// reaches the caller's listener.
		tv.setOnClickListener(l);
		iv.setOnClickListener(l);
	}

}
