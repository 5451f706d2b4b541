package com.norrivan;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts Main under Robolectric, its host here, and prints each screen it shows: the loading
 * screen, the cover, the contents list after a tap on the cover, then the list entry named by
 * -Dtap (1, the first chapter, when not given). Run it with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	private static final String[] SCREENS = {"loading", "cover", "contents", "page", "about"};

	@Test
	public void run() throws Exception {
		ActivityController<Main> controller = App.create();
		InfoView view = App.view(controller.get());
		show(view);
		App.resume(controller);
		show(view);
		for (int id = 1; id <= 3; id++)
			System.out.println("  " + ((TextView) view.getChildAt(InfoView.COVER_VIEW).findViewById(id))
				.getText().toString().replace('\n', ' '));

		view.getChildAt(InfoView.COVER_VIEW).performClick();
		show(view);
		XList list = App.list(view);
		for (int i = 0; i < list.getCount(); i++)
			System.out.println("  " + i + ": " + list.getItemAtPosition(i));

		int tap = Integer.getInteger("tap", 1);
		list.performItemClick(null, tap, 0);
		show(view);
		if (view.getDisplayedChild() == InfoView.CONTENT_VIEW)
			System.out.println("  " + App.lastUrl(view));
	}

	private static void show(InfoView view) {
		System.out.println("screen: " + SCREENS[view.getDisplayedChild()]);
	}
}
