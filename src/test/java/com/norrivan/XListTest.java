/*
 * Tests XList on its own, without Main: a background colour taken from its loaded contents
 * settings, a selector set later that shows when pressed, and icons that clear forgets.
 */
package com.norrivan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The contents list's own rules: its background, pressed selector and icons. */
@RunWith(RobolectricTestRunner.class)
public class XListTest {

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void backgroundColourShowsWithoutAnImage() {
		XList list = new XList(RuntimeEnvironment.getApplication());
		Map<String, Object> contents = Collections.<String, Object>singletonMap(
			"background-color", 0xFF263238);
		// loadXML takes a map of sections, and the contents section's background-color is given as
		// an ARGB int.
		list.loadXML(Collections.singletonMap("contents", contents));

		Bitmap shown = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		Drawable background = list.getBackground();
		background.setBounds(0, 0, 10, 10);
		background.draw(new Canvas(shown));
		// The centre pixel shows the colour, so with no background image the colour is drawn on
		// its own.
		assertEquals(0xFF263238, shown.getPixel(5, 5));
	}

	@Test
	public void laterSelectorIsShownWhenPressed() {
		XList list = new XList(RuntimeEnvironment.getApplication());
		Drawable red = new ColorDrawable(0xFFFF0000);
		list.setSelectorDrawable(red);
		Drawable selector = list.getSelector();
		// In the pressed state, getCurrent must return the exact drawable given to
		// setSelectorDrawable.
		selector.setState(new int[] {android.R.attr.state_pressed});
		assertSame(red, selector.getCurrent());
	}

	@Test
	public void clearedListForgetsTheOldIcons() {
		XList list = new XList(RuntimeEnvironment.getApplication());
		Drawable old = new ColorDrawable(0xFFFF0000);
		list.add("Old", old);
		list.clear();
		list.add("New");
		// An entry added without an icon still gets a right-hand compound drawable, and after
		// clear it must not be the removed entry's icon.
		Drawable icon = ((TextView) list.getAdapter().getView(0, null, list))
			.getCompoundDrawables()[2];
		assertNotNull(icon);
		assertNotSame(old, icon);
	}
}
