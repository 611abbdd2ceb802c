/*
 * Applies visibility[i] to views[i], so the array must be at least as long as views. A shown view
 * with id top_bar_titlemiddle must be a TextView, and it gets the title at text size 14.
 */
package com.jallenor.cn.utils;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.mimerel.chiefsteward.R;

public class TopBar {

	public static void createTopBar(Context context, View[] views,
			int[] visibility, String title) {
		int size = views.length;
		for (int i = 0; i < size; i++) {
			View v = views[i];
			v.setVisibility(visibility[i]);
			if (View.GONE != visibility[i]) {
				switch (v.getId()) {
				case R.id.top_bar_titlemiddle:
					((TextView) v).setText(title);
					((TextView) v).setTextSize(14);
					break;
				default:
					break;
				}
			}
		}
	}
}
