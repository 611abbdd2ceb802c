package com.bratavik.wheelview.views;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Replaces the deprecated WheelAdapter. Items are supplied as Views instead of strings, and
 * convertView allows an old view to be reused. getEmptyItem supplies a view for positions that are
 * not valid. Observers registered here are notified when the adapter's data changes.
 */
public interface WheelViewAdapter {
	/** 
	 * Gets items count 
	 * @return the count of wheel items
	 */
	public int getItemsCount();
	
	/**
	 * Get a View that displays the data at the specified position in the data set.
	 * @param index Position of the item for which a View is required
	 * @param convertView The old view to reuse, if possible
	 * @param parent The parent that this view will eventually be attached to
	 * @return A View corresponding to the data at the specified position.
	 */
	public View getItem(int index, View convertView, ViewGroup parent);
	
	/**
	 * Get a View that can be displayed when the specified position is not valid.
	 * @param convertView The old view to reuse, if possible
	 * @param parent The parent that this view will eventually be attached to
	 * @return A View that can be displayed when the specified position is not valid.
	 */
	public View getEmptyItem(View convertView, ViewGroup parent);
	
	/**
	 * Register an observer that is called when changes happen to the data used by this adapter.
	 * @param observer the object that gets notified when the data set changes.
	 */
	public void registerDataSetObserver(DataSetObserver observer);
	
	/**
	 * Unregister an observer that has previously been registered with this adapter.
	 * @param observer the object to unregister.
	 */
	public void unregisterDataSetObserver(DataSetObserver observer);
}
