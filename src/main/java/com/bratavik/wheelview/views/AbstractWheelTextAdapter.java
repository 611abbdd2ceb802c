package com.bratavik.wheelview.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Wheel adapter whose items show a text. An item is built from the item resource (or a plain
 * TextView for TEXT_VIEW_ITEM_RESOURCE), and its text view is found by the item text resource (0:
 * the item itself). A new item's text starts at maxsize for currentItem and at minsize for the
 * others; every text view made is kept in getTestViews() so the caller can resize them later.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	/** Item resource that makes the adapter build a plain TextView in code. */
	public static final int TEXT_VIEW_ITEM_RESOURCE = -1;

	protected Context context;
	protected LayoutInflater inflater;
	protected int itemResourceId;
	protected int itemTextResourceId;

	private int currentItem;
	private int maxsize;
	private int minsize;
	private ArrayList<View> testViews = new ArrayList<View>();

	protected AbstractWheelTextAdapter(Context context, int itemResource,
			int itemTextResource, int currentItem, int maxsize, int minsize) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.itemResourceId = itemResource;
		this.itemTextResourceId = itemTextResource;
		this.currentItem = currentItem;
		this.maxsize = maxsize;
		this.minsize = minsize;
	}

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	/**
	 * The text views of all items made so far.
	 */
	public ArrayList<View> getTestViews() {
		return testViews;
	}

	/**
	 * Returns the text of the item at index.
	 */
	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		boolean isNew = convertView == null;
		if (isNew) {
			if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
				TextView textView = new TextView(context);
				int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
				textView.setPadding(0, padding, 0, padding);
				textView.setGravity(Gravity.CENTER);
				// A TextView without layout params cannot take a new text once laid out.
				textView.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				convertView = textView;
			} else {
				convertView = inflater.inflate(itemResourceId, parent, false);
			}
		}
		TextView textView = (TextView) (itemTextResourceId == 0 ? convertView
				: convertView.findViewById(itemTextResourceId));
		textView.setText(getItemText(index));
		if (isNew) {
			textView.setTextSize(index == currentItem ? maxsize : minsize);
			testViews.add(textView);
		}
		return convertView;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		// The wheel leaves positions without an item blank.
		return convertView != null ? convertView : new View(context);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		// The wheel asks for the item texts on every draw, so there is nothing to notify.
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}
}
