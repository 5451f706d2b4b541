/*
 * Runs a book-style reader as a ViewAnimator with five children: a loading screen, a cover, a
 * chapter list, a page view and an about screen. The page view is a header toolbar, a hidden
 * search bar and a WebView. Items are kept in the same order as the names in the XList, so a
 * selected index maps straight to an Item. itemSelected sends the ":cover" and ":about" URLs to
 * their own screens and loads any other URL into the WebView. Java drives the page by loading
 * javascript: URLs, and the page calls back through the Ext and AOSound bridges. Every page start
 * or selection first calls quitPage to silence audio and speech.
 */
package com.norrivan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.norrivan.ui.Animations;
import com.norrivan.ui.BusyDialog;
import com.norrivan.ui.Buttons;
import com.norrivan.ui.Gradients;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import zzz.zzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzz.zzz.R;

public class InfoView extends ViewAnimator implements XList.ListSelectionListener {

	/**
	 * These indexes must equal the order of the addView calls in the constructor, because
	 * setDisplayedChild picks children by position.
	 */
	public static final int LOADING_VIEW = 0;
	public static final int COVER_VIEW = 1;
	public static final int LIST_VIEW = 2;
	public static final int CONTENT_VIEW = 3;
	public static final int ABOUT_VIEW = 4;

	/**
	 * Both paths are relative to the loaded page, so a content page must sit one folder below the
	 * folder that holds js and css.
	 */
	private static final String JS_URL = "../js/main.js";
	private static final String CSS_URL = "../css/master.css";

	/**
	 * Run after each page finishes loading, this appends a script tag for JS_URL to the head of
	 * whatever document is showing.
	 */
	private static final String MASTER_SCRIPT =
		"javascript:(function() { " +
		"var script=document.createElement('script');" +
		"script.type='text/javascript';" +
		"script.src='"+JS_URL+"';" +
		"document.getElementsByTagName('head').item(0).appendChild(script);" +
		"})()";

	/**
	 * This works the same way as MASTER_SCRIPT but appends a stylesheet link.
	 */
	private static final String STYLE_SCRIPT =
		"javascript:(function() { " +
		"var fileref=document.createElement('link');" +
		"fileref.rel='stylesheet';" +
		"fileref.type='text/css';" +
		"fileref.href='"+CSS_URL+"';" +
		"document.getElementsByTagName('head')[0].appendChild(fileref);" +
		"})()";

	private static final String ASSET_BASE_URL = "file:///android_asset/";
	/**
	 * AOSound.load puts this prefix before every file name, so the page names audio files relative
	 * to this folder inside the assets.
	 */
	private static final String ASSET_SUBFOLDER = "html_data/";

	/**
	 * If no element with this id exists, the script builds the notice paragraph; if one exists, it
	 * detaches it. Either way it then appends p to body, so a second run moves the notice to the
	 * end of the body instead of removing it.
	 */
	private static final String COPY_SCRIPT =
		"javascript:(function() { " +
		"var p=document.getElementById('copyleft_notice');"+
		"if(!p){"+
		"p = document.createElement('p');" +
		"p.id = 'copyleft_notice';" +
		"p.innerHTML = \"<center><a rel='license' href='http://creativecommons.org/licenses/by-nc-nd/3.0/'>" +
		"<img alt='Creative Commons License' style='border-width:0' src='"+ASSET_BASE_URL+"img/cc' /></a><br />" +
		"<span style='font-size:12px;font-weight:bold;'>" +
		"This content is <a rel='license' href='http://creativecommons.org/licenses/by-nc-nd/3.0/'>Creative Commons</a> licensed</span></center>\";" +
		"}else{" +
		"p.parentNode.removeChild(p);" +
		"}" +
		"document.getElementsByTagName('body')[0].appendChild(p);" +
		"})()";

	//----------------------------------------------------------------------
	//  TITLE SETTINGS
	//----------------------------------------------------------------------
	//size of the font
	private int titleSize = 18;
	//color of the font
	private int titleColor = Color.WHITE;

	//----------------------------------------------------------------------
	//  SEARCH BAR SETTINGS
	//----------------------------------------------------------------------
	//color of search-bar background
	private int searchBarColor = 0xff707070;

	/**
	 * These are the action codes for localSearch. Any other value hides the keyboard and sends no
	 * search.
	 */
	public static final int SEARCH_NEXT = 1;
	public static final int SEARCH_PREV = 2;

