package com.bratavik.wheelview.views;

import android.content.Context;

/**
 * Text adapter over an array; each item shows the text of its element.
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

	private static final int TEXT_SIZE = 18;

	private T items[];

	public ArrayWheelAdapter(Context context, T items[]) {
		super(context, TEXT_VIEW_ITEM_RESOURCE, 0, 0, TEXT_SIZE, TEXT_SIZE);
		this.items = items;
	}

	@Override
	public CharSequence getItemText(int index) {
		return String.valueOf(items[index]);
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}
}
