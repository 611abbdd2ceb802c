/*
 * Supplies one OrderFragment per tab entry to a ViewPager. Each fragment gets the tab's status as
 * the "arg" int and its text as "title" in its arguments, and the same text is used as the page
 * title.
 */
package com.jallenor.cn.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.jallenor.cn.response.TabsEntity;
import com.jallenor.cn.ui.order.OrderFragment;
import com.jallenor.cn.utils.LogUtils;

import java.util.ArrayList;

public class OrderTabAdapter extends FragmentPagerAdapter {

	private Context context;
	private Activity activity;

	private ArrayList<TabsEntity> mDataResources = new ArrayList<TabsEntity>();
	FragmentManager fManager;

	/**
	 * This constructor leaves mDataResources as the empty list it was initialised with, so the
	 * pager shows no pages.
	 */
	public OrderTabAdapter(FragmentManager fm) {
		super(fm);
	}

	public OrderTabAdapter(FragmentManager fm, Activity _activity,
			Context _context, ArrayList<TabsEntity> _dataResources) {
		super(fm);
		this.fManager = fm;
		activity = _activity;
		context = _context;
		mDataResources = _dataResources;
	}

	@Override
	public Fragment getItem(int position) {
		TabsEntity tabsEntity = mDataResources.get(position);
		String text = tabsEntity.getText();
		int status = tabsEntity.getStatus();
		OrderFragment fragment = new OrderFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("arg", status);
		bundle.putString("title", text);
		fragment.setArguments(bundle);
		LogUtils.d("itchen--getItem--->" + position);
		return fragment;
	}

	@Override
	public int getCount() {
		return mDataResources.size();
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mDataResources.get(position).getText();
	}
}
