/*
 * A ListView of single-line text rows, each with an optional icon on the right, fed from a private
 * string list through an inner adapter. add, populate and clear each notify the adapter's observer
 * so the list redraws. renderItem reads the style fields on every row, so font and padding changes
 * show on rows drawn afterwards. Selection lives in selectedIndex, moved by taps or by next and
 * prev, and is reported to an optional listener with a flag that separates taps from code.
 */
package com.norrivan;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norrivan.ui.Gradients;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class XList extends ListView implements AdapterView.OnItemClickListener {
	private Drawable bgImage = new ColorDrawable(Color.TRANSPARENT);
	private Drawable bgColor = new ColorDrawable(0xFF000000);
	private Typeface font = Typeface.DEFAULT;
	private int textSize = 16;
	private int textColor = 0xFFFFFFFF;
	private int verticalPadding = 12;
	private int dividerColor = 0x44AAAAAA;
	private int dividerHeight = 1;
	private int padLeft = 10, padRight = 5;

	private Drawable divider = new ColorDrawable(dividerColor);
	private Drawable defaultIcon = null;
	private Drawable selector = new GradientDrawable(
			GradientDrawable.Orientation.TOP_BOTTOM, Gradients.LT_BLUE);
	/**
	 * Only a pressed rule is added, so the selector shows the gradient only while a row is
	 * pressed.
	 */
	private MultiStateDrawable selectorContainer = new MultiStateDrawable();

	private final List<String> items = new ArrayList<String>();
	/**
	 * Keys are row positions, not items, so an icon stays with its position; populate and clear
	 * drop every icon.
	 */
	private final Map<Integer, Drawable> icons = new LinkedHashMap<Integer, Drawable>();

	private XListAdapter adapter = new XListAdapter();
	
	public XList(Context context) {
		super(context);
		defaultIcon = AnUtil.getDrawable("img/xlist_default_icon", context);
		
		setBackgroundColor(0xFF00FF00);

		selectorContainer.setPressedState(selector);
		setSelector(selectorContainer);
		setAdapter(adapter);
		setDivider(divider);
		setDividerHeight(dividerHeight);
		// A transparent cache hint stops the list painting a solid color behind rows while
		// scrolling over a custom background.
		setCacheColorHint(Color.TRANSPARENT);
		Log.i("puts", "XList init...");
		setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		selectedIndex = position;
		if (listSelectionListener != null) {
			listSelectionListener.itemSelected(position, true);
		}
	}

	public void setIcon(int index, Drawable drawable) {
		icons.put(index, drawable);
	}

	public interface ListSelectionListener {
		public void itemSelected(int index, boolean fromUser);
	}

	public void add(String item) {
		items.add(item);
		adapter.update();
	}

	public void add(String item, Drawable drawable) {
		// The size is read before adding, so the icon gets the new row's index: with 3 items, the
		// new item and its icon both get index 3.
		int i = items.size();
		items.add(item);
		icons.put(i, drawable);
		adapter.update();
	}

	public void populate(List<String> lst) {
		items.clear();
		icons.clear();
		items.addAll(lst);
		adapter.update();
	}

	public void clear() {
		items.clear();
		icons.clear();
		adapter.update();
	}

	public void next() {
		// Wraps past the end: in a 5-row list, selectedIndex 4 gives 5, which resets to 0. An
		// empty list returns unchanged.
		int nextIndex = selectedIndex + 1;
		int size = getAdapter().getCount();
		if (size == 0)
			return;

		if (nextIndex >= size) {
			nextIndex = 0;
		}

		setSelectedIndex(nextIndex);
	}

	public void prev() {
		int prevIndex = selectedIndex - 1;
		int last = getAdapter().getCount() - 1;
		if (last < 0)
			return;
		// From the first row this wraps to the last: 5 rows and selectedIndex 0 gives -1, replaced
		// by 4.
		prevIndex = prevIndex >= 0 ? prevIndex : last;
		setSelectedIndex(prevIndex);
	}

	public void setSelectorDrawable(Drawable sel) {
		this.selector = sel;
		selectorContainer = new MultiStateDrawable();
		selectorContainer.setPressedState(selector);
		setSelector(selectorContainer);
	}

	public void setDefaultIcon(Drawable defaultIcon) {
		this.defaultIcon = defaultIcon;
	}

	/**
	 * Reads only the "contents" section. Each key is applied only when its value has the expected
	 * type, so missing or mistyped keys keep the current settings.
	 */
	public void loadXML(Map<String, Map<String, Object>> config) {
		Map<String, Object> props = config.get("contents");
		if (props != null) {
			
				try {
					Object c = props.get("background-color");
					if (c instanceof Number) {
						this.bgColor = new ColorDrawable(
								((Number) c).intValue());
						this.setBackgroundDrawable(new LayerDrawable(
								new Drawable[] { bgColor, bgImage }));
					}
				} catch (Throwable t) {
					System.err
							.println("Problem loading background color of XList");
					t.printStackTrace();
				}
			
				try {
					Object bImg = props.get("background-image");
					if (bImg != null) {
						bgImage = AnUtil.getDrawable("img/xlist_bg",
								getContext());
					}
					// Layered again here so a newly loaded image sits above whatever color the
					// block above set.
					if (bgImage != null) {
						setBackgroundDrawable(new LayerDrawable(
								new Drawable[] { bgColor, bgImage }));
					}
				} catch (Throwable t) {
					System.err
							.println("Problem loading background image of XList");
					t.printStackTrace();
				}
			
			
				Object tfont = props.get("font");
				if (tfont instanceof Typeface) {
					setFont((Typeface) tfont);
				}
				Object ptextSize = props.get("font-size");
				if (ptextSize instanceof Number) {
					// The size is scaled by AnUtil.SCALE before setFontSize, which also derives
					// the padding from it.
					setFontSize((int) (((Number) ptextSize).intValue() * AnUtil.SCALE));
				}
				Object ptextColor = props.get("font-color");
				if (ptextColor instanceof Number) {
					setFontColor(((Number) ptextColor).intValue());
				}
			
		}
	}

	public void setFont(Typeface font) {
		this.font = font;
	}

	public void setFontColor(int color) {
		this.textColor = color;
	}

	public void setFontSize(int size) {
		this.textSize = size;
		// Padding is 70% of the size, truncated: size 16 gives 11.2, stored as 11.
		this.verticalPadding = (int) (0.7d * size);
	}

	/**
	 * Keeps one observer. Registering replaces it, and unregistering clears it whichever observer
	 * is passed.
	 */
	private final class XListAdapter implements ListAdapter {
		private DataSetObserver observer = null;

		public void update() {
			if (observer != null) {
				observer.onChanged();
			}
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public String getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getItemViewType(int position) {
			// Rows are marked as ignored so the ListView never hands them back for reuse; getView
			// builds a new TextView on every call anyway.
			return ITEM_VIEW_TYPE_IGNORE;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return renderItem(position);
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isEmpty() {
			return items.size() == 0;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			this.observer = observer;
			Log.i("puts", "XList : DataSetObserver added : " + observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			this.observer = null;

		}

		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}

	}

	/**
	 * The icon goes to the right of the text. It falls back to defaultIcon when nothing is stored
	 * at that position, and there is no icon if both are null.
	 */
	private View renderItem(int index) {
		String name = items.get(index);
		TextView view = new TextView(getContext());

		view.setBackgroundDrawable(null);
		view.setText(name);
		view.setTextSize(textSize);
		view.setSingleLine(true);
		view.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		view.setTextColor(textColor);
		view.setTypeface(font);
		view.setPadding(padLeft, verticalPadding, padRight, verticalPadding);

		Drawable icon = icons.get(index);
		if (icon == null)
			icon = defaultIcon;
		
		view.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);

		return view;
	}

	private ListSelectionListener listSelectionListener = null;

	public void setListSelectionListener(ListSelectionListener listener) {
		this.listSelectionListener = listener;
	}

	private int selectedIndex = 0;

	public void setSelectedIndex(int selectedIndex) {
		Log.i("puts", "SET SELECTED INDEX " + selectedIndex);
		this.selectedIndex = selectedIndex;
		// Unlike a tap, this scrolls the list to the row and reports fromUser as false.
		setSelection(selectedIndex);
		if (listSelectionListener != null) {
			listSelectionListener.itemSelected(selectedIndex, false);
		}
	}

	public int getSelectedIndex() {
		return this.selectedIndex;
	}
}
