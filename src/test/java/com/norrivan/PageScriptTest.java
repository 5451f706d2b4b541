/*
 * Exercises the JavaScript bridges that Main puts on the page's WebView, and the header buttons
 * that talk to the page by sending javascript: URLs. Bridge methods are reached by reflection
 * through the shadow's registered interfaces, the way the page's script would call them, and the
 * sound bridge's player field is read the same way. The tests cover reading aloud one utterance
 * after another, the search bar's escaping, the sound player's load, play, pause, seek and stop,
 * and the release of player and speech when Main is destroyed.
 */
package com.norrivan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;

import zzz.zzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzz.zzz.R;

/** What the page's script and its bridges do on the Java side, driven through Main. */
@RunWith(RobolectricTestRunner.class)
public class PageScriptTest {

	/** Calls a bridge method as the page's JavaScript would. */
	private static Object call(WebView web, String bridge, String name, Object... args)
			throws Exception {
		// The bridge object is looked up by the name it was registered under on the WebView.
		Object target = shadowOf(web).getJavascriptInterface(bridge);
		// Methods are matched by name only and the first public one found is used, so the
		// arguments given must fit its parameters or invoke throws.
		for (Method m : target.getClass().getMethods()) {
			if (m.getName().equals(name)) {
				m.setAccessible(true);
				return m.invoke(target, args);
			}
		}
		// A missing method fails the test here instead of returning null.
		throw new NoSuchMethodException(name);
	}

	/** The one player that the AOSound bridge reuses. */
	private static MediaPlayer player(WebView web) throws Exception {
		Object bridge = shadowOf(web).getJavascriptInterface("AOSound");
		// The player is read through the bridge's declared field named mp, so renaming that field
		// breaks this helper.
		Field field = bridge.getClass().getDeclaredField("mp");
		field.setAccessible(true);
		return (MediaPlayer) field.get(bridge);
	}

	private static int iconOf(ImageButton button) {
		// The icon is identified by the drawable resource it was created from, so it can be
		// compared with R ids.
		return shadowOf(button.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void readsAloudOneUtteranceAfterAnother() throws Exception {
		InfoView view = App.open();
		WebView web = App.web(view);
		App.list(view).performItemClick(null, 1, 0);
		ImageButton speech = App.headerButton(view, 4);
		// The speech button sends syn() to the page and switches its icon to the mute one while
		// reading.
		speech.performClick();
		assertEquals("javascript:syn()", App.lastUrl(view));
		assertEquals(R.drawable.mute_speech, iconOf(speech));

		call(web, "Ext", "setutt", "The keeper came to the island.");
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		assertEquals("The keeper came to the island.", shadowOf(tts).getLastSpokenText());
		App.urls(view).clear();
		// onDone is called by hand, as the engine would report a finished utterance, and the page
		// is then asked for the next one with nextutt().
		shadowOf(tts).getUtteranceProgressListener().onDone("The keeper came to the island.");
		assertEquals("javascript:nextutt()", App.lastUrl(view));

		// After endsyn, a finished utterance sends nothing to the page, which the empty log shows.
		call(web, "Ext", "endsyn");
		App.urls(view).clear();
		shadowOf(tts).getUtteranceProgressListener().onDone("The end.");
		assertTrue(App.urls(view).isEmpty());

		// Leaving the page while reading stops it; one press then reads the new page.
		speech.performClick();
		// Moving to the next entry while reading puts the speech icon back, so the following press
		// starts reading again with syn() rather than stopping.
		view.next();
		assertEquals(R.drawable.speech, iconOf(speech));
		speech.performClick();
		assertEquals("javascript:syn()", App.lastUrl(view));
	}

	@Test
	public void searchBarSendsEscapedTextToThePage() throws Exception {
		InfoView view = App.open();
		App.list(view).performItemClick(null, 1, 0);
		LinearLayout bar = (LinearLayout) App.page(view).getChildAt(1);
		// Header button 5 shows the search bar and resets the page's search; a second press hides
		// the bar and resets it again.
		App.headerButton(view, 5).performClick();
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals("javascript:resetSearch()", App.lastUrl(view));

		EditText field = (EditText) bar.getChildAt(0);
		// The field holds keeper's \ lamp; the quote and the backslash each get a backslash so the
		// text fits inside the single-quoted JavaScript argument.
		field.setText("keeper's \\ lamp");
		// Child 2 of the bar searches forward and child 1 searches backward.
		bar.getChildAt(2).performClick();
		assertEquals("javascript:searchNext('keeper\\'s \\\\ lamp')", App.lastUrl(view));
		bar.getChildAt(1).performClick();
		assertEquals("javascript:searchPrev('keeper\\'s \\\\ lamp')", App.lastUrl(view));

		field.setText("tower");
		// IME_ACTION_DONE sends nothing, so the last URL is still the earlier searchPrev; only the
		// Enter key-down then searches forward with the new text.
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("javascript:searchPrev('keeper\\'s \\\\ lamp')", App.lastUrl(view));
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("javascript:searchNext('tower')", App.lastUrl(view));

		App.headerButton(view, 5).performClick();
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals("javascript:resetSearch()", App.lastUrl(view));
	}

	@Test
	public void soundBridgeLoadsAgainAndDrivesThePlayer() throws Exception {
		AtomicInteger loads = new AtomicInteger();
		// Each load gets a duration 1000 ms longer than the one before, so a changed duration
		// shows that the second load replaced the first.
		ShadowMediaPlayer.setMediaInfoProvider(
			source -> new ShadowMediaPlayer.MediaInfo(1000 * loads.incrementAndGet(), 0));
		WebView web = App.web(App.open());
		// Like the device's, the player now refuses calls in the wrong state, and its seeks finish.
		ShadowMediaPlayer player = shadowOf(player(web));
		// ASSERT makes any call in a wrong player state fail the test, and a seek delay of 0 lets
		// seeks complete once the looper idles, unlike the -1 that App sets at creation.
		player.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		player.setSeekDelay(0);

		call(web, "AOSound", "load", "bell.wav");
		assertEquals(1000, call(web, "AOSound", "dur"));
		call(web, "AOSound", "load", "bell.wav");
		assertEquals(2000, call(web, "AOSound", "dur"));

		call(web, "AOSound", "play");
		assertEquals(true, call(web, "AOSound", "playing"));
		call(web, "AOSound", "pause");
		assertEquals(false, call(web, "AOSound", "playing"));
		call(web, "AOSound", "seek", 700);
		// The looper is idled before reading the position so that the seek has completed.
		App.idle();
		assertEquals(700, call(web, "AOSound", "pos"));
		call(web, "AOSound", "play");
		call(web, "AOSound", "stop");
		App.idle();
		assertEquals(false, call(web, "AOSound", "playing"));
		assertEquals(0, call(web, "AOSound", "pos"));
	}

	@Test
	public void closingTheScreenLetsGoOfPlayerAndSpeech() throws Exception {
		ActivityController<Main> controller = App.start();
		MediaPlayer player = player(App.web(App.view(controller.get())));
		// Running pause, stop and destroy in order leaves the player in END, the state release
		// gives, and shuts the speech engine down.
		controller.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
	}
}
