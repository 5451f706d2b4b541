/*
 * Static helpers for the reader's views. They load configuration from assets: style.xml becomes
 * per-section attribute maps, and contents.xml becomes chapter items. They also convert attribute
 * strings to typed values and offer small view and drawable helpers. The style path runs
 * loadStyle, then parseStyleXML, then loadAttr for each section, and it also writes
 * Main.SHOW_ABOUT, DISABLE_TTS and AD_ID as side effects. Loaders catch and print their
 * exceptions, so callers get empty or partial results rather than errors. SCALE is shared mutable
 * state: setScale writes it and CoverView reads it when sizing text.
 */
package com.norrivan;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.norrivan.InfoView.DefaultItem;
import com.norrivan.InfoView.Item;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class AnUtil {
	/**
	 * Global text scale factor. It is 1 until setScale runs and is never below 1 after that.
	 */
	public static float SCALE = 1;

	/**
	 * Asset URL prefix for chapter pages; a chapter's file name is appended to it.
	 */
	private static final String FILE_PATH = "file:///android_asset/html_data/";

	/**
	 * Element and attribute names that parseItemsXML reads from contents.xml. Attribute names
	 * match without regard to case.
	 */
	private static final String ITEM = "chapter";
	private static final String ITEM_NAME = "name";
	private static final String ITEM_TITLE = "title";
	private static final String ITEM_FILE = "file";

	private static final String STYLES = "styles";

	public static void setScale(float deviceWidth, float deviceHeight) {
		Log.i("puts", "deviceHeight:" + (int) deviceHeight + " deviceWidth:"
				+ (int) deviceWidth);
		// Scales up only for screens smaller than the 320x480 reference. For 240x320: min(1.333,
		// 1.5) gives 1.333. For 480x800: min(0.667, 0.6) gives 0.6, which is raised to 1.
		SCALE = Math.max(
				Math.min(DEFAULT_WIDTH / deviceWidth, DEFAULT_HEIGHT
						/ deviceHeight), 1);
	}

	public static void hideKeyboard(View v) {
		InputMethodManager in = (InputMethodManager) v.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		in.hideSoftInputFromWindow(v.getApplicationWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Reference screen size, in the same units the caller passes to setScale.
	 */
	private static final int DEFAULT_WIDTH = 320;
	private static final int DEFAULT_HEIGHT = 480;

	/**
	 * 指定した名前のアセットをロードしてドローアブルを取得します.
	 * 
	 * @param strName
	 *            アセットの名前
	 * @param context
	 *            アプリケーションのコンテキスト
	 * @return ロードしたドローアブル.ロードに失敗した場合はnull
	 */
	public static BitmapDrawable getDrawable(String strName, Context context) {

		// Stays null if opening or decoding the asset throws, so callers must accept a null
		// result.
		BitmapDrawable drawable = null;
		try {
			AssetManager assetManager = context.getAssets();
			// strName is a path relative to the assets root, for example img/cover_bg as CoverView
			// uses it.
			InputStream istr = assetManager.open(strName);
			Bitmap bitmap = BitmapFactory.decodeStream(istr);
			istr.close();
			drawable = new BitmapDrawable(bitmap);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return drawable;
	}

	/**
	 * XML文字列の指定をScaleTypeのインスタンスに変換します.
	 * 
	 * @param s
	 *            　XMLの文字列
	 * @return 変換したScaleTypeに対応するインスタンス.<br/>
	 *         マッピングされたScaleTypeがない場合はScaleType.CENTERを返します.
	 */
	public static final ImageView.ScaleType getScaleTypeFromString(String s) {
		// Matching is case-sensitive. "pack" maps to the same scale type as "fit", and CoverView
		// also changes the layout for "pack". A null s throws NullPointerException to the caller.
		if (s.equals("fill")) {
			return ImageView.ScaleType.FIT_XY;
		} else if (s.equals("fit") || s.equals("pack")) {
			return ImageView.ScaleType.CENTER_INSIDE;
		} else if (s.equals("center")) {
			return ImageView.ScaleType.CENTER;
		} else {
			return ImageView.ScaleType.CENTER;
		}
	}

	/**
	 * スタイル設定のローダー.XML形式からスタイルを組み立てる
	 * 
	 * @param is
	 *            入力ストリーム
	 * @param context
	 *            アプリコンテキスト
	 * @return スタイルを含むマップ
	 */
	private static final Map<String, Map<String, Object>> parseStyleXML(
			InputStream is, Context context) {
		Log.i("puts", "----parseStyleXML----");

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		Map<String, Map<String, Object>> mp = new LinkedHashMap<String, Map<String, Object>>();
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document dom = builder.parse(is);
			Element root = dom.getDocumentElement();
			// Only the first element with each tag is used. A missing tag makes item(0) return
			// null, which loadAttr ignores, so the section's map is still put in mp but left
			// empty.
			Node item = root.getElementsByTagName("header").item(0);
			Map<String, Object> h = new HashMap<String, Object>();
			mp.put("header", h);
			AnUtil.loadAttr(h, item, context);
			item = root.getElementsByTagName("footer").item(0);
			h = new HashMap<String, Object>();
			mp.put("footer", h);
			AnUtil.loadAttr(h, item, context);
			item = root.getElementsByTagName("title").item(0);
			h = new HashMap<String, Object>();
			mp.put("title", h);
			AnUtil.loadAttr(h, item, context);
			item = root.getElementsByTagName("cover").item(0);
			h = new HashMap<String, Object>();
			mp.put("cover", h);
			AnUtil.loadAttr(h, item, context);
			item = root.getElementsByTagName("contents").item(0);
			h = new HashMap<String, Object>();
			mp.put("contents", h);
			AnUtil.loadAttr(h, item, context);
			// item now holds the contents element. Each flag has its own try, so a missing
			// attribute leaves that Main field unchanged. show-about ignores case, while
			// disable-tts counts only values starting with lowercase true.
			try {
				Main.SHOW_ABOUT = item.getAttributes()
						.getNamedItem("show-about").getNodeValue()
						.equalsIgnoreCase("true");
			} catch (Throwable e) {
				e.printStackTrace();
			}
			try {
				Main.DISABLE_TTS = item.getAttributes()
						.getNamedItem("disable-tts").getNodeValue()
						.startsWith("true");
			} catch (Throwable e) {
				e.printStackTrace();
			}
			// No separate guard here: a missing admob-id throws to the outer catch and AD_ID keeps
			// its old value. All five section maps are already filled by then.
			Main.AD_ID = item.getAttributes().getNamedItem("admob-id")
					.getNodeValue();

		} catch (Throwable e) {
			e.printStackTrace();
		}

		// If parsing fails early, the map is returned empty or holding only the sections filled so
		// far.
		return mp;
	}

	private static final void loadAttr(Map<String, Object> target, Node item,
			Context context) {
		if (item != null) {
			NamedNodeMap attr = item.getAttributes();
			if (attr != null) {
				for (int j = 0; j < attr.getLength(); j++) {
					Attr a = (Attr) attr.item(j);
					Object v = a.getValue();
					final String k = a.getName();
					Log.i("puts", "k:" + k + " v:" + v);
					// The attribute name's suffix picks the conversion. For example,
					// font-size="18" becomes Integer 18, and an unparsable size becomes 0.
					// font-color="ff336699" becomes int 0xff336699, and an unparsable colour
					// becomes opaque red.
					if (k.endsWith("-size")) {
						v = AnUtil.s2i(v.toString(), 0);
					} else if (k.endsWith("-color")) {
						v = AnUtil.xs2i(v.toString(), 0xffff0000);
					} else if (k.endsWith("-icon") || k.endsWith("-image")) {
						// An empty image attribute is stored as null, so a null check treats it as
						// absent, yet the key remains in the map.
						if ("".equals(v)) {
							v = null;
						}
					} else if (k.equals("font")) {
						Log.i("puts", "LOAD FONT: " + v);
						// An empty font selects sans-serif. Otherwise the typeface is loaded from
						// assets/font/<value>, and an exception there leaves loadAttr and ends the
						// caller's parsing.
						if (v.equals("")) {
							v = Typeface.SANS_SERIF;
						} else {
							v = Typeface.createFromAsset(context.getAssets(),
									"font/" + v.toString());
						}
					}
					target.put(k, v);
				}
			}
		}
	}

	/**
	 * スタイルスタイル設定のローダーをもたせたマップを返す.<br/>
	 * 設定ファイルがない場合は空のマップが返される
	 * 
	 * @param ctx
	 *            Androidアプリケーションのコンテキスト
	 * @return 組み立てたスタイルを含むマップ
	 */
	public static final Map<String, Map<String, Object>> loadStyle(Context ctx) {
		// Returns an empty map if style.xml cannot be opened.
		Map<String, Map<String, Object>> mp = new LinkedHashMap<String, Map<String, Object>>();
		try {
			mp = AnUtil.parseStyleXML(ctx.getAssets().open("style.xml"), ctx);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return mp;
	}

	/**
	 * アイテムのローダー.XML形式からアイテムを組み立てる
	 * 
	 * @param is
	 *            入力ストリーム
	 * @return アイテムを含むリスト
	 */
	public static List<Item> parseItemsXML(InputStream is) {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		List<Item> itemList = new ArrayList<Item>();
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document dom = builder.parse(is);
			Element root = dom.getDocumentElement();
			NodeList items = root.getElementsByTagName(ITEM);
			// Each chapter element becomes one DefaultItem, in document order. Attributes other
			// than name, title and file are ignored.
			for (int i = 0; i < items.getLength(); i++) {
				DefaultItem ivItem = new DefaultItem();
				Node item = items.item(i);
				NamedNodeMap attr = item.getAttributes();
				for (int j = 0; j < attr.getLength(); j++) {
					Attr a = (Attr) attr.item(j);
					final String n = a.getName();
					final String v = a.getValue();
					if (n.equalsIgnoreCase(ITEM_NAME)) {
						ivItem.setName(v);
					} else if (n.equalsIgnoreCase(ITEM_TITLE)) {
						ivItem.setTitle(v);
					} else if (n.equalsIgnoreCase(ITEM_FILE)) {
						ivItem.setURL(FILE_PATH + v);
					}
				}
				itemList.add(ivItem);
			}
		} catch (Throwable e) {
			// Items parsed before a failure are still returned.
			e.printStackTrace();
		}

		return itemList;
	}

	/**
	 * 固定パスからアイテム設定をロードする
	 * @param ctx アプリマネージャのあるコンテクスト
	 * @return ロードしたアイテム
	 */
	public static List<Item> loadItems(Context ctx) {
		List<Item> iteml = new ArrayList<Item>();
		try {
			iteml = parseItemsXML(ctx.getAssets().open("contents.xml"));
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// An item with an empty URL gets one built from its name. For example, name ch1 becomes
		// the html_data path ending in ch1.html.
		for (Item itm : iteml) {
			if (itm.getURL().equals("")) {
				itm.setURL(FILE_PATH + itm.getName() + ".html");
			}
		}

		return iteml;
	}

	/**
	 * Hexを文字列からintに変換.<br/>
	 * フォールバック付きで例外処理を内部で済ませる
	 * 
	 * @param s
	 *            数値を表す文字列
	 * @param alt
	 *            変換に失敗した際の値
	 * @return 変換したint
	 */
	public static final int xs2i(String s, int alt) {
		try {
			// Parsing as long lets 8-digit ARGB values above 0x7fffffff succeed. For example,
			// ff336699 gives 4281558681, and the cast keeps the low 32 bits, 0xff336699. A leading
			// # makes the parse fail, so alt is returned.
			alt = (int) Long.parseLong(s, 16);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return alt;
	}

	/**
	 * 文字列からintに変換.<br/>
	 * フォールバック付きで例外処理を内部で済ませる
	 * 
	 * @param s
	 *            数値を表す文字列
	 * @param alt
	 *            変換に失敗した際の値
	 * @return 変換したint
	 */
	public static final int s2i(String s, int alt) {
		try {
			// Decimal only. Surrounding whitespace or a fraction makes the parse fail, so alt is
			// returned.
			alt = Integer.parseInt(s);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return alt;
	}

	/**
	 * 指定したリソースIDの内容をgzip解凍して文字列にして返す
	 * 
	 * @param context
	 *            アプリのコンテキスト
	 * @param resId
	 *            解凍するgzipファイルのリソースID
	 * @return 解凍した文字列
	 */
	public static final String gzResourceToString(final Context context,
			final int resId) {
		// An empty string is returned if the resource cannot be opened, decompressed or decoded.
		String s = "";
		try (InputStream raw = context.getResources().openRawResource(resId);
				Reader in = new InputStreamReader(new GZIPInputStream(raw), "UTF-8")) {
			// The resource is gunzipped, decoded as UTF-8 and read in 64K-char chunks until end of
			// stream. try-with-resources closes both streams.
			final char[] buffer = new char[0x10000];
			StringBuilder out = new StringBuilder();
			int read = -1;
			while ((read = in.read(buffer)) != -1) {
				out.append(buffer, 0, read);
			}
			s = out.toString();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return s;
	}

	public static final Drawable combine(Drawable... drawables) {
		// Layers are drawn in argument order, so later drawables appear on top of earlier ones.
		return new LayerDrawable(drawables);
	}

	public static final boolean isVisible(View v) {
		// Checks only this view's own flag, not whether its ancestors are shown.
		return (v.getVisibility() != View.INVISIBLE && v.getVisibility() != View.GONE);
	}
}
