/*
 * Base fragment that requires its host to implement OnEventListener and keeps the host as
 * onEventlistener for subclasses. onAttach(Context) saves the context, which getContext returns in
 * place of the framework value. It throws RuntimeException when the host lacks the interface. The
 * Activity overload checks again only below API 23, throwing ClassCastException.
 */
package com.jallenor.cn.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public class FragmentEvent extends Fragment {
	private Context mContext;
	protected OnEventListener onEventlistener = null;

	public interface OnEventListener {
		void onEvent(int type, Bundle mBundle, Object mObject);
	}

	@Override
	public Context getContext() {
		// Returns the context saved in onAttach(Context), which is null before that call.
		return this.mContext;
	}

	/**
	 * Android版本低于23 (6.0以下)时绑定监听
	 * @param activity
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (Build.VERSION.SDK_INT < 23) {
			if (!(activity instanceof FragmentEvent.OnEventListener)) { throw new ClassCastException(activity.toString() + "must implement " + FragmentEvent.OnEventListener.class); }
			try {
				onEventlistener = (OnEventListener) activity;
			} catch (ClassCastException e) {
				throw new ClassCastException(activity.toString() + "must implement " + FragmentEvent.OnEventListener.class);
			}
		}
	}

	/**
	 * 保存Context并绑定OnEventListener
	 * @param context
	 */
	@Override
	public void onAttach(Context context) {
		this.mContext = context;
		if (!(context instanceof FragmentEvent.OnEventListener)) { throw new RuntimeException(context.toString() + " must implement OnEventListener"); }
		// The listener is set before super.onAttach runs.
		this.onEventlistener = (FragmentEvent.OnEventListener) context;
		super.onAttach(context);
	}
}
