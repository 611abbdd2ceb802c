/*
 * Builds and refreshes a home screen fragment. It first resolves a shop id, either by posting
 * city, coordinates and address to a shop-info endpoint or by reading the one already held in the
 * Session, then fetches that shop's category list into a pull-to-refresh list. A successful
 * category response posts two Handler messages. Those fetch banners into an auto-scrolling pager
 * and ad groups into a list header that holds a flash-sale countdown, two images and two grids.
 * Loads start from onCreateView, pull-down, taps on the no-data page and EventBus events handled
 * on the main thread. Shared state includes the Session shop id, the isNoDatas flag, two progress
 * dialogs kept one at a time, and a single countdown subscription that stopLoop ends.
 */
package com.jallenor.cn.ui.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallenor.cn.Session;
import com.jallenor.cn.constant.Constants;
import com.jallenor.cn.event.EventLogin;
import com.jallenor.cn.event.MainDatasEvent;
import com.jallenor.cn.event.SingleHomeEvent;
import com.jallenor.cn.listener.DoubleClickListener;
import com.jallenor.cn.listener.HttpUtil;
import com.jallenor.cn.listener.PreferenceManager;
import com.jallenor.cn.response.BannerTools;
import com.jallenor.cn.response.HomeAdvBean;
import com.jallenor.cn.response.HomeAdvTools;
import com.jallenor.cn.response.HomeResponseEntity;
import com.jallenor.cn.response.HomeResponseTools;
import com.jallenor.cn.response.ShopIdInfo;
import com.jallenor.cn.response.Shuffling;
import com.jallenor.cn.response.SingleObjectTools;
import com.jallenor.cn.response.SingleShopIdTools;
import com.jallenor.cn.ui.FragmentClamour;
import com.jallenor.cn.ui.adapter.GridViewFourAdapter;
import com.jallenor.cn.ui.adapter.GridViewTwoAdapterThree;
import com.jallenor.cn.ui.adapter.HomeListviewAdapter;
import com.jallenor.cn.ui.coupon.CouponWebViewActivity;
import com.jallenor.cn.ui.delivery.StoreListActivity;
import com.jallenor.cn.utils.CommUtils;
import com.jallenor.cn.utils.LogUtils;
import com.jallenor.cn.utils.TimeUtils;
import com.jallenor.cn.views.ProgressHUD;
import com.mimerel.chiefsteward.R;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.viewpagerindicator.CirclePageIndicator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import me.angeldevil.autoscrollviewpager.AutoScrollViewPager;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Fragment that inflates its view once and keeps it, so returning to it shows the data already
 * loaded instead of starting a new request each time.
 */
public class HomeFragmentSePhase extends FragmentClamour
{

	/**
	 * Cached root view. onCreateView inflates and wires everything only while this is null; later
	 * calls return the same instance.
	 */
	private View view_homefragment;

	/**
	 * Waiting dialog for the category request. dissMissOutHome closes and nulls it before a new
	 * one is created, so at most one is tracked.
	 */
	private ProgressHUD progressHUDServer;

	/** 绑定头视图 */
	private View listHeaderView;

	private PullToRefreshListView myListview;
	private ImageView imageViewLeft, imageViewRight;
	private RelativeLayout layoutQiangGou, layout_teMai, layout_guanJiaDaoJia, layout_youHuiQuan, layout_huiYuanKa;
	private AutoScrollViewPager homeViewPager;
	private CirclePageIndicator indicator;
	private TextView hours_tv, minutes_tv, seconds_tv;
	private ImageView iv_home_fregment_qianggou, mImageViewRightTop, mImageViewLeftBottom, mImageViewTopReplace;

	/**
	 * Header block that holds the banner pager. topRepalce shows either this block or
	 * mImageViewTopReplace, never both.
	 */
	private RelativeLayout mLayoutTopReplace;

	private GridView gridViewFour;
	/**
	 * Backing list shared by reference with gridViewFourAdapter; addList3 changes it in place and
	 * then notifies the adapter.
	 */
	private ArrayList<Shuffling> mShufflingFour = new ArrayList<Shuffling>();
	private GridViewFourAdapter gridViewFourAdapter;

	private GridView gridViewTwo;
	/**
	 * Backing list shared by reference with gridViewTwoAdapter; addList4 changes it in place.
	 */
	private ArrayList<Shuffling> mShufflingTwo = new ArrayList<Shuffling>();
	private GridViewTwoAdapterThree gridViewTwoAdapter;
	/**
	 * One-second ticker for the flash-sale countdown. It is created only when null or already
	 * unsubscribed, and stopLoop ends it.
	 */
	private Subscription subscription_auto;
	/**
	 * Remaining countdown time. mHour can exceed 23 because whole days are folded into it, for
	 * example 1 day 3 hours gives 27.
	 */
	private long mHour, mMin, mSecond;
	private HomePagerAdapter homePagerAdapter;
	/**
	 * Gates each tick. It is set true when a countdown starts and false once the time reaches
	 * zero, so late ticks do nothing.
	 */
	private boolean isTimeLastaOver = true;

	private LinearLayout layoutTopPromotion;

	// 判断是否已出现无数据状态
	private boolean isNoDatas = false;

	/**
	 * Built in onCreate. The square placeholder is used for the grid and ad images, the
	 * rectangular one for banners.
	 */
	private DisplayImageOptions optionsNomal = null;
	private DisplayImageOptions optionsBanner = null;

	// 获取HomeFragment界面数据
	private ArrayList<HomeResponseEntity> homeResponseEntitys = new ArrayList<HomeResponseEntity>();
	/**
	 * Wraps homeResponseEntitys by reference, so the success path swaps the list contents in place
	 * and only calls notifyDataSetChanged.
	 */
	private HomeListviewAdapter homeAdapter;

