/*
 * Factories for text and image buttons that share one look: white text on text buttons, fixed
 * padding on image buttons, and a rounded gradient background that turns blue while pressed.
 * createBackgroundDrawable has only a pressed rule, so buttons using it show no background when
 * idle. createButtonDrawable adds a gray rule for the idle state.
 */
package com.norrivan.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.Button;
import android.widget.ImageButton;

import com.norrivan.MultiStateDrawable;

public final class Buttons {
	
	private static int TEXT_COLOR = 0xFFFFFFFF;
	private static int CORNER_RADIUS = 12;
	private static int PADDING = 8;
	
	/**
	 * Both gradients are static, so every background these methods create shares them.
	 */
	private static final GradientDrawable
		down = new GradientDrawable(
			GradientDrawable.Orientation.TOP_BOTTOM,
			Gradients.LT_BLUE),
		up = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM,
				Gradients.GRAY);
	
	static {
		down.setCornerRadius(CORNER_RADIUS);
		up.setCornerRadius(CORNER_RADIUS);
	}
	
	public static MultiStateDrawable createBackgroundDrawable() {
		MultiStateDrawable stateDrawable = new MultiStateDrawable();
		stateDrawable.setPressedState(down);
		return stateDrawable;
	}
	
	public static MultiStateDrawable createButtonDrawable() {
		MultiStateDrawable stateDrawable = createBackgroundDrawable();
		// The normal rule needs neither pressed nor focused, so a button that is focused but not
		// pressed matches no rule and shows no background.
		stateDrawable.setNormalState(up);
		return stateDrawable;
	}
	
	public static ImageButton createImageButton(Context context, Drawable icon) {
		return createImageButton(context, icon, createBackgroundDrawable());
	}
	
	public static ImageButton createImageButton(Context context, Drawable icon, Drawable background) {
		ImageButton imageButton = new ImageButton(context);
		imageButton.setImageDrawable(icon);
		imageButton.setBackgroundDrawable(background);
		// Padding is set after the background because setting a background can replace a view's
		// padding with the drawable's own.
		imageButton.setPadding(PADDING, PADDING, PADDING, PADDING);
		return imageButton;
	}
	
	public static ImageButton createImageButton(Context context, int resource) {
		return createImageButton(context, resource, createBackgroundDrawable());
	}
	
	public static ImageButton createImageButton(Context context, int resource, Drawable background) {
		ImageButton imageButton = new ImageButton(context);
		imageButton.setImageResource(resource);
		imageButton.setBackgroundDrawable(background);
		imageButton.setPadding(PADDING, PADDING, PADDING, PADDING);
		return imageButton;
	}
	
	public static Button createButton(Context context, String text) {
		return createButton(context, text, createBackgroundDrawable());
	}
	
	public static Button createButton(Context context, String text, Drawable background) {
		Button button = new Button(context);
		button.setText(text);
		button.setTextColor(TEXT_COLOR);
		button.setBackgroundDrawable(background);
		return button;
	}
}
