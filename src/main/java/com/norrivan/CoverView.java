/*
 * Full-screen cover page made of stacked children. A background image is stretched to fill, a
 * foreground image is centred over it, and header, title and footer text are pinned to the top,
 * centre and bottom. loadXML takes the map from AnUtil.loadStyle and applies text styles for each
 * section, plus the cover section's colour, images and scale type. The image attributes act only
 * as switches, because the images always come from fixed asset paths. setFGscale("pack")
 * rearranges the children so the title sits under the header and the foreground fills the space
 * between title and footer.
 */
package com.norrivan;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Map;

public class CoverView extends RelativeLayout {

	/**
	 * Applied to all three text views as a multiplier with no added spacing.
	 */
	private static final float LINE_SPACING_MULTIPLIER = 1.39f;

	private ImageView bg = null;// 背景画像
	private ImageView fg = null;// 前景画像

	private TextView header = null;// ヘッダー
	private TextView title = null;// 中央のタイトル
	private TextView footer = null;// フッター

	/**
	 * Sibling ids used by the BELOW and ABOVE rules in setFGscale, so they must stay distinct
	 * within this layout.
	 */
	private static final int HEADER_ID = 1;
	private static final int TITLE_ID = 2;
	private static final int FOOTER_ID = 3;

	public CoverView(Context context) {
		super(context);
		this.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		// カバーイメージ
		bg = new ImageView(context);

		LayoutParams relParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		relParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		relParams.setMargins(0, 0, 0, 0);
		bg.setScaleType(ImageView.ScaleType.FIT_XY);
		// Children draw in the order they are added, so bg goes first and everything else draws
		// over it.
		this.addView(bg, relParams);

		// カバーアイコン
		fg = new ImageView(context);
		relParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		relParams.setMargins(0, 0, 0, 0);
		relParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.addView(fg, relParams);

		header = new TextView(context);
		relParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		relParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		relParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		relParams.setMargins(0, 10, 0, 10);
		header.setGravity(Gravity.CENTER);
		header.setLineSpacing(0, LINE_SPACING_MULTIPLIER);
		header.setId(HEADER_ID);
		this.addView(header, relParams);

		// タイトル
		title = new TextView(context);
		relParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		relParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		relParams.setMargins(0, 0, 0, 0);
		title.setGravity(Gravity.CENTER);
		title.setLineSpacing(0, LINE_SPACING_MULTIPLIER);
		title.setId(TITLE_ID);
		this.addView(title, relParams);

		// フッター
		footer = new TextView(context);
		relParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		relParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		relParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		relParams.setMargins(0, 0, 0, 0);
		footer.setGravity(Gravity.CENTER);
		footer.setLineSpacing(0, LINE_SPACING_MULTIPLIER);
		footer.setId(FOOTER_ID);
		this.addView(footer, relParams);

		// Cyan stays visible until a cover background-color or background image replaces it.
		setBGcolor(0xff00ffff);
		// 左右中央によせる
		header.setGravity(Gravity.CENTER_HORIZONTAL);
	}

	/**
	 * 背景を設定.
	 * @param drawable カバー背景
	 */
	public void setBG(Drawable drawable) {
		bg.setImageDrawable(drawable);
	}

	/**
	 * アイコンを設定.
	 * @param drawable カバーアイコン
	 */
	public void setFG(Drawable drawable) {
		fg.setImageDrawable(drawable);
	}

	public void setFGscale(String type) {
		fg.setScaleType(AnUtil.getScaleTypeFromString(type));

		// Only "pack" changes the layout. The views are removed and re-added to apply the new
		// rules, and a later call with another type does not restore the original layout.
		if (type.equals("pack")) {
			// FG100%を優先. タイトル,アイコンの順に縦に並べる

			removeView(title);
			LayoutParams relParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			relParams.addRule(RelativeLayout.BELOW, header.getId());
			relParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			relParams.setMargins(0, 0, 0, 10);
			this.addView(title, relParams);

			removeView(fg);
			relParams = new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
			// The foreground now spans from under the title to above the footer, so the icon is
			// not covered by the text.
			relParams.addRule(RelativeLayout.BELOW, title.getId());
			relParams.addRule(RelativeLayout.ABOVE, footer.getId());
			relParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			relParams.setMargins(0, 0, 0, 0);
			this.addView(fg, relParams);

		}

	}

	/**
	 * 背景色設定
	 * @param color カバーイメージがない場合にタイトル,ヘッダー,フッター部を含めた背景色
	 */
	public void setBGcolor(int color){
		this.setBackgroundColor(color);
	}
	
	/**
	 * カバースタイル設定のローダー.XML形式からスタイルを組み立て.
	 * @param xml XMLから抽出したマップ
	 */
	public void loadXML(Map<String,Map<String,Object>> xml){
		// A missing section is skipped, leaving that view's current style as it is.
		Map<String, Object> h = xml.get("header");
		if (h != null) {
			loadTextView(header, h);
		}
		h = xml.get("title");
		if (h != null) {
			loadTextView(title, h);
		}
		h = xml.get("footer");
		if (h != null) {
			loadTextView(footer, h);
		}
		h = xml.get("cover");
		if (h != null) {
			
			final Object obj = h.get("background-color");
			// loadAttr turned the "-color" suffix into an Integer. A value that is not a number is
			// ignored.
			if(obj instanceof Number){
				setBGcolor(((Number) obj).intValue());
			}

			Object v = h.get("background-image");
			// Only presence is checked, and loadAttr turned an empty value into null. Any
			// non-empty value loads the fixed asset, and a failed load passes null, which clears
			// the image.
			if (v != null) {
				setBG(AnUtil.getDrawable("img/cover_bg", this.getContext()));
			}
			v = h.get("foreground-image");
			if (v != null) {
				setFG(AnUtil.getDrawable("img/cover_fg", this.getContext()));

			}
			v = h.get("foreground-scale-type");
			if (v != null) {
				setFGscale(v.toString());
			}
		}
	}
	

	/**
	 * テキストビューにスタイルの設定を反映する
	 * @param tv スタイルを設定するテキストビュー
	 * @param style スタイルの内容
	 */
	private static void loadTextView(TextView tv, Map<String, Object> style) {
		// タイプ
		Object v = style.get("font");
		if (v instanceof Typeface) {
			Typeface typeface = (Typeface) v;
			tv.setTypeface(typeface);
		}
		// サイズ
		v = style.get("font-size");
		// Size is scaled and then truncated. For example, 18 with SCALE 1.333 gives 23.99, which
		// becomes 23 in the TextView's default unit.
		if (v instanceof Number) {
			float fontSize = ((Number) v).floatValue();
			tv.setTextSize((int) (fontSize * AnUtil.SCALE));
		}

		// 色
		v = style.get("font-color");
		if (v instanceof Number) {
			tv.setTextColor(((Number) v).intValue());
		}

		// タイトル
		v = style.get("text");
		if (v != null) {
			// Text is parsed as HTML, so markup such as <br> becomes a line break. Inside an XML
			// attribute it must be written escaped.
			tv.setText(Html.fromHtml(v.toString()));
		}

	}
}
