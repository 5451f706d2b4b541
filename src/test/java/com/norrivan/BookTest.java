/*
 * Drives Main through App's helpers and checks what the book's assets put on each screen: the
 * cover's text and colours, the contents entries and the pages they open, stepping through entries
 * from the header and the menu, the scripts sent after a page finishes, and the chapter and scroll
 * saved on pause. Each test builds its own Main with App.open or App.start, which wait for the
 * book to load before the first step. App.lastUrl gives only the newest URL sent to the WebView,
 * while App.urls gives every URL through the UrlLog shadow.
 */
package com.norrivan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

/** The screens that the book's assets feed, driven through Main. */
@RunWith(RobolectricTestRunner.class)
public class BookTest {
	/**
	 * Every chapter URL checked below is this asset folder followed by the page's file name.
	 */
	private static final String PAGES = "file:///android_asset/html_data/";

	@Test
	public void coverTakesStyleAndOpensContents() throws Exception {
		InfoView view = App.open();
		View cover = view.getChildAt(InfoView.COVER_VIEW);
		// The cover's three text views are found by the ids 1 to 3: the line above the title, the
		// title itself and the tap hint.
		TextView title = cover.findViewById(2);
		assertEquals("A NorriVan Book", ((TextView) cover.findViewById(1)).getText().toString());
		assertEquals("The Lighthouse\nKeeper", title.getText().toString());
		assertEquals("Tap to open", ((TextView) cover.findViewById(3)).getText().toString());
		// The title's text colour and the cover's background colour are compared as full ARGB
		// values, opaque alpha included.
		assertEquals(0xFF0D47A1, title.getCurrentTextColor());
		assertEquals(0xFFF5E6C8, ((ColorDrawable) cover.getBackground()).getColor());

		// A tap on the cover view as a whole opens the contents list, not a tap on one of its
		// texts.
		cover.performClick();
		assertEquals(InfoView.LIST_VIEW, view.getDisplayedChild());
	}

	@Test
	public void contentsOpenChaptersAndAbout() throws Exception {
		InfoView view = App.open();
		XList list = App.list(view);
		List<Object> names = new ArrayList<Object>();
		// Collects every entry in the list's order, with Cover at 0 and About last, so the
		// positions clicked below index into this list.
		for (int i = 0; i < list.getCount(); i++)
			names.add(list.getItemAtPosition(i));
		assertEquals(Arrays.asList("Cover", "Arrival", "The Harbour", "Departure", "About NorriVan"),
			names);

		// Position 2 is The Harbour, and its page is the file harbour.html rather than a file
		// named after the entry.
		list.performItemClick(null, 2, 0);
		assertEquals(InfoView.CONTENT_VIEW, view.getDisplayedChild());
		assertEquals(PAGES + "harbour.html", App.lastUrl(view));
		// Departure names no file: its page is found by its name.
		list.performItemClick(null, 3, 0);
		assertEquals(PAGES + "Departure.html", App.lastUrl(view));

		// Position 4, About, shows the about screen instead of a web page, and a tap on that
		// screen returns to the list.
		list.performItemClick(null, 4, 0);
		assertEquals(InfoView.ABOUT_VIEW, view.getDisplayedChild());
		view.getChildAt(InfoView.ABOUT_VIEW).performClick();
		assertEquals(InfoView.LIST_VIEW, view.getDisplayedChild());
	}

	@Test
	public void headerGoesBackAndStepsThroughEntries() throws Exception {
		InfoView view = App.open();
		// Opens Arrival, chapter 1; header button 2 then steps forward to chapter 2 and loads the
		// harbour page.
		App.list(view).performItemClick(null, 1, 0);
		App.headerButton(view, 2).performClick();
		assertEquals(2, view.getChapter());
		assertEquals(PAGES + "harbour.html", App.lastUrl(view));
		assertEquals(InfoView.CONTENT_VIEW, view.getDisplayedChild());

		// Button 1 steps back, so two presses from chapter 2 reach chapter 0, which shows the
		// cover rather than a page.
		App.headerButton(view, 1).performClick();
		App.headerButton(view, 1).performClick();
		assertEquals(0, view.getChapter());
		assertEquals(InfoView.COVER_VIEW, view.getDisplayedChild());
		// From the cover, prev wraps round to the last entry, 4, and next from there wraps back to
		// 0, so the five entries form a ring.
		view.prev();
		assertEquals(4, view.getChapter());
		assertEquals(InfoView.ABOUT_VIEW, view.getDisplayedChild());
		view.next();
		assertEquals(0, view.getChapter());
		assertEquals(InfoView.COVER_VIEW, view.getDisplayedChild());

		App.list(view).performItemClick(null, 1, 0);
		// Button 0 goes back to the contents and blanks the page by loading empty data into the
		// WebView.
		App.headerButton(view, 0).performClick();
		assertEquals(InfoView.LIST_VIEW, view.getDisplayedChild());
		assertEquals("", shadowOf(App.web(view)).getLastLoadData().data);
	}

