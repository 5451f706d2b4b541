/*
 * Builds the InfoView and loads items and style on a worker thread. The result is handed back to
 * the UI thread through a Handler message, after which onLoad fills the view and restores the
 * saved chapter and scroll. The state is saved to shared preferences on pause, and option menu
 * entries are matched to InfoView actions by their titles.
 */
package com.norrivan;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;

import com.norrivan.ui.BrightnessControl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import zzz.zzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzz.zzz.R;

public class Main extends Activity implements Runnable {

	public static boolean DISABLE_TTS = false;
	public static boolean SHOW_ABOUT = true;
	public static boolean SHOW_SPLASH = true;
	public static String  AD_ID = "fudge";

	//turn on the free app version
	public static final boolean FREE = false;

	private static final int OPTION_BUTTON_COLOR = 0xFF666666;
	/**
	 * This value is fixed when the class initialises from the starting value of SHOW_SPLASH (500
	 * ms when true), so changing the flag later does not change it.
	 */
	private static final int SPLASH_SCREEN_DURATION = SHOW_SPLASH ? 500 : 0;
	private static final int FADE_DURATION = 1500;
	public static final String SAVED_STATE_PREFS = "persistent_state";

	private InfoView infoView = null;
	private List<InfoView.Item> data = new ArrayList<InfoView.Item>();
	private Map<String, Map<String, Object>> style = null;
	private Thread thread = new Thread(this);
	/**
	 * The Handler is created while the activity is built on the main thread, so handleMessage, and
	 * with it onLoad, runs on the UI thread where the views can be touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			onLoad();
		}
	};

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
			WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setBackgroundDrawable(null);
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		AnUtil.setScale(metrics.widthPixels, metrics.heightPixels);

		infoView = new InfoView(this);

		// These fades apply when the view leaves the loading screen. They stay in force until
		// lAnim or rAnim replaces them.
		AlphaAnimation outAnimation = new AlphaAnimation(1f, 0f);
		AlphaAnimation inAnimation = new AlphaAnimation(0f, 1f);
		inAnimation.setDuration(FADE_DURATION);
		outAnimation.setDuration(FADE_DURATION);

		infoView.setInAnimation(inAnimation);
		infoView.setOutAnimation(outAnimation);
		infoView.setDisplayedChild(InfoView.LOADING_VIEW);

		setContentView(infoView);

		thread.start();
	}

	/**
	 * The order matters. The About entry is appended after the loaded items, and loadState runs
	 * last so the saved index refers to the full list. For example, with three chapters the cover
	 * is 0, the chapters are 1 to 3 and About is 4.
	 */
	public void onLoad() {
		infoView.loadXML(style);
		infoView.populate(data);
		if(SHOW_ABOUT) {
			InfoView.DefaultItem aboutItem = new InfoView.DefaultItem();
			aboutItem.setName("About NorriVan");
			aboutItem.setURL(":about");
			infoView.addItem(aboutItem);
		}

		if(DISABLE_TTS)
			infoView.disableTTS();

		if(AD_ID.length() > 0)
			infoView.addAds(AD_ID);

		loadState();
	}

	public void run() {
		long start = System.currentTimeMillis();

		Log.i("puts", "@@@@@@ test 1");
		data = AnUtil.loadItems(this);

		Log.i("puts", "@@@@@@ test 2");
		style = AnUtil.loadStyle(this);

		Log.i("puts", "@@@@@@ test 3");
		// This loop spins until at least SPLASH_SCREEN_DURATION has passed since start. If loading
		// took 200 ms, it waits about 300 ms more; if loading took longer than the duration, it
		// adds no wait.
		while(System.currentTimeMillis() - start < SPLASH_SCREEN_DURATION)
			Thread.yield();

		// data and style are written by this thread and read only after this message reaches
		// onLoad.
		handler.sendEmptyMessage(0);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// The state is saved first, and then audio and speech are halted.
		saveState();
		infoView.quitPage();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		infoView.release();
	}

	private void saveState() {
		SharedPreferences settings = getSharedPreferences(SAVED_STATE_PREFS, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		int yscroll = infoView.getPageScrollY();
		int chpt = infoView.getChapter();

		editor.putInt("yscroll", yscroll);
		editor.putInt("chpt", chpt);
		editor.commit();
	}

	private void loadState() {
		SharedPreferences settings = getSharedPreferences(SAVED_STATE_PREFS, MODE_PRIVATE);
		int yscroll = settings.getInt("yscroll", 0);
		// A missing key gives 0, which opens the cover.
		int chpt = settings.getInt("chpt", 0);

		infoView.setPageScrollY(yscroll);
		infoView.setChapter(chpt);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		menu.add("Brightness");
		// FREE is a constant false here, so this entry is always added.
		if(!FREE)
			menu.add("Toggle Menubar");
		menu.add("Contents").setIcon(AnUtil.combine(new ColorDrawable(OPTION_BUTTON_COLOR),
			getResources().getDrawable(R.drawable.book_contents)));
		menu.add("Previous").setIcon(AnUtil.combine(new ColorDrawable(OPTION_BUTTON_COLOR),
			getResources().getDrawable(R.drawable.arrow_left)));
		menu.add("Next").setIcon(AnUtil.combine(new ColorDrawable(OPTION_BUTTON_COLOR),
			getResources().getDrawable(R.drawable.arrow_right)));

		return true;
	}

	@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			boolean handled = true;
			// The actions are chosen by title text, so renaming a menu title means changing both
			// this method and onCreateOptionsMenu.
			String s = item.getTitle().toString();

			if(s.equals("Brightness")) {
				BrightnessControl.mkPopup(this).show();
			} else if(s.equals("Toggle Menubar")) {
				infoView.toggleMenubar();
			} else if(s.equals("Contents")) {
				// This switches straight to the list, without blanking the page or changing the
				// animations, unlike the header's back button.
				infoView.setDisplayedChild(InfoView.LIST_VIEW);
			} else if(s.equals("Previous")) {
				infoView.prev();
			} else if(s.equals("Next")) {
				infoView.next();
			} else {
				handled = false;
			}

			return handled;
		}
}
