/*
 * Checks Main's start-up screens and the busy dialog that covers a page while it loads. The first
 * test calls App.create and App.resume separately so the loading screen can be seen before the
 * worker thread's result is handled; the second opens the book, steps to the next entry and
 * inspects the dialog's animation.
 */
package com.norrivan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norrivan.ui.BusyDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	@Test
	public void startShowsLoadingThenCover() throws Exception {
		// After create alone the book is still loading, so the loading screen is the one shown.
		ActivityController<Main> controller = App.create();
		InfoView view = App.view(controller.get());
		assertEquals(InfoView.LOADING_VIEW, view.getDisplayedChild());

		App.resume(controller);
		assertEquals(InfoView.COVER_VIEW, view.getDisplayedChild());
	}

	@Test
	public void nextShowsBusyDialogWithGearsFrames() throws Exception {
		InfoView view = App.open();
		view.next();

		// The newest dialog is cast to BusyDialog, so the test fails if next shows some other kind
		// of dialog.
		BusyDialog dialog = (BusyDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ViewGroup content = (ViewGroup) dialog.findViewById(android.R.id.content);
		AnimationDrawable anim = (AnimationDrawable) ((ImageView) content.getChildAt(0)).getDrawable();
		// The gears animation has one 120 ms frame per colour, 48 pixels wide, with its colour at
		// the centre pixel (24,24) and white near the corner at (1,1).
		int[] colours = {0xFFD32F2F, 0xFF388E3C, 0xFF1976D2};
		assertEquals(colours.length, anim.getNumberOfFrames());
		for (int i = 0; i < colours.length; i++) {
			assertEquals(120, anim.getDuration(i));
			Bitmap frame = ((BitmapDrawable) anim.getFrame(i)).getBitmap();
			assertEquals(48, frame.getWidth());
			assertEquals(colours[i], frame.getPixel(24, 24));
			assertEquals(0xFFFFFFFF, frame.getPixel(1, 1));
		}

		// The page's start takes the dialog away.
		shadowOf(App.web(view)).getWebViewClient().onPageStarted(App.web(view), App.lastUrl(view), null);
		assertFalse(dialog.isShowing());
	}
}