	@Test
	public void finishedPageGetsScriptsAndWebLinksLeaveTheApp() throws Exception {
		// App.start returns the controller, and Main is taken from it so the activity it starts
		// can be read back below.
		Main main = App.start().get();
		InfoView view = App.view(main);
		WebView web = App.web(view);
		WebViewClient client = shadowOf(web).getWebViewClient();
		App.list(view).performItemClick(null, 2, 0);
		// The log is cleared first so that only the URLs sent by onPageFinished remain, in order:
		// the script, the stylesheet, then the notice paragraph.
		App.urls(view).clear();
		client.onPageFinished(web, PAGES + "harbour.html");
		List<String> urls = App.urls(view);
		assertTrue(urls.get(0).contains("script.src='../js/main.js'"));
		assertTrue(urls.get(1).contains("fileref.href='../css/master.css'"));
		assertTrue(urls.get(2).contains("p.id = 'copyleft_notice'"));

		// An outside web address returns true, so the WebView does not load it, and a VIEW intent
		// carrying that address is started instead.
		assertTrue(client.shouldOverrideUrlLoading(web, "http://lighthouses.example/keepers"));
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://lighthouses.example/keepers", intent.getDataString());
		// An asset page returns false, leaving the WebView to load it, and starts no activity, so
		// no second intent is queued.
		assertFalse(client.shouldOverrideUrlLoading(web, PAGES + "arrival.html"));
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void optionsMenuEntriesDoWhatTheirTitlesSay() throws Exception {
		Main main = App.start().get();
		InfoView view = App.view(main);
		// A RoboMenu collects the items Main adds, so they can be read back by position and chosen
		// by handing them to onOptionsItemSelected.
		Menu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < menu.size(); i++)
			titles.add(menu.getItem(i).getTitle().toString());
		assertEquals(Arrays.asList("Brightness", "Toggle Menubar", "Contents", "Previous", "Next"),
			titles);

		// Item 0 shows a dialog whose view is a SeekBar; progress 40 gives window brightness 0.4,
		// so brightness is progress divided by 100.
		main.onOptionsItemSelected(menu.getItem(0));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		SeekBar bar = (SeekBar) shadowOf(dialog).getView();
		bar.setProgress(40);
		assertEquals(0.4f, main.getWindow().getAttributes().screenBrightness, 0.001f);
		// Progress 0 gives 0.01 rather than 0, so the lowest setting still leaves the screen lit.
		bar.setProgress(0);
		assertEquals(0.01f, main.getWindow().getAttributes().screenBrightness, 0.001f);

		// Item 1 switches the header between GONE and VISIBLE on each call.
		main.onOptionsItemSelected(menu.getItem(1));
		assertEquals(View.GONE, App.header(view).getVisibility());
		main.onOptionsItemSelected(menu.getItem(1));
		assertEquals(View.VISIBLE, App.header(view).getVisibility());

		// From the cover, chapter 0, Next (item 4) opens chapter 1, Previous (item 3) goes back to
		// the cover, and Contents (item 2) shows the list.
		main.onOptionsItemSelected(menu.getItem(4));
		assertEquals(1, view.getChapter());
		assertEquals(PAGES + "arrival.html", App.lastUrl(view));
		main.onOptionsItemSelected(menu.getItem(3));
		assertEquals(InfoView.COVER_VIEW, view.getDisplayedChild());
		main.onOptionsItemSelected(menu.getItem(2));
		assertEquals(InfoView.LIST_VIEW, view.getDisplayedChild());
	}

	@Test
	public void pauseSavesChapterAndScrollThatANewMainReopens() throws Exception {
		// The controller is kept because pausing it is what writes the saved chapter and scroll.
		ActivityController<Main> controller = App.start();
		InfoView view = App.view(controller.get());
		App.list(view).performItemClick(null, 2, 0);
		// The WebView's Y offset set here is the value that pause stores as yscroll.
		App.web(view).scrollTo(0, 120);
		controller.pause();
		SharedPreferences saved = controller.get()
			.getSharedPreferences(Main.SAVED_STATE_PREFS, Context.MODE_PRIVATE);
		// The state is stored under the keys chpt and yscroll; a default of -1 makes a missing key
		// fail the check.
		assertEquals(2, saved.getInt("chpt", -1));
		assertEquals(120, saved.getInt("yscroll", -1));

		// App.open builds a second Main, which reads the same preferences and reopens the harbour
		// page instead of showing the cover.
		InfoView reopened = App.open();
		assertEquals(InfoView.CONTENT_VIEW, reopened.getDisplayedChild());
		assertEquals(PAGES + "harbour.html", App.lastUrl(reopened));
		// The scroll comes back as a script URL sent to the page; it is looked for anywhere in the
		// log, not only as the last URL.
		assertTrue(App.urls(reopened).contains("javascript:window.scrollTo(0,120);"));
		// The list follows the reopened chapter, so the next pause saves it again.
		assertEquals(2, reopened.getChapter());
	}
}