	/**
	 * Defers the banner and ad requests. The category success path sends codes 255 and 296 here,
	 * so both requests start only after a response with code "200" and in later message-loop
	 * turns.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Any other message code is ignored.
			switch (msg.what)
			{
			case 296:
				getHomeAdPicture();
				break;

			case 255:
				// banners
				gainBanners();
				break;

			default:
				break;
			}
		}
	};

	// 存放声明Session对象
	private Session mSession;

	/**
	 * Gets the Session, builds both image option sets and registers for events. The isRegistered
	 * check prevents a second registration when onCreate runs again on the same object.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		LogUtils.d("itchen--HomeFragment-------onCreate");

		// 实例化单例的Session对象
		mSession = Session.get(getActivity());

		optionsNomal = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY)
				.showStubImage(R.drawable.icon_error_square) // 加载中,默认图标
				.showImageOnLoading(R.drawable.icon_error_square)// 加载中默认图标
				.showImageForEmptyUri(R.drawable.icon_error_square)// 空url默认图标
				.showImageOnFail(R.drawable.icon_error_square)// 加载失败，使用默认的图片
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisc(true).build();

		optionsBanner = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY)
				.showStubImage(R.drawable.icon_error_rectangle) // 加载中,默认图标
				.showImageOnLoading(R.drawable.icon_error_rectangle)// 加载中默认图标
				.showImageForEmptyUri(R.drawable.icon_error_rectangle)// 空url默认图标
				.showImageOnFail(R.drawable.icon_error_rectangle)// 加载失败，使用默认的图片
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisc(true).build();

		// 注册EventBus
		if (!EventBus.getDefault().isRegistered(this))
		{

			EventBus.getDefault().register(this);
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		LogUtils.d("itchen--HomeFragment-------onStart");
	}

	@Override
	public void onStop()
	{
		super.onStop();
		LogUtils.d("itchen--HomeFragment-------onStop");
	}

	/**
	 * Closes both waiting dialogs so neither stays on screen after the view is torn down. The view
	 * itself is still kept in view_homefragment for reuse.
	 */
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		// 关闭请求服务器时的进度条
		dissMissOutHome();
		disMissShopInfo();
		LogUtils.d("itchen--HomeFragment-------onDestroyView");
	}

	/**
	 * Clears the no-data flag, unregisters from EventBus and stops the countdown, so no event or
	 * timer tick reaches the fragment after this point.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		LogUtils.d("itchen--HomeFragment-------onDestroy");

		isNoDatas = false;

		// Unregistering happens whenever the fragment is still registered.
		if (EventBus.getDefault().isRegistered(this))
		{
			EventBus.getDefault().unregister(this);
		}

		stopLoop();

	}

	/** 刷新数据的EventBus */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThreadSingleHomeEvent(SingleHomeEvent homeEvent)
	{
		// Code 211 reruns the full load through gainDatas, including the network check and shop
		// lookup. Code 268 only reloads categories for the shop id already in the Session and does
		// nothing when that id is empty.
		int actionFlag = homeEvent.getMsg();

		// MainFragment刷新当前Fragment数据
		if (actionFlag == 211)
		{
			// 网络判断
			gainDatas();
		}

		else if (actionFlag == 268)
		{

			// 首页分类的接口
			String shopid = mSession.getShopId();

			if (!TextUtils.isEmpty(shopid))
			{
				gaindataServer(shopid);
			}

		}
	}

	/** 刷新数据的EventBus,并且重新请求服务器拿数据 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThreadMainDatasEvent(MainDatasEvent mDatasEvent)
	{
		// Only action 226 is handled. The shop id comes from the event's map under "shopid".
		// Online, a non-empty id loads categories and an empty one shows the no-service page.
		// Offline, the network error page appears with isNoDatas false, so a tap retries.
		int action = mDatasEvent.getMsg();

		// 地址切换时刷新数据
		if (action == 226)
		{
			// 进行网络判断是否成功
			if (CommUtils.isNetworkAvailable(getActivity()))
			{
				// 判断shopid是否为空字符串
				String shopid = (String) mDatasEvent.getShopID().get("shopid");
				if (!TextUtils.isEmpty(shopid))
				{
					// 首页分类请求服务器的数据
					gaindataServer(shopid);

				} else
				{
					method_serverNodatas();
				}

			} else
			{
				isNoDatas = false;
				netWorkError();
			}
		}
	}

	/** 接收EventLogin的指令码 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThreadEventLogin(EventLogin eventLogin)
	{
		// Codes 250 and 2301 are the same codes this fragment passes to CommUtils.intentToLogin
		// from the coupon entry and the no-data page. Receiving them continues to the coupon page
		// or to the delivery address screen.
		int actionFlag = eventLogin.getMsg();

		// 跳转到优惠券
		if (actionFlag == 250)
		{
			methodToConpon();
		}

		// 无数据页面
		else if (actionFlag == 2301)
		{
			// 跳转到配送地址界面
			CommUtils.MethodIntentToDelivery(getActivity());
		}
	}

	/**
	 * Header views must exist before initViews runs, because initViews attaches listHeaderView to
	 * the list. The first data load runs here only when the preference "p_isfirstin" is false;
	 * otherwise it waits for an event or a tap on the no-data page.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if (view_homefragment == null)
		{
			view_homefragment = inflater.inflate(R.layout.homefragmentsec, container, false);
			initLoading(view_homefragment);
			listHeaderView = inflater.inflate(R.layout.layout_auto_scroll_pagersec, null);
			initHeadViews(listHeaderView);
			initViews(view_homefragment);
			// The default is false when the preference was never saved, so without that key the
			// load starts immediately.
			boolean isfirstin = PreferenceManager.getInstance().getSaveBooleanData("p_isfirstin", false);
			if (!isfirstin)
			{
				// 网络判断
				gainDatas();
			}
		}

		Session.handlerFragment(view_homefragment);
		return view_homefragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Sets up pull-down refresh only (PULL_FROM_START). A pull reloads categories for the shop id
	 * currently in the Session, skipping the shop-info lookup.
	 */
	private void initViews(View view_homefragment)
	{
		myListview = (PullToRefreshListView) view_homefragment.findViewById(R.id.myListview);

		myListview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		ILoadingLayout startLoading = myListview.getLoadingLayoutProxy(true, false);
		startLoading.setPullLabel("下拉刷新");
		startLoading.setRefreshingLabel("正在加载...");
		startLoading.setReleaseLabel("释放即可刷新");
		ILoadingLayout endLoading = myListview.getLoadingLayoutProxy(false, true);
		endLoading.setPullLabel("上拉加载更多");
		endLoading.setRefreshingLabel("正在加载...");
		endLoading.setReleaseLabel("释放即可加载");
		myListview.setScrollingWhileRefreshingEnabled(true);
		myListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
		{
			@Override
			public void onRefresh(final PullToRefreshBase<ListView> refreshView)
			{
				if (myListview != null)
				{
					// Posting runs the request after the refresh callback returns, on the list's
					// UI thread.
					myListview.post(new Runnable()
					{

						@Override
						public void run()
						{
							gaindataServer(mSession.getShopId());
						}
					});
				}
			}
		});
		// 适配器
		homeAdapter = new HomeListviewAdapter(getActivity(), getActivity(), homeResponseEntitys);
		if (myListview != null)
		{
			// Removing before adding keeps the header from being attached twice if this runs again
			// with the same header view.
			myListview.getRefreshableView().removeHeaderView(listHeaderView);
			myListview.getRefreshableView().addHeaderView(listHeaderView);

			myListview.setAdapter(homeAdapter);
		}
	}

	/**
	 * true shows the banner block and hides the replacement image; false does the reverse.
	 * Visibility is only changed when it differs.
	 */
	private void topRepalce(boolean actionFlag)
	{

		if (actionFlag)
		{

			if (mLayoutTopReplace.getVisibility() == View.GONE)
			{
				mLayoutTopReplace.setVisibility(View.VISIBLE);
			}

			if (mImageViewTopReplace.getVisibility() == View.VISIBLE)
			{
				mImageViewTopReplace.setVisibility(View.GONE);
			}

		} else
		{

			if (mLayoutTopReplace.getVisibility() == View.VISIBLE)
			{
				mLayoutTopReplace.setVisibility(View.GONE);
			}

			if (mImageViewTopReplace.getVisibility() == View.GONE)
			{
				mImageViewTopReplace.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * The replacement image starts hidden. The empty pager adapter created here is not attached to
	 * the pager; setViewPagerData attaches a real one. Each of the four entry layouts gets a
	 * ClickEvent, which dispatches on the view id.
	 */
	private void initHeadViews(View listHeaderView)
	{
		mLayoutTopReplace = (RelativeLayout) listHeaderView.findViewById(R.id.layoutTopReplace);

		mImageViewTopReplace = (ImageView) listHeaderView.findViewById(R.id.imageViewTopReplace);
		mImageViewTopReplace.setVisibility(View.GONE);

		homeViewPager = (AutoScrollViewPager) listHeaderView.findViewById(R.id.scroll_pager);
		homePagerAdapter = new HomePagerAdapter(new ArrayList<Shuffling>());
		indicator = (CirclePageIndicator) listHeaderView.findViewById(R.id.indicator);
		layout_teMai = (RelativeLayout) listHeaderView.findViewById(R.id.rl_tm);
		layout_teMai.setOnClickListener(new ClickEvent());
		layout_guanJiaDaoJia = (RelativeLayout) listHeaderView.findViewById(R.id.rl_gjdj);
		layout_guanJiaDaoJia.setOnClickListener(new ClickEvent());
		layout_youHuiQuan = (RelativeLayout) listHeaderView.findViewById(R.id.rl_yhq);
		layout_youHuiQuan.setOnClickListener(new ClickEvent());
		layout_huiYuanKa = (RelativeLayout) listHeaderView.findViewById(R.id.rl_hyk);
		layout_huiYuanKa.setOnClickListener(new ClickEvent());

		// 限时抢购
		initRightTwoContent(listHeaderView);
	}

	/**
	 * 中间关内容
	 * 
	 * @param listHeaderView
	 */
	private void initRightTwoContent(View listHeaderView)
	{
		layoutTopPromotion = (LinearLayout) listHeaderView.findViewById(R.id.layouttoppromotion);
		int width = CommUtils.getScreenWidth(getActivity());
		// The promotion block is half as tall as the screen is wide, for example 1080 px wide
		// gives 540 px tall.
		int height = width / 2;

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		layoutTopPromotion.setLayoutParams(layoutParams);

		layoutQiangGou = (RelativeLayout) listHeaderView.findViewById(R.id.layoutqianggou);
		iv_home_fregment_qianggou = (ImageView) listHeaderView.findViewById(R.id.iv_home_fregment_qianggou);
		hours_tv = (TextView) listHeaderView.findViewById(R.id.hours_tv);
		minutes_tv = (TextView) listHeaderView.findViewById(R.id.minutes_tv);
		seconds_tv = (TextView) listHeaderView.findViewById(R.id.seconds_tv);

		mImageViewRightTop = (ImageView) listHeaderView.findViewById(R.id.imageViewRightTop);
		mImageViewLeftBottom = (ImageView) listHeaderView.findViewById(R.id.imageViewRightBottom);

		/** 第四个图标数量 */
		gridViewFour = (GridView) listHeaderView.findViewById(R.id.gridViewFour);
		// Grid for the third ad group (adList3), filled by addList3.
		CommUtils.setSelector(gridViewFour);
		gridViewFourAdapter = new GridViewFourAdapter(getActivity(), getActivity(), mShufflingFour);
		gridViewFour.setAdapter(gridViewFourAdapter);

		/** 第3个图标数量 */
		gridViewTwo = (GridView) listHeaderView.findViewById(R.id.gridViewTwo);
		// Grid for the fourth ad group (adList4), filled by addList4.
		CommUtils.setSelector(gridViewTwo);
		gridViewTwoAdapter = new GridViewTwoAdapterThree(getActivity(), getActivity(), mShufflingTwo);
		gridViewTwo.setAdapter(gridViewTwoAdapter);

	}

	@Override
	public void onClickNodata(View view)
	{
		// After a no-service result (isNoDatas true), a tap opens the delivery address screen, or
		// login with code 2301 when logged out. After a network or other error, a tap reloads
		// everything.
		if (isNoDatas)
		{

			if (mSession.isLogin())
			{
				CommUtils.MethodIntentToDelivery(getActivity());
			} else
			{
				CommUtils.intentToLogin(getActivity(), 2301);
			}

		} else
		{
			gainDatas();
		}
	}

	/**
	 * 跳转到优惠券界面
	 */
	private void methodToConpon()
	{
		// Opens the coupon web page. The extra "extra_webview_flag" = 3 is read by
		// CouponWebViewActivity.
		Intent intentToCoupon = new Intent();
		intentToCoupon.setClass(getActivity(), CouponWebViewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("extra_webview_flag", 3);
		intentToCoupon.putExtras(bundle);
		startActivity(intentToCoupon);
	}

	/**
	 * 限时抢购倒计时
	 * 
	 * @param startTime
	 * @param systemTime
	 */
	private void methodCuntdownTimeToStart(String startTime, String systemTime)
	{
		Date dateStart;
		try
		{
			// Both strings must match yyyy-MM-dd HH:mm:ss and are read in the default time zone. A
			// ParseException leaves the counter fields and timer untouched and only prints the
			// trace.
			dateStart = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(startTime);
			Date dateEnd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(systemTime);
			// Splits the millisecond gap into parts. For example, 97,445,000 ms gives days = 1,
			// hours = 3, minutes = 4 and seconds = 5, so mHour becomes 27. A target at or before
			// the system time makes the first computeTime tick clamp everything to zero and stop.
			long diff = dateStart.getTime() - dateEnd.getTime();
			long days = diff / (1000 * 60 * 60 * 24);
			long hours = (diff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
			long minutes = (diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (1000 * 60);
			long seconds = (diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60) - minutes * (1000 * 60)) / 1000;
			hours_tv.setText(String.valueOf(hours));
			minutes_tv.setText(String.valueOf(minutes));
			seconds_tv.setText(String.valueOf(seconds));

			mHour = hours + (days * 24);
			mMin = minutes;
			mSecond = seconds;
			isTimeLastaOver = true;
			// A new ticker starts only when none is running; otherwise the running one simply
			// picks up the new fields. interval(0, ...) emits at once, and observeOn delivers
			// every tick on the main thread, where the text views may be updated.
			if (subscription_auto == null || subscription_auto.isUnsubscribed())
			{
				subscription_auto = Observable.interval(0, 1000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>()
				{
					@Override
					public void call(Long aLong)
					{
						if (isTimeLastaOver)
						{
							// Decrements first, then shows the new value.
							computeTime();

							hours_tv.setText(mHour + "");
							minutes_tv.setText(mMin + "");
							seconds_tv.setText(mSecond + "");

							// Reaching exactly zero, including after computeTime clamps an
							// overrun, ends the countdown and shows 00 in every field.
							if (mHour == 0 && mMin == 0 && mSecond == 0)
							{
								isTimeLastaOver = false;
								stopLoop();
								hours_tv.setText("00");
								minutes_tv.setText("00");
								seconds_tv.setText("00");
							}
						}
					}
				});
			}

		} catch (ParseException e1)
		{
			e1.printStackTrace();
		}
	}

	private void stopLoop()
	{

		// Safe to call repeatedly; a null or already ended subscription is left alone.
		if (subscription_auto != null && !subscription_auto.isUnsubscribed())
		{
			subscription_auto.unsubscribe();
		}
	}

	@Override
	protected void gainDatas()
	{

		// Offline, the network error page is shown with isNoDatas false, so tapping it calls this
		// method again.
		if (CommUtils.isNetworkAvailable(getActivity()))
		{
			gainThreeInterface();

		} else
		{
			isNoDatas = false;
			netWorkError();
		}

	}

	/**
	 * Chooses how to get the shop id. On the first run, or when location is in use, it posts city
	 * and coordinates with an empty address id and null deliveries. Delivery type 0 posts the
	 * saved address id with deliveries 1. Type 1 loads categories straight from the Session id or
	 * shows the no-service page. Any other type sends no request.
	 */
	private void gainThreeInterface()
	{

		/**
		 * 判断是否第一次进入应用程序,如果为true为第一次
		 */
		boolean isfirshin = PreferenceManager.getInstance().getSaveBooleanData("p_isfirstin", false);

		// 配送地址cityName
		String curCity = PreferenceManager.getInstance().getSaveStringData("pref_title_devercityname", mSession.getCurCity());

		// The stored city falls back to the Session city both when the key is missing and when its
		// value is empty.
		if (TextUtils.isEmpty(curCity))
		{
			curCity = mSession.getCurCity();
		}

		// 配送地址经纬度
		String latitude = PreferenceManager.getInstance().getSaveStringData("pref_title_deverlatitude", "");

		String longitude = PreferenceManager.getInstance().getSaveStringData("pref_title_deverlongitude", "");

		// 如果为第一次进入程序
		if (isfirshin)
		{
			// 根据地址经纬度等去请求shopid
			gainGetshopInfo(curCity, latitude, longitude, "", null);
		}

		/**
		 * 如果为非第一次进入程序,判断当前定位是否使用
		 */
		else
		{
			// 获取当前定位是否正常
			boolean is_location_logic = mSession.isLocation_logic();

			// 使用定位时,直接拿定位请求shopid
			if (is_location_logic)
			{
				// 根据地址经纬度等去请求shopid
				gainGetshopInfo(curCity, latitude, longitude, "", null);
			}

			// 根据配送类型判断走shopinfo还是直接请求服务器拿数据
			else
			{
				// Read only when location is not in use; it decides between the address-based
				// lookup and the store's own shop id.
				int title_homeorstoreorlocal_flag = mSession.getDeliveryType();

				// 如果为首页
				if (title_homeorstoreorlocal_flag == 0)
				{
					// 带上当前配送地址的id去请求shopInfo
					String addressId = (String) PreferenceManager.getInstance().getSaveStringData("pref_title_deverid", "");
					gainGetshopInfo(curCity, latitude, longitude, addressId, 1);
				}

				/**
				 * 如果为门店,判断session是否有shopid,如果没有提示暂无服务
				 */
				else if (title_homeorstoreorlocal_flag == 1)
				{
					String shopid = mSession.getShopId();

					if (!TextUtils.isEmpty(shopid))
					{
						// 首页分类请求服务器的数据
						gaindataServer(shopid);

					} else
					{
						// 暂时无服务
						method_serverNodatas();
					}
				}
			}
		}

	}

	/**
	 * 获得banners
	 */
	private void gainBanners()
	{

		// The URL is the banner base plus "/" and the Session shop id, sent as a POST with no body
		// parameters.
		String requestUrl = Constants.getInstance().getBanners() + "/" + mSession.getShopId();

		HttpUtil.sendNoParamsPost(requestUrl, new JsonHttpResponseHandler("utf-8")
		{

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
			{
				super.onFailure(statusCode, headers, responseString, throwable);

				// A plain-text failure passes an empty list, which makes setViewPagerData hide the
				// banner block.
				setViewPagerData(new ArrayList<Shuffling>(), true);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
			{
				super.onFailure(statusCode, headers, throwable, errorResponse);

				// Only status 400 with code "-100" clears the pager and hides the block. Any other
				// error body leaves the current banners in place, and a missing body hides the
				// block.
				if (errorResponse != null)
				{
					if (statusCode == 400)
					{
						SingleObjectTools singleObjectTools = SingleObjectTools.getSingleObject(errorResponse.toString());

						if (TextUtils.equals(singleObjectTools.getCode(), "-100"))
						{
							if (homePagerAdapter != null)
							{
								homePagerAdapter.clearDatas();
							}

							if (indicator != null)
							{
								indicator.notifyDataSetChanged();
							}

							setViewPagerData(new ArrayList<Shuffling>(), true);
						}
					}

				} else
				{
					// 上面中间隐藏
					topRepalce(false);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response)
			{
				if (response != null)
				{
					// Only code "200" with a non-empty list replaces the banners. An empty or null
					// list hides the block, and any other code keeps what is shown.
					BannerTools bannerTools = BannerTools.getBanners(response.toString());

					if (bannerTools != null && TextUtils.equals(bannerTools.getCode(), "200"))
					{
						ArrayList<Shuffling> bannerBeans = (ArrayList<Shuffling>) bannerTools.getData();

						if (bannerBeans != null && !bannerBeans.isEmpty())
						{
							// 清除旧数据
							if (homePagerAdapter != null)
							{
								// Empties the old adapter and refreshes the indicator before the
								// new adapter is built, so the dots never count stale pages.
								homePagerAdapter.clearDatas();
							}

							if (indicator != null)
							{
								indicator.notifyDataSetChanged();
							}

							// 添加数据
							setViewPagerData(bannerBeans, true);

						} else
						{
							// 上面中间隐藏
							topRepalce(false);
						}
					}
				}
			}

		});
	}

	/**
	 * 获得广告图片
	 */
	private void getHomeAdPicture()
	{

		String shopid = mSession.getShopId();

		// The ad request uses the same "/" + shop id form as the other requests, sent as a GET.
		// Both failure handlers only call super, so on failure the header keeps its previous ad
		// content.
		String requestUrl = Constants.getInstance().getHomeAdPicture() + "/" + shopid;
		HttpUtil.sendNoParamsGet(getActivity(), requestUrl, new JsonHttpResponseHandler("utf-8")
		{

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
			{
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
			{
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response)
			{
				super.onSuccess(statusCode, headers, response);

				if (response != null)
				{
					// Content changes only when the parsed code is "200" and data is present.
					HomeAdvTools homeAdvTools = HomeAdvTools.gethomeAdvTools(response.toString());

					if (homeAdvTools != null && TextUtils.equals(homeAdvTools.getCode(), "200"))
					{
						// 拿到数据
						HomeAdvBean homeAdvBean = homeAdvTools.getData();

						if (homeAdvBean != null)
						{
							// 限时抢购
							ArrayList<Shuffling> adList1 = homeAdvBean.getAdList1();

							// 第二类的
							ArrayList<Shuffling> adList2 = homeAdvBean.getAdList2();

							// 第四类的
							ArrayList<Shuffling> adList3 = homeAdvBean.getAdList3();

							// 第三类的
							ArrayList<Shuffling> adList4 = homeAdvBean.getAdList4();

							/****************** 逻辑是否为空 ,改变中间显示**************/

							// 如果为空,直接隐藏中间那个商家利益条
							if (adList1 == null && adList2 == null)
							{
								// adList1 为null ,adList2 为null 把上面关了,
								if (adList1 == null && adList2 == null)
								{
									// 隐藏上面
									layoutTopPromotion.post(new Runnable()
									{

										@Override
										public void run()
										{
											if (layoutTopPromotion.getVisibility() == View.VISIBLE)
											{
												layoutTopPromotion.setVisibility(View.GONE);
											}
										}
									});

								}
							}

							else
							{
								// 有数据
								if ((adList1 == null || adList1.isEmpty()) && (adList2 == null || adList2.isEmpty()))
								{
									// 隐藏上面
									layoutTopPromotion.post(new Runnable()
									{

										@Override
										public void run()
										{
											if (layoutTopPromotion.getVisibility() == View.VISIBLE)
											{
												layoutTopPromotion.setVisibility(View.GONE);
											}
										}
									});

								}

								else
								{
									// 显示上面
									layoutTopPromotion.post(new Runnable()
									{

										@Override
										public void run()
										{
											if (layoutTopPromotion.getVisibility() == View.GONE)
											{
												layoutTopPromotion.setVisibility(View.VISIBLE);
											}
										}
									});
								}
							}

							// Each fill method handles null and empty lists itself, so all four
							// run whatever visibility was chosen. adList3 fills the four-column
							// grid and adList4 fills gridViewTwo.
							addList1(adList1);
							addList2(adList2);
							addList3(adList3);
							addList4(adList4);
						}
					}
				}
			}

		});
	}

	private void dissMissOutHome()
	{

		// Skips the dialog when the activity is finishing. Otherwise it dismisses if showing,
		// cancels, and drops the reference so a new one can be created.
		if (progressHUDServer != null && !getActivity().isFinishing())
		{
			if (progressHUDServer.isShowing())
			{
				progressHUDServer.dismiss();
			}
			progressHUDServer.cancel();
			progressHUDServer = null;
		}
	}

	/**
	 * 获得首页分类数据
	 */
	public void gaindataServer(final String _curShopIdInfo)
	{
		// Closes any earlier waiting dialog before opening a new one, so only the newest is
		// tracked. The start time is kept for timeOutHandler in the failure path.
		String requestUrl = Constants.getInstance().getHomeCategory() + "/" + _curShopIdInfo;

		dissMissOutHome();
		progressHUDServer = CommUtils.waitingDialog(getActivity());
		final long timeStartServer = System.currentTimeMillis();

		HttpUtil.sendNoParamsGet(getActivity(), requestUrl, new JsonHttpResponseHandler("utf-8")
		{
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
			{
				super.onFailure(statusCode, headers, responseString, throwable);

				// A plain-text failure shows the network error page with isNoDatas false, so a tap
				// retries. It also ends the pull-to-refresh spinner.
				isNoDatas = false;
				dissMissOutHome();
				netWorkError();

				if (homeAdapter != null)
				{
					homeAdapter.notifyDataSetChanged();
				}

				// 下拉刷新或者提示数据
				if (myListview != null)
				{
					myListview.onRefreshComplete();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
			{
				super.onFailure(statusCode, headers, throwable, errorResponse);

				// The network error page is set first. Only status 400 with code "-100" then
				// switches to the no-service state, leaving isNoDatas true. The status code then
				// goes to timeOutHandler and CommUtils.OnFailFiveHundredFragment.
				isNoDatas = false;
				dissMissOutHome();
				netWorkError();

				// 400且-100时提示暂时无服务
				if (errorResponse != null)
				{
					if (statusCode == 400 && errorResponse != null)
					{
						SingleObjectTools singleObjectTools = SingleObjectTools.getSingleObject(errorResponse.toString());

						if (singleObjectTools != null)
						{
							if (TextUtils.equals(singleObjectTools.getCode(), "-100"))
							{
								method_serverNodatas();

							}
						}
					}
				}
				// 超时处理
				timeOutHandler(timeStartServer, statusCode);

				CommUtils.OnFailFiveHundredFragment(HomeFragmentSePhase.this, statusCode);

				if (homeAdapter != null)
				{
					homeAdapter.notifyDataSetChanged();
				}

				// 下拉刷新或者提示数据
				if (myListview != null)
				{
					myListview.onRefreshComplete();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, final JSONObject response)
			{
				isNoDatas = false;
				dissMissOutHome();

				// The dialog and the loading view are closed before parsing, whatever the body
				// holds.
				loadingGone();

				if (response != null)
				{

					// Without a scheduler, subscribe runs this synchronously on the thread that
					// called onSuccess, so parsing and posting the two messages finish before
					// onSuccess returns.
					Observable.create(new Observable.OnSubscribe<ArrayList<HomeResponseEntity>>()
					{

						@Override
						public void call(Subscriber<? super ArrayList<HomeResponseEntity>> subscriber)
						{

							try
							{
								// 此处执行发送下一条数据代码
								if (!subscriber.isUnsubscribed())
								{
									HomeResponseTools homeResponseTools = HomeResponseTools.getHomeResponse(response.toString());

									// Only code "200" triggers the banner and ad requests and
									// emits the category list. Any other code shows the network
									// error page and ends the refresh without emitting anything.
									if (homeResponseTools != null && TextUtils.equals(homeResponseTools.getCode(), "200"))
									{
										// shopid 有效请求banners
										Message messageGainBanner = mHandler.obtainMessage(255);
										mHandler.sendMessage(messageGainBanner);

										// 获得广告图片
										Message messagegainPromotion = mHandler.obtainMessage(296);
										mHandler.sendMessage(messagegainPromotion);
										// 订阅者接收数据
										subscriber.onNext(homeResponseTools.getData());
										subscriber.onCompleted();
									} else
									{
										netWorkError();

										if (myListview != null)
										{
											myListview.onRefreshComplete();
										}
									}
								}
							} catch (Exception e)
							{
								// 将异常传递给接收者
								subscriber.onError(e);
							}

						}
					}).subscribe(new Subscriber<ArrayList<HomeResponseEntity>>()
					{
						@Override
						public void onCompleted()
						{
						}

						@Override
						public void onError(Throwable arg0)
						{
							LogUtils.d("itchen--" + arg0.getMessage());
						}

						@Override
						public void onNext(ArrayList<HomeResponseEntity> responseEntitys)
						{
							// A non-empty list replaces the adapter's contents in place (clear,
							// then addAll). An empty or null list shows the no-service page
							// instead.
							if (responseEntitys != null)
							{

								// 如果是空集合提示用户暂未开通服务
								if (!responseEntitys.isEmpty())
								{
									// 清除旧数据
									if (homeResponseEntitys != null && !homeResponseEntitys.isEmpty())
									{
										homeResponseEntitys.clear();
									}

									homeResponseEntitys.addAll(responseEntitys);

									if (myListview != null)
									{
										if (homeAdapter != null)
										{
											homeAdapter.notifyDataSetChanged();
										}

										// 下拉刷新或者提示数据
										myListview.onRefreshComplete();
									}

								} else
								{
									method_serverNodatas();
								}

							} else
							{
								method_serverNodatas();
							}

						}

					});

				}
			}
		});
	}

	/**
	 * 首页顶部轮播图更新界面
	 * 
	 * @param _imgList
	 * @param indexFlag
	 */
	protected void setViewPagerData(final ArrayList<Shuffling> _imgList, boolean indexFlag)
	{

		// 判断banners是否有数据时才显示
		if (indexFlag)
		{

			if (!_imgList.isEmpty())
			{
				// 上面中间显示
				topRepalce(true);

				// Empties the previous adapter's own list before replacing it, so its pages drop
				// out on the next layout.
				if (homePagerAdapter != null)
				{
					homePagerAdapter.clearDatas();
					homePagerAdapter = null;
				}

				// The adapter keeps _imgList by reference, and the click handler below indexes the
				// same list, so a page position always maps to its banner.
				homePagerAdapter = new HomePagerAdapter(_imgList);

				if (homeViewPager != null)
				{
					homeViewPager.setAdapter(homePagerAdapter);

					if (indicator != null)
					{
						indicator.setViewPager(homeViewPager);
						indicator.setSnap(true);
						indicator.notifyDataSetChanged();
					}

					// 启动自动轮换
					homeViewPager.setScrollFactgor(5.0);
					homeViewPager.setOffscreenPageLimit(4);
					homeViewPager.startAutoScroll(2000);

					// 单击事件
					homeViewPager.setOnPageClickListener(new AutoScrollViewPager.OnPageClickListener()
					{
						@Override
						public void onPageClick(AutoScrollViewPager autoScrollPager, int position)
						{
							Shuffling shuffling = _imgList.get(position);
							// Type 1 is used for banner clicks; the header images and the
							// flash-sale block pass 0.
							CommUtils.IntentToBanner(1, shuffling, getActivity(), getActivity());
						}
					});

				} else
				{
					// 上面中间隐藏
					topRepalce(false);
				}
			} else
			{
				// 上面中间隐藏
				topRepalce(false);
			}

		} else
		{
			// 上面中间隐藏
			topRepalce(false);
		}

	}

	/**
	 * 计算时间,秒为基数
	 * 
	 */
	private void computeTime()
	{
		// Counts down one second with borrow. For example, 1:00:00 becomes 0:59:59, and 0:00:00
		// would borrow past zero, so it is clamped to 0:00:00.
		mSecond--;
		if (mSecond < 0)
		{
			// 重新计算分钟
			mMin--;
			mSecond = 59;
			if (mMin < 0)
			{
				// 重新计算小时
				mMin = 59;
				mHour--;
				if (mHour < 0)
				{
					mHour = 0;
					mMin = 0;
					mSecond = 0;
				}
			}
		}
	}

	/**
	 * Inflates one image page per banner. getItemPosition returns POSITION_NONE, so after
	 * clearDatas calls notifyDataSetChanged every existing page is dropped.
	 */
	private class HomePagerAdapter extends PagerAdapter
	{
		private ArrayList<Shuffling> mDataimgList = new ArrayList<Shuffling>();

		public HomePagerAdapter(ArrayList<Shuffling> _imgList)
		{
			this.mDataimgList = _imgList;
		}

		/**
		 * 初始化每一界面,完毕后添加到container
		 * 
		 * @param container
		 * @param position
		 * @return
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			View viewPage = View.inflate(getActivity(), R.layout.viewpageritems, null);

			final ImageView imageViewItem = (ImageView) viewPage.findViewById(R.id.imageviewPageritem);

			// An empty list still adds a bare page, so the return value is always attached to the
			// container.
			if (!mDataimgList.isEmpty())
			{
				imageViewItem.setScaleType(ImageView.ScaleType.CENTER_CROP);

				// Banner images use the rectangular placeholder set while loading, for empty URLs
				// and on failure.
				ImageLoader.getInstance().displayImage(mDataimgList.get(position).getImageUrl(), imageViewItem, optionsBanner);

				container.addView(viewPage);
			}

			else
			{
				container.addView(viewPage);
			}

			return viewPage;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((View) object);

		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{
			return arg0 == arg1;
		}

		/**
		 * Clears the same list object passed to the constructor, so anyone else holding that list
		 * sees it emptied too.
		 */
		public void clearDatas()
		{

			if (mDataimgList != null)
			{
				if (!mDataimgList.isEmpty())
				{
					mDataimgList.clear();
				}

				notifyDataSetChanged();
			}

		}

		/**
		 * 返回POSITION_NONE,刷新时重建所有页面
		 */
		@Override
		public int getItemPosition(Object object)
		{
			return POSITION_NONE;
		}

		@Override
		public int getCount()
		{
			return mDataimgList.size();
		}
	}

	/**
	 * 暂时服务
	 */
	private void method_serverNodatas()
	{
		// The flag is set before the page is shown, so the next tap on it goes to the address or
		// login flow.
		isNoDatas = true;
		// 服务器没拿到shopid暂时没有提供服务
		serverNodatas("抱歉,当前地址尚未开通服务,敬请期待哦~", "切换地址", R.drawable.noaddress_error);
	}

	// 关闭加载界面
	private void disMissShopInfo()
	{
		// Same close-and-drop sequence as dissMissOutHome, applied to the shop-info dialog.
		if (progressHUDShopInfo != null && !getActivity().isFinishing())
		{
			if (progressHUDShopInfo.isShowing())
			{
				progressHUDShopInfo.dismiss();
			}
			progressHUDShopInfo.cancel();
			progressHUDShopInfo = null;
		}
	}

	/**
	 * 首页请求shopInfo
	 */

	private ProgressHUD progressHUDShopInfo;

	/**
	 * Sends the five values as a JSON body. deliveries is null on the first-run and location paths
	 * and 1 for a saved address.
	 */
	private void gainGetshopInfo(String _city, String _latitude, String _longitude, String _addressId, Integer _deliveries)
	{

		String requestUrl = Constants.getInstance().getShopinfo();

		try
		{
			final Map<String, Object> jsonObject = new HashMap<String, Object>();

			jsonObject.put("city", _city);
			jsonObject.put("latitude", _latitude);
			jsonObject.put("longitude", _longitude);
			jsonObject.put("addressId", _addressId);
			jsonObject.put("deliveries", _deliveries);

			// Any earlier shop-info dialog is closed first, so only one is tracked.
			disMissShopInfo();
			progressHUDShopInfo = CommUtils.waitingDialog(getActivity());
			final long timeStartShopinfo = System.currentTimeMillis();

			HttpUtil.sendJsonParams(getActivity(), requestUrl, jsonObject, new JsonHttpResponseHandler("utf-8")
			{

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
				{

					// Any plain-text failure shows the network error page. Status 500 also clears
					// the Session shop id and switches to the no-service state.
					super.onFailure(statusCode, headers, responseString, throwable);
					disMissShopInfo();

					isNoDatas = false;
					netWorkError();

					// 服务错误
					if (statusCode == 500)
					{
						mSession.setShopid("", "", false);
						method_serverNodatas();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
				{
					// Clears the shop id and shows the no-service page for a missing error body,
					// for any status other than 400, and for 400 with code "-100" or "400". Those
					// two codes also toast the server's message. Status 400 with any other code
					// changes nothing beyond the error flag. timeOutHandler then receives the
					// start time and status.
					super.onFailure(statusCode, headers, throwable, errorResponse);
					disMissShopInfo();

					isNoDatas = false;
					// 错误提示
					if (errorResponse != null)
					{

						if (statusCode == 400)
						{
							SingleObjectTools singleObjectTools = SingleObjectTools.getSingleObject(errorResponse.toString());

							if (singleObjectTools != null)
							{
								String errorMessage = singleObjectTools.getError();

								String code = singleObjectTools.getCode();

								// 不在服务范围之内,提示用户当前未开通
								if (TextUtils.equals(code, "-100"))
								{
									method_serverNodatas();
									mSession.setShopid("", "", false);

									if (!TextUtils.isEmpty(errorMessage))
									{
										// 提示用户当前未开通服务
										CommUtils.displayToastShort(getActivity(), errorMessage);
									}

								} else if (TextUtils.equals(code, "400"))
								{
									method_serverNodatas();
									mSession.setShopid("", "", false);
									if (!TextUtils.isEmpty(errorMessage))
									{
										// 提示用户当前未开通服务
										CommUtils.displayToastShort(getActivity(), errorMessage);
									}
								}
							}
						}

						else
						{
							method_serverNodatas();
							mSession.setShopid("", "", false);
						}
					}

					else
					{
						method_serverNodatas();
						mSession.setShopid("", "", false);
					}

					// 超时处理
					timeOutHandler(timeStartShopinfo, statusCode);

				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response)
				{

					// Code "200" with a non-empty shop info id stores the parent id and shop id in
					// the Session. Codes "400" and "-100", and an unparsable body, show the
					// no-service page. An empty or unknown code only closes the dialog.
					disMissShopInfo();
					isNoDatas = false;
					if (response != null)
					{

						SingleShopIdTools singleTools = SingleShopIdTools.getSingle(response.toString());

						if (singleTools != null)
						{
							String code = singleTools.getCode();

							if (!TextUtils.isEmpty(code))
							{
								if (TextUtils.equals(code, "200"))
								{
									ShopIdInfo shopIdInfo = singleTools.getData();

									// shopid
									String parentID;
									String shopID;

									if (shopIdInfo != null)
									{
										parentID = shopIdInfo.getParentId();
										shopID = shopIdInfo.getShopInfoId();

										// 保存用户shopid
										if (!TextUtils.isEmpty(shopID))
										{
											mSession.setShopid(parentID, shopID, false);
										}
									}

								} else if (TextUtils.equals(code, "400"))
								{
									method_serverNodatas();

								} else if (TextUtils.equals(code, "-100"))
								{
									// 提示该地址暂未开通服务
									method_serverNodatas();
								}
							}

						} else
						{
							method_serverNodatas();
						}
					}
				}
			});

		} catch (Exception e)
		{
			// Exceptions raised while building or sending the request are only printed.
			e.printStackTrace();
		}
	}

	/**
	 * GridView四个Shuffling
	 * 
	 * @param adList3
	 */
	private void addList3(final ArrayList<Shuffling> adList3)
	{
		// Clears first so stale items never remain. A null or empty group hides the grid, and a
		// non-empty one shows it and notifies the adapter.
		if (!mShufflingFour.isEmpty())
		{
			mShufflingFour.clear();
		}

		if (adList3 != null)
		{
			mShufflingFour.addAll(adList3);

			if (!mShufflingFour.isEmpty())
			{
				if (gridViewFour.getVisibility() == View.GONE)
				{
					gridViewFour.setVisibility(View.VISIBLE);
				}

				if (gridViewFourAdapter != null)
				{
					gridViewFourAdapter.notifyDataSetChanged();
				}

			} else
			{
				if (gridViewFour.getVisibility() == View.VISIBLE)
				{
					gridViewFour.setVisibility(View.GONE);
				}
			}

		} else
		{
			if (gridViewFour.getVisibility() == View.VISIBLE)
			{
				gridViewFour.setVisibility(View.GONE);
			}
		}

	}

	private void addList4(ArrayList<Shuffling> _adList4)
	{
		// Same rule as addList3, applied to mShufflingTwo and gridViewTwo.
		if (!mShufflingTwo.isEmpty())
		{
			mShufflingTwo.clear();
		}

		if (_adList4 != null)
		{
			mShufflingTwo.addAll(_adList4);

			if (!mShufflingTwo.isEmpty())
			{
				if (gridViewTwo.getVisibility() == View.GONE)
				{
					gridViewTwo.setVisibility(View.VISIBLE);
				}

				if (gridViewTwoAdapter != null)
				{
					gridViewTwoAdapter.notifyDataSetChanged();
				}

			} else
			{
				if (gridViewTwo.getVisibility() == View.VISIBLE)
				{
					gridViewTwo.setVisibility(View.GONE);
				}
			}

		} else
		{
			if (gridViewTwo.getVisibility() == View.VISIBLE)
			{
				gridViewTwo.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Sets the scale type from the load result. A completed load with a non-empty URI stretches
	 * the image to fit (FIT_XY). Failure, cancellation or an empty URI use center crop.
	 */
	private class ImageListener implements ImageLoadingListener
	{
		private ImageView imageViewListener;

		public ImageListener(ImageView imagelistener)
		{
			this.imageViewListener = imagelistener;
		}

		@Override
		public void onLoadingStarted(String s, View view)
		{

		}

		@Override
		public void onLoadingFailed(String s, View view, FailReason failReason)
		{
			imageViewListener.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}

		@Override
		public void onLoadingComplete(String s, View view, Bitmap bitmap)
		{
			if (!TextUtils.isEmpty(s))
			{
				// 包裹背景全拉伸
				imageViewListener.setScaleType(ImageView.ScaleType.FIT_XY);
			}

			else
			{
				// 正常是,中间裁剪
				imageViewListener.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
		}

		@Override
		public void onLoadingCancelled(String s, View view)
		{
			imageViewListener.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
	}

	private void addList2(ArrayList<Shuffling> _adList2)
	{

		if (_adList2 != null)
		{

			if (!_adList2.isEmpty())
			{
				// The first item fills the upper image and the second, if present, fills the lower
				// one. Each image opens its own item with banner type 0.
				final Shuffling shuffling0 = _adList2.get(0);

				if (shuffling0 != null)
				{
					String imageUrlRightTop = shuffling0.getImageUrl();
					ImageLoader.getInstance().displayImage(imageUrlRightTop, mImageViewRightTop, optionsNomal, new ImageListener(mImageViewRightTop));

					// 返回对象
					mImageViewRightTop.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							CommUtils.IntentToBanner(0, shuffling0, getActivity(), getActivity());
						}
					});
				}

				// =========================== 第二个===============================
				if (_adList2.size() > 1)
				{
					final Shuffling shuffling1 = _adList2.get(1);

					if (shuffling1 != null)
					{
						String imageUrlRightBottom = shuffling1.getImageUrl();

						ImageLoader.getInstance().displayImage(imageUrlRightBottom, mImageViewLeftBottom, optionsNomal, new ImageListener(mImageViewLeftBottom));

						mImageViewLeftBottom.setOnClickListener(new View.OnClickListener()
						{

							@Override
							public void onClick(View v)
							{
								CommUtils.IntentToBanner(0, shuffling1, getActivity(), getActivity());
							}
						});

					}
				}

			} else
			{
				// With no items, both images are reloaded with an empty URI, which brings up the
				// options' placeholder images.
				ImageLoader.getInstance().displayImage("", mImageViewRightTop, optionsNomal, new ImageListener(mImageViewRightTop));
				ImageLoader.getInstance().displayImage("", mImageViewLeftBottom, optionsNomal, new ImageListener(mImageViewLeftBottom));
			}

		} else
		{
			ImageLoader.getInstance().displayImage("", mImageViewRightTop, optionsNomal, new ImageListener(mImageViewRightTop));
			ImageLoader.getInstance().displayImage("", mImageViewLeftBottom, optionsNomal, new ImageListener(mImageViewLeftBottom));
		}
	}

	private void addList1(final ArrayList<Shuffling> _adList1)
	{

		if (_adList1 != null)
		{

			if (!_adList1.isEmpty())
			{
				// A non-empty group makes the flash-sale block visible. Only its first item is
				// used for the image, the countdown and the click.
				if (layoutQiangGou.getVisibility() == View.GONE)
				{
					layoutQiangGou.setVisibility(View.VISIBLE);
				}

				final String imageUrl = _adList1.get(0).getImageUrl();

				if (!TextUtils.isEmpty(imageUrl))
				{
					ImageLoader.getInstance().displayImage(imageUrl, iv_home_fregment_qianggou, optionsNomal, new ImageListener(iv_home_fregment_qianggou));

				} else
				{
					ImageLoader.getInstance().displayImage("", iv_home_fregment_qianggou, optionsNomal, new ImageListener(iv_home_fregment_qianggou));
				}

				// The item's promotion end time is the countdown target, and the device's current
				// local time is the reference.
				String starttime = _adList1.get(0).getPromotionEndTime();
				// 本地系统的当前时间
				String endtime = TimeUtils.getCurTimeString();

				if (!TextUtils.isEmpty(starttime))
				{
					// 时分秒倒计时

					stopLoop();
					// stopLoop runs first, so methodCuntdownTimeToStart always creates a new
					// ticker for the new target.
					methodCuntdownTimeToStart(starttime, endtime);

					layoutQiangGou.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							CommUtils.IntentToBanner(0, _adList1.get(0), getActivity(), getActivity());
						}
					});

				}

				else
				{
					// Without an end time the counter is fixed at 00, but the block still opens
					// the item when tapped.
					stopLoop();

					hours_tv.setText("00");
					minutes_tv.setText("00");
					seconds_tv.setText("00");
					layoutQiangGou.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							CommUtils.IntentToBanner(0, _adList1.get(0), getActivity(), getActivity());
						}
					});
				}

			} else
			{
				// A null or empty group resets the counter and the image through timeNull.
				timeNull();
			}

		} else
		{
			timeNull();

		}
	}

	private void timeNull()
	{
		// Stops the ticker, shows 00 in all three fields and reloads the flash-sale image with an
		// empty URI so its placeholder appears.
		stopLoop();
		hours_tv.setText("00");
		minutes_tv.setText("00");
		seconds_tv.setText("00");
		ImageLoader.getInstance().displayImage("", iv_home_fregment_qianggou, optionsNomal, new ImageListener(iv_home_fregment_qianggou));
	}

	/**
	 * 头部四个入口的点击事件
	 */
	private class ClickEvent implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// 防止快速重复点击
			if (!DoubleClickListener.isFastDoubleClick())
			{
				// rl_tm opens Method_teMai with an empty argument. rl_gjdj switches the tab host
				// to "frag_2" when one is present. rl_yhq opens coupons, or login with code 250
				// when logged out. rl_hyk opens StoreListActivity.
				switch (v.getId())
				{
				case R.id.rl_tm:
					CommUtils.Method_teMai("", getActivity());
					break;

				case R.id.rl_gjdj:
					if (mSession != null && mSession.getFragmenttabHost() != null)
					{
						mSession.getFragmenttabHost().setCurrentTabByTag("frag_2");
					}
					break;

				case R.id.rl_yhq:
					// 未登录时先登录
					if (mSession.isLogin())
					{
						methodToConpon();
					} else
					{
						CommUtils.intentToLogin(getActivity(), 250);
					}
					break;

				case R.id.rl_hyk:
				{
					Intent intentToStore = new Intent();
					intentToStore.setClass(getActivity(), StoreListActivity.class);
					startActivity(intentToStore);
					break;
				}

				default:
					break;
				}
			}
		}
	}

}
