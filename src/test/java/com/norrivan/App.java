package com.norrivan;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * Starts Main under Robolectric as the device would: the speech engine reports that it is ready,
 * and the main looper runs once the worker thread has posted onLoad.
 */
final class App {
	private App() {
	}

	/** Main once onCreate ran, its worker thread still loading the book. */
	static ActivityController<Main> create() {
		// AOSound.stop seeks a player with no data source; a seek delay of -1 posts no completion.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setSeekDelay(-1));
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).create();
		shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener()
			.onInit(TextToSpeech.SUCCESS);
		return controller;
	}

	/**
	 * Brings a created Main to the front, then runs the main looper until the worker thread's
	 * message has reached onLoad.
	 */
	static ActivityController<Main> resume(ActivityController<Main> created)
			throws InterruptedException {
		InfoView view = view(created.start().postCreate(null).resume().visible().get());
		for (int i = 0; i < 500 && view.getDisplayedChild() == InfoView.LOADING_VIEW; i++) {
			Thread.sleep(20);
			idle();
		}
		return created;
	}

	static ActivityController<Main> start() throws InterruptedException {
		return resume(create());
	}

	static InfoView open() throws InterruptedException {
		return view(start().get());
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static InfoView view(Main main) {
		return (InfoView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
	}

	static XList list(InfoView view) {
		return (XList) view.getChildAt(InfoView.LIST_VIEW);
	}

	static LinearLayout page(InfoView view) {
		return (LinearLayout) view.getChildAt(InfoView.CONTENT_VIEW);
	}

	static LinearLayout header(InfoView view) {
		return (LinearLayout) page(view).getChildAt(0);
	}

	static WebView web(InfoView view) {
		return (WebView) page(view).getChildAt(2);
	}

	static String lastUrl(InfoView view) {
		return shadowOf(web(view)).getLastLoadedUrl();
	}

	static List<String> urls(InfoView view) {
		return ((UrlLog) Shadow.extract(web(view))).urls;
	}

	static ImageButton headerButton(InfoView view, int index) {
		return (ImageButton) header(view).getChildAt(index);
	}
}