	/**
	 * The URL holds either a marker (":cover" or ":about"), which itemSelected compares exactly,
	 * or a URL handed to WebView.loadUrl.
	 */
	public interface Item {
		public String getName();
		public String getTitle();
		public String getURL();
		public void setName(String s);
		public void setTitle(String s);
		public void setURL(String s);
	}

	//----------------------------------------------------------------------
	//  LOCALS
	//----------------------------------------------------------------------
	private List<Item> items = new ArrayList<Item>();
	/**
	 * xlist holds the item names in the same order as items, so its selected index is also an
	 * index into items.
	 */
	private XList xlist;
	private WebView webView;
	private LinearLayout header;
	private LinearLayout pageView;
	private LinearLayout searchBar;
	private BusyDialog busyDialog;
	private ImageButton backButton;
	private ImageButton prevButton;
	private ImageButton nextButton;
	private ImageButton speechButton;
	private ImageButton searchButton;
	private EditText searchField;
	private CoverView coverView;
	private AboutView aboutView;
	private Drawable headerDrawable =
		new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, Gradients.GRAY);
	private SpeechSynth synth;
	/**
	 * isSpeaking is shared by the speech button, stopSpeaking, the speech-complete listener
	 * and Ext.endsyn.
	 * Reading continues only while it is true.
	 */
	private boolean isSpeaking = false;
	/**
	 * This reference is kept beyond the bridge registration so that quitPage can stop playback.
	 */
	private AOSound jsiAOSound;

	@SuppressLint("NewApi")
	public InfoView(Context context) {
		super(context);

		// Each finished utterance asks the page for the next one through nextutt() while
		// isSpeaking is true. The chain stops once the button or Ext.endsyn clears the flag.
		SpeechSynth.SpeechListener speechListener = new SpeechSynth.SpeechListener() {

			@Override
			public void onSpeechComplete(String utt) {
				if(isSpeaking) {
					webView.loadUrl("javascript:nextutt()");
				}
			}
		};

		synth = new SpeechSynth(context, speechListener);

		xlist = new XList(context);
		webView = new WebView(context);
		header = new LinearLayout(context);
		pageView = new LinearLayout(context);
		searchBar = new LinearLayout(context);
		busyDialog = new BusyDialog(context);

		header.setOrientation(LinearLayout.HORIZONTAL);
		searchBar.setOrientation(LinearLayout.HORIZONTAL);
		pageView.setOrientation(LinearLayout.VERTICAL);

		header.setPadding(0, 0, 0, 0);

		backButton = Buttons.createImageButton(context, R.drawable.book_contents);
		backButton.setOnClickListener(backButtonListener);
		header.addView(backButton);

		prevButton = Buttons.createImageButton(context, R.drawable.arrow_left);
		prevButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				prev();
			}
		});

		nextButton = Buttons.createImageButton(context, R.drawable.arrow_right);
		nextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				next();
			}
		});

		header.addView(prevButton);
		header.addView(nextButton);

		speechButton = Buttons.createImageButton(context, R.drawable.speech);
		speechButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The flag flips before the branch, so stopSpeaking runs with isSpeaking already
				// false and no further nextutt call follows.
				isSpeaking = !isSpeaking;
				if(isSpeaking) {
					speechButton.setImageResource(R.drawable.mute_speech);
					webView.loadUrl("javascript:syn()");
				} else {
					stopSpeaking();
				}
			}
		});

		searchButton = Buttons.createImageButton(context, R.drawable.search);
		searchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The page's search state is reset on every press, whether the bar is opening or
				// closing.
				searchBar.setVisibility(searchBar.isShown() ? View.GONE : View.VISIBLE);
				webView.loadUrl("javascript:resetSearch()");
			}
		});

		// This is an invisible zero-height spacer. Its weight of 17 takes all the free width,
		// which pushes the speech and search buttons to the right edge of the header.
		LinearLayout.LayoutParams spp = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT,17);
		spp.height = 0;
		View sp = new View(context);
		sp.setVisibility(View.INVISIBLE);
		header.addView(sp, spp);

		header.addView(speechButton);
		header.addView(searchButton);

		// If setBackgroundDrawable throws, the header falls back to setBackground.
		try {
			header.setBackgroundDrawable(headerDrawable);
		} catch(Throwable e) {
			header.setBackground(headerDrawable);
		}

		//SEARCH BAR LAYOUT SETTINGS
		searchBar.setVisibility(View.GONE);
		searchBar.setBackgroundColor(searchBarColor);
		//end SEARCH BAR LAYOUT SETTINGS

		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT, 3);
		// The weight of 3 given in the constructor is replaced with 0.5. The field is the only
		// weighted child, so it still takes all the width the two buttons leave.
		llp.weight = 0.5f;

		searchField = new EditText(context);
		searchField.setSingleLine(true);
		searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only a key event carrying Enter starts a forward search; an editor action
				// without an event does nothing. Returning false leaves the default editor
				// handling in place.
				if(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
					localSearch(SEARCH_NEXT);
				return false;
			}
		});

		searchBar.addView(
			searchField,
			llp
		);

		ImageButton lbtn = Buttons.createImageButton(context, R.drawable.find_prev, Buttons.createButtonDrawable());
		lbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				localSearch(SEARCH_PREV);
			}
		});
		lbtn.setMinimumWidth(40);

		LinearLayout.LayoutParams lp =
			new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.FILL_PARENT
			);
		searchBar.addView(lbtn, lp);


		ImageButton rbtn = Buttons.createImageButton(context, R.drawable.find_next, Buttons.createButtonDrawable());
		rbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				localSearch(SEARCH_NEXT);
			}
		});
		rbtn.setMinimumWidth(40);

		searchBar.addView(rbtn, lp);

		// A weight of 17 lets the WebView take the height left below the header and the search
		// bar.
		LinearLayout.LayoutParams lp2 =
			new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT,
				17
			);

		pageView.addView(header);
		pageView.addView(searchBar);
		pageView.addView(webView, lp2);

		coverView = new CoverView(context);
		// Leaving the cover slides forward to the list, while leaving the about screen slides
		// backward.
		coverView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				rAnim(InfoView.this);
				setDisplayedChild(LIST_VIEW);
			}
		});

		aboutView = new AboutView(context);
		aboutView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				lAnim(InfoView.this);
				setDisplayedChild(LIST_VIEW);
			}
		});

		// The order of these additions fixes the values of LOADING_VIEW through ABOUT_VIEW.
		addView(new LoadingView(context));
		addView(coverView);
		addView(xlist);
		addView(pageView);
		addView(aboutView);
		setDisplayedChild(LOADING_VIEW);

		// The cover is added first, so it is always at index 0. Items added later start at 1, and
		// a saved chapter of 0 reopens the cover.
		DefaultItem coverItem = new DefaultItem();
		coverItem.setName(getResources().getString(R.string.cover));
		coverItem.setURL(":cover");
		addItem(coverItem);

		xlist.setListSelectionListener(this);


		WebSettings ws = webView.getSettings();

		// All the settings share one try block. If one setter throws on an older platform, the
		// ones after it are skipped and the error is only printed.
		try {
			ws.setJavaScriptEnabled(true);
			ws.setBuiltInZoomControls(true);
			ws.setAllowFileAccess(true);
			ws.setAllowContentAccess(true);
			ws.setAllowFileAccessFromFileURLs(true);
			ws.setAllowUniversalAccessFromFileURLs(true);
		} catch(Throwable e) {
			e.printStackTrace();
		}

		webView.setWebViewClient(new WebViewClient() {
			// Any new load dismisses the busy dialog that prev and next show, and it stops the
			// sound and speech of the page being left.
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				busyDialog.dismiss();
				quitPage();
			}

			public void onPageFinished(WebView view, String url) {
				webView.loadUrl(MASTER_SCRIPT);
				webView.loadUrl(STYLE_SCRIPT);
				webView.loadUrl(COPY_SCRIPT);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView v, String url) {
				boolean result = false;
				if (url != null && (url.startsWith("http:") || url.startsWith("https:"))) {
					v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					result = true;
				}
				return result;
			}
		});

		// The page can reach setutt, endsyn and print through the name Ext.
		WebScript wscript = new WebScript();
		webView.addJavascriptInterface(wscript, "Ext");

		jsiAOSound = new AOSound(webView.getContext());
		webView.addJavascriptInterface(jsiAOSound, "AOSound");
	}

	private final class WebScript {
		@JavascriptInterface
		public void setutt(String txt) {
			// Each utterance the page sends is spoken. When it finishes, onSpeechComplete asks the
			// page for the next one.
			synth.speak(txt);
		}

		@JavascriptInterface
		public void endsyn() {
			Log.i("puts", "endSpeech");
			isSpeaking = false;
		}

		@JavascriptInterface
		public void print(String txt) {
			Log.i("puts",txt);
		}
	}

	/**
	 * One MediaPlayer is reused for every load. Each method catches every Throwable and prints it,
	 * so on failure the page gets the defaults 0 or false instead of an error.
	 */
	private static class AOSound {
		private MediaPlayer mp = new MediaPlayer();
		private Context cx;

		public AOSound(Context ctx) {
			cx = ctx;
		}

		@JavascriptInterface
		public void play() {
			try {
				mp.start();
				Log.i("puts","AOSound:play()");
			} catch(Throwable t) { t.printStackTrace(); }
		}

		@JavascriptInterface
		public void pause() {
			try {
				mp.pause();
				Log.i("puts","AOSound:pause()");
			} catch(Throwable t) { t.printStackTrace(); }
		}

		/**
		 * The player is paused and rewound rather than stopped, so it stays prepared and a later
		 * play starts from the beginning without reloading.
		 */
		@JavascriptInterface
		public void stop() {
			try {
				mp.pause();
				mp.seekTo(0);
				Log.i("puts","AOSound:stop()");
			} catch(Throwable t) { t.printStackTrace(); }
		}

		@JavascriptInterface
		public int dur() {
			int r = 0;
			try {
				Log.i("puts","AOSound:dur() "+mp.getDuration());
				r = mp.getDuration();
			} catch(Throwable t) { t.printStackTrace(); }
			return r;
		}

		@JavascriptInterface
		public int pos() {
			int r = 0;
			try {
				Log.i("puts","AOSound:pos() "+mp.getCurrentPosition());
				r = mp.getCurrentPosition();
			} catch(Throwable t) { t.printStackTrace(); }
			return r;
		}

		@JavascriptInterface
		public boolean playing() {
			boolean r = false;
			try {
				Log.i("puts","AOSound:playing() "+mp.isPlaying());
				r = mp.isPlaying();
			} catch(Throwable t) { t.printStackTrace(); }
			return r;
		}

		@JavascriptInterface
		public void seek(int ms) {
			try {
				mp.seekTo(ms);
				Log.i("puts","AOSound:seek("+ms+")");
			} catch(Throwable t) { t.printStackTrace(); }
		}

		@JavascriptInterface
		public void load(String fn) {
			try {
				mp.reset();

				// For example, load("a.mp3") opens "html_data/a.mp3" from the assets. The player
				// is prepared synchronously before the method returns.
				fn = ASSET_SUBFOLDER+fn;
				AssetFileDescriptor fd = cx.getAssets().openFd(fn);
				try {
					mp.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				} finally {
					fd.close();
				}
				mp.prepare();
			} catch(Throwable e) { e.printStackTrace(); }
			// This runs even when loading failed, and it logs the prefixed path.
			Log.i("puts","AOSound:load("+fn+")");
		}
	 }

	/**
	 * This is called at every page start, on every selection and from Main.onPause.
	 */
	public final void quitPage() {
		jsiAOSound.stop();
		stopSpeaking();
	}

	/**
	 * This is called from Main.onDestroy. The player and the speech engine are let go for good.
	 */
	public final void release() {
		jsiAOSound.mp.release();
		synth.shutdown();
	}

	/**
	 * This resets the icon, ends the reading and stops the synth.
	 */
	public final void stopSpeaking() {
		isSpeaking = false;
		speechButton.setImageResource(R.drawable.speech);
		synth.stop();
	}

	private final View.OnClickListener backButtonListener = new View.OnClickListener() {
		public void onClick(View view) {
			busyDialog.dismiss();
			lAnim(InfoView.this);
			setDisplayedChild(LIST_VIEW);
			// Loading empty data blanks the WebView so the previous chapter is not left showing
			// behind the list.
			webView.loadData("","","");
		}
	};

	private void localSearch(int action) {
		AnUtil.hideKeyboard(searchField);
		String text =
			searchField.getText().toString();
		// escape for use inside a single-quoted JavaScript string
		text = text.replace("\\", "\\\\").replace("'", "\\'");
		switch(action) {
		case SEARCH_NEXT:
			webView.loadUrl("javascript:searchNext('"+text+"')");
			break;
		case SEARCH_PREV:
			webView.loadUrl("javascript:searchPrev('"+text+"')");
			break;
		}
	}

	public void populate(List<Item> data) {
		// The items are appended after whatever is already present. Both lists grow in the same
		// order, which keeps index mapping intact.
		items.addAll(data);
		for(Item d : data)
			xlist.add(d.getName());
	}

	public void addItem(Item it) {
		items.add(it);
		xlist.add(it.getName());
	}

	public void clearItems() {
		items.clear();
		xlist.clear();
	}

	public int getPageScrollY() {
		return webView.getScrollY();
	}

	/**
	 * The scroll is applied by script to the page loaded at that moment, not to a page that is
	 * still loading.
	 */
	public void setPageScrollY(int y) {
		webView.loadUrl(
			"javascript:window.scrollTo(0,"+y+");"
		);
	}

	public void prev() {
		// The dialog stays up until onPageStarted, or itemSelected for the cover or about screen,
		// dismisses it.
		busyDialog.show();
		xlist.prev();
	}

	public void next() {
		busyDialog.show();
		xlist.next();
	}

	public void toggleMenubar() {
		header.setVisibility(AnUtil.isVisible(header) ?
			LinearLayout.GONE : LinearLayout.VISIBLE);
	}

	public int getChapter() {
		return xlist.getSelectedIndex();
	}

	public void setChapter(int index) {
		// isClick is true, so a content chapter is brought to the front. anim is false, so
		// whatever animations are already set, such as Main's fade at startup, are kept.
		// The list takes the index too, so getChapter, prev and next start from this chapter.
		xlist.setListSelectionListener(null);
		xlist.setSelectedIndex(index);
		xlist.setListSelectionListener(this);
		itemSelected(index, true, false);
	}

	@Override
	public void itemSelected(int index, boolean isClick) {
		itemSelected(index, isClick, true);
	}

	/**
	 * The index must lie within items. When isClick is false, a content URL loads without changing
	 * the displayed child.
	 */
	public void itemSelected(int index, boolean isClick, boolean anim) {
		quitPage();

		Item item = items.get(index);

		if(item.getURL().equals(":cover")) {
			if(anim)
				lAnim(this);

			busyDialog.dismiss();
			setDisplayedChild(COVER_VIEW);
		} else {
			if(anim)
				rAnim(this);

			if(item.getURL().equals(":about")) {
				busyDialog.dismiss();
				setDisplayedChild(ABOUT_VIEW);
			} else {
				if(isClick)
					setDisplayedChild(CONTENT_VIEW);

				Log.i("puts","TIME          :: "+System.currentTimeMillis());
				String contentURL = item.getURL();
				webView.loadUrl(contentURL);
				Log.i("puts","FINISHED      :: "+System.currentTimeMillis());
				Log.i("puts","ITEM INDEX    :: "+index);
			}
		}
	}

	/**
	 * The same style map is handed to both the list and the cover.
	 */
	public void loadXML(Map<String, Map<String, Object>> xml) {
		xlist.loadXML(xml);
		coverView.loadXML(xml);
	}

	public static class DefaultItem implements Item {
		/**
		 * Empty defaults mean getURL never returns null unless the setter is given null.
		 */
		private String name = "";
		private String title = "";
		private String url = "";

		public String getName() { return name; }
		public String getTitle() { return title; }
		public String getURL() { return url; }

		public void setURL(String url) {
			this.url = url;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setTitle(String title) {
			this.title = title;
		}
	}


	/**
	 * The animations set here stay on the animator and apply to every later setDisplayedChild,
	 * replacing Main's fade once either method has run.
	 */
	private static void lAnim(ViewAnimator v) {
		v.setInAnimation(Animations.prevInAnimation);
		v.setOutAnimation(Animations.prevOutAnimation);
	}

	private static void rAnim(ViewAnimator v) {
		v.setInAnimation(Animations.nextInAnimation);
		v.setOutAnimation(Animations.nextOutAnimation);
	}

	/**
	 * Only the button is removed from the header; the synth and the Ext bridge remain.
	 */
	public void disableTTS() {
		header.removeView(speechButton);
		Log.i("puts","-->---> TTS DISABLED");
	}

	public void addAds(String id) {
	
	}
}
