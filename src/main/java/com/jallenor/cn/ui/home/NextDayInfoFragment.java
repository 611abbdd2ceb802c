/*
 * Shows a pull-to-refresh grid of child categories for one category that arrives in the fragment
 * arguments, and opens a goods detail screen when a cell is tapped. onCreate reads the category id
 * and starts the first fetch at once, before any view exists. gainDatas checks connectivity and
 * then calls gainServerDatas, which sends a GET request and shows a waiting dialog. On success it
 * refills mDataRresources in place, and the grid adapter reads that same list. Failures dismiss
 * the dialog, report a network error, and pass 400, timeout and 500 cases to shared helpers;
 * pulling down from the top runs the same fetch again.
 */
package com.jallenor.cn.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallenor.cn.Session;
import com.jallenor.cn.constant.Constants;
import com.jallenor.cn.listener.HttpUtil;
import com.jallenor.cn.response.ShopProCategoryBean;
import com.jallenor.cn.response.ShopProCategoryNextDayBean;
import com.jallenor.cn.response.ShopProCategoryNextDayTools;
import com.jallenor.cn.response.SingleObjectTools;
import com.jallenor.cn.ui.FragmentClamour;
import com.jallenor.cn.ui.shopcart.ShopGoodsDetailActivity;
import com.jallenor.cn.utils.CommUtils;
import com.jallenor.cn.utils.LogUtils;
import com.jallenor.cn.views.ProgressHUD;
import com.mimerel.chiefsteward.R;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;

public class NextDayInfoFragment extends FragmentClamour {
	private View view_nextdayinfofragment;
	private PullToRefreshGridView expandableGridview;
	private ProgressHUD progressHUDGridInfo;
	private NextDayGridAdapter nextDayGridAdapter;
	/**
	 * The adapter holds this exact list object, so it is only cleared and refilled, never
	 * reassigned; the grid shows changes only after notifyDataSetChanged.
	 */
	private ArrayList<ShopProCategoryNextDayBean> mDataRresources = new ArrayList<ShopProCategoryNextDayBean>();
	/**
	 * Holds the most recent parse subscriber so that onDestroy can unsubscribe it; each successful
	 * response replaces it.
	 */
	private Subscriber<ArrayList<ShopProCategoryNextDayBean>> subscriber;
	/**
	 * Set once from the arguments in method_bundle; every later pull-to-refresh fetch reuses it.
	 */
	private String shopProCategoryId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fetch starts here, before onCreateView, so the success path null-checks the adapter
		// and grid. Data that arrives early still appears, because the adapter later built in
		// initViews wraps the same list.
		method_bundle();
	}

	/**
	 * 获取上个fragment传递过来的数据
	 */

	private void method_bundle() {
		// There is no scheduler, so getArguments is emitted synchronously on the calling thread.
		// If the arguments are null or lack "key", the exception thrown inside onNext is caught by
		// this try and only logged; shopProCategoryId then stays null and no request is made.
		Observable.create(new Observable.OnSubscribe<Bundle>() {
			@Override
			public void call(Subscriber<? super Bundle> observer) {
				try {
					if (!observer.isUnsubscribed()) {
						observer.onNext(getArguments());
						observer.onCompleted();
					}
				} catch (Exception e) {
					observer.onError(e);
				}
			}
		}).subscribe(new Subscriber<Bundle>() {
			@Override
			public void onCompleted() {
			}
			
			@Override
			public void onError(Throwable throwable) {
				LogUtils.e(throwable.getMessage());
			}

			@Override
			public void onNext(Bundle bundle) {
				// 获取上个界面传递过来的数据
				ShopProCategoryBean floorCategoryEntry = (ShopProCategoryBean) bundle.get("key");
				shopProCategoryId = floorCategoryEntry.getShopProCategoryId();
				// 网络请求
				gainDatas();
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dismisses any waiting dialog still open when the view is torn down, so it does not
		// outlive the grid it was covering.
		disMisssNextDayInfo();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (subscriber != null && !subscriber.isUnsubscribed()) {
			subscriber.unsubscribe();
		}
	}

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	// The view is inflated once and cached, so initViews runs only on the first call and later
	// calls return the same grid and adapter.
	if (view_nextdayinfofragment == null) {
		view_nextdayinfofragment = inflater.inflate(R.layout.nextdayinfofragment, container, false);
		// 加载中...
		initLoading(view_nextdayinfofragment);
		// 初始化控件
		initViews(view_nextdayinfofragment);
	}
	Session.handlerFragment(view_nextdayinfofragment);
	return view_nextdayinfofragment;
}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	
	private void initViews(View nextdayinfofragment) {
		expandableGridview = (PullToRefreshGridView) nextdayinfofragment.findViewById(R.id.expandablegridview);
		// Only pulling from the top is enabled, and that pull triggers onRefresh below.
		expandableGridview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		ILoadingLayout startLoading = expandableGridview.getLoadingLayoutProxy(true, false);
		startLoading.setPullLabel("下拉刷新");
		startLoading.setRefreshingLabel("正在加载...");
		startLoading.setReleaseLabel("释放即可刷新");

		ILoadingLayout endLoading = expandableGridview.getLoadingLayoutProxy(false, true);
		endLoading.setPullLabel("上拉加载更多");
		endLoading.setRefreshingLabel("正在加载...");
		endLoading.setReleaseLabel("释放即可加载");

		expandableGridview.setScrollingWhileRefreshingEnabled(true);

		// The fragment's own list is passed in, so filling mDataRresources fills the adapter.
		nextDayGridAdapter = new NextDayGridAdapter(getActivity(), getActivity(), mDataRresources);
		expandableGridview.setAdapter(nextDayGridAdapter);

		expandableGridview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				// 刷新数据
				if (expandableGridview != null) {
					// Posting defers the fetch to a later turn of the UI loop instead of running
					// it inside the refresh callback.
					expandableGridview.post(new Runnable() {
						@Override
						public void run() {
							gainDatas();
						}
					});
				}
			}
		});

		// 条目点击事件
		expandableGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped cell's id and name go to the detail screen under the extras
				// "category_title" and "extra_category_id".
				ShopProCategoryNextDayBean shopProCategoryBean = (ShopProCategoryNextDayBean) nextDayGridAdapter.getItem(position);
				if (shopProCategoryBean != null) {
					String shopProCategoryid = shopProCategoryBean.getShopProCategoryId();
					String shopProCategoryName = shopProCategoryBean.getShopProCategoryName();

					Intent intentTolist = new Intent();
					intentTolist.setClass(getActivity(), ShopGoodsDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("category_title", shopProCategoryName);
					bundle.putString("extra_category_id", shopProCategoryid);
					intentTolist.putExtras(bundle);
					getActivity().startActivity(intentTolist);
				}
			}
		});

	}

	@Override
	public void onClickNodata(View view) {

	}

	@Override
	protected void gainDatas() {
		// When offline, no request is sent and the current list is kept; only the refresh
		// indicator is ended so a pull does not spin forever.
		if (CommUtils.isNetworkAvailable(getActivity())) {
			gainServerDatas(shopProCategoryId);
		} else if (expandableGridview != null) {
			expandableGridview.onRefreshComplete();
		}
	}

	/**
	 * The dialog is dismissed, then cancelled and set to null, so the next request always creates
	 * a fresh one.
	 */
	private void disMisssNextDayInfo() {
		if (progressHUDGridInfo != null) {
			if (progressHUDGridInfo.isShowing()) {
				progressHUDGridInfo.dismiss();
			}
			progressHUDGridInfo.cancel();
			progressHUDGridInfo = null;
		}
	}

	
	private void gainServerDatas(String _shopProCategoryId) {
		// The id is appended straight onto the configured base string, so an id "12" becomes the
		// last characters of the URL.
		String requestUrl = Constants.getInstance().getCategoryLevelTwoList() + _shopProCategoryId;
		// Closes a dialog left by an earlier request before opening a new one, so overlapping
		// pulls keep a single dialog.
		disMisssNextDayInfo();
		progressHUDGridInfo = CommUtils.waitingDialog(getActivity());
		// 计算总时长
		final long timeStart = System.currentTimeMillis();
		HttpUtil.sendNoParamsGet(getActivity(), requestUrl, new JsonHttpResponseHandler("utf-8") {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				disMisssNextDayInfo();
				// 网络异常
				netWorkError();
				if (expandableGridview != null) {
					expandableGridview.onRefreshComplete();
				}
			}


			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				disMisssNextDayInfo();
				// 网络异常
				netWorkError();
				// Only 400 responses with a JSON body are parsed. Code "-100" means no data was
				// found; it is shown through checkCurrently with a fallback text, and only while
				// the fragment is attached.
				if (statusCode == 400 && errorResponse != null) {
					SingleObjectTools singleObjectTools = SingleObjectTools.getSingleObject(errorResponse.toString());
					if (singleObjectTools != null) {
						String errorMessage = singleObjectTools.getError();
						String errorCode = singleObjectTools.getCode();
						// 未查询到数据
						if (TextUtils.equals(errorCode, "-100") && isAdded()) {
							CommUtils.checkCurrently(NextDayInfoFragment.this, 223, errorMessage, "目前暂无数据");
						}
					}
				}
				timeOutHandler(timeStart, statusCode);// 网络超时处理
				/**此次访问服务器返回500表示服务器内部错误，页面应该由应用加载*/
				CommUtils.OnFailFiveHundredFragment(NextDayInfoFragment.this, statusCode);
				if (expandableGridview != null) {
					expandableGridview.onRefreshComplete();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
				// Both the loading view and the waiting dialog are hidden before parsing, whatever
				// the response contains.
				loadingGone();
				disMisssNextDayInfo();
				if (response != null) {

					// Clearing happens before parsing, so a response whose code is not "200" emits
					// no data and leaves the grid backed by an empty list.
					if (!mDataRresources.isEmpty()) {
						mDataRresources.clear();
					}
					// This runs synchronously on the response callback's thread, so the list is
					// filled and the adapter notified before onSuccess returns.
					Observable<ArrayList<ShopProCategoryNextDayBean>> observable = Observable.create(new Observable.OnSubscribe<ArrayList<ShopProCategoryNextDayBean>>() {
						@Override
						public void call(Subscriber<? super ArrayList<ShopProCategoryNextDayBean>> subscriber) {
							try {
								if (!subscriber.isUnsubscribed()) {
									ShopProCategoryNextDayTools nextDayTools = ShopProCategoryNextDayTools.getShopProCategoryNextDay(response.toString());
									if (nextDayTools != null) {
										// 代表正常返回数据
										String returnCode = nextDayTools.getCode();
										if (TextUtils.equals(returnCode, "200")) {
											subscriber.onNext(nextDayTools.getData());
										}
									}
									// onCompleted runs whether or not data was emitted, so the
									// adapter is always notified and the refresh always ends, even
									// for a non-"200" code.
									subscriber.onCompleted();
								}
							} catch (Exception e) {
								subscriber.onError(e);
							}
						}
					});

					subscriber = new Subscriber<ArrayList<ShopProCategoryNextDayBean>>() {
						@Override
						public void onCompleted() {
							if (nextDayGridAdapter != null) {
								nextDayGridAdapter.notifyDataSetChanged();
							}
							if (expandableGridview != null) {
								expandableGridview.onRefreshComplete();
							}
						}

						// A parse exception reaches here; the grid is still notified, so it
						// redraws from whatever the list holds.
						@Override
						public void onError(Throwable throwable) {
							LogUtils.e(throwable.getMessage());
							if (nextDayGridAdapter != null) {
								nextDayGridAdapter.notifyDataSetChanged();
							}
							if (expandableGridview != null) {
								expandableGridview.onRefreshComplete();
							}
						}

						@Override
						public void onNext(ArrayList<ShopProCategoryNextDayBean> datas) {
							// Null or empty data leaves the already-cleared list empty; duplicates
							// from the server are added as they are.
							if (datas != null && !datas.isEmpty()) {
								mDataRresources.addAll(datas);
							}
						}
					};
					observable.subscribe(subscriber);
				}

			}
		});
	}

	/**
	 * Adapter for grid cells, each with one category image and one name, read directly from the
	 * shared list.
	 */
	private final class NextDayGridAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;
		private ArrayList<ShopProCategoryNextDayBean> filesReplace = new ArrayList<ShopProCategoryNextDayBean>();
		private DisplayImageOptions optionsImage = null;
		private Activity activity;
		private Context context;

		public NextDayGridAdapter(Activity _activity, Context _context, ArrayList<ShopProCategoryNextDayBean> _filesReplace) {
			activity = _activity;
			context = _context;
			// The reference is stored as it is, so clearDatas and any change to the list also
			// change the fragment's mDataRresources.
			filesReplace = _filesReplace;
			mLayoutInflater = CommUtils.getLayoutInflater(_context);
			// The same square placeholder covers the stub, loading, empty-URL and failed states.
			// RGB_565 uses 2 bytes per pixel instead of 4, and images are cached in memory and on
			// disk.
			optionsImage = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY)
					.showStubImage(R.drawable.icon_error_square)
					.showImageOnLoading(R.drawable.icon_error_square)
					.showImageForEmptyUri(R.drawable.icon_error_square)
					.showImageOnFail(R.drawable.icon_error_square)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.cacheInMemory(true)
					.cacheOnDisc(true)
					.build();
		}

		@Override
		public int getCount() {
			return filesReplace == null ? 0 : filesReplace.size();
		}

		@Override
		public Object getItem(int position) {
			return position > filesReplace.size() ? null : filesReplace.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Empties the shared list and redraws the grid, but only when the list has items, so an
		 * empty list causes no redundant notify.
		 */
		public void clearDatas() {
			if (filesReplace != null && !filesReplace.isEmpty()) {
				filesReplace.clear();
				notifyDataSetChanged();
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyNextDayViewHolder itemViewHolder = null;
			// A view holder is created only for newly inflated cells; recycled cells reuse the
			// holder stored in their tag, which avoids repeated findViewById calls.
			if (convertView == null) {
				itemViewHolder = new MyNextDayViewHolder();
				convertView = mLayoutInflater.inflate(R.layout.nextdaygridadapter, parent, false);
				itemViewHolder.imageViewCategory = (ImageView) convertView.findViewById(R.id.imageviewnextday);
				itemViewHolder.textViewCategory = (TextView) convertView.findViewById(R.id.textviewnextday);
				convertView.setTag(itemViewHolder);
			} else {
				itemViewHolder = (MyNextDayViewHolder) convertView.getTag();
			}

			ShopProCategoryNextDayBean shopProCategoryNextDayBean = filesReplace.get(position);
			if (shopProCategoryNextDayBean != null) {
				String categoryName = shopProCategoryNextDayBean.getShopProCategoryName();
				if (!TextUtils.isEmpty(categoryName)) {
					itemViewHolder.textViewCategory.setText(categoryName);
				} else {
					// Recycled cells keep their old text, so an empty name must be reset
					// explicitly.
					itemViewHolder.textViewCategory.setText("");
				}

				String categoryImageUrl = shopProCategoryNextDayBean.getCategoryImage();
				// A null or empty URL shows the empty-URI placeholder set in the options,
				// replacing any image left from recycling.
				ImageLoader.getInstance().displayImage(categoryImageUrl, itemViewHolder.imageViewCategory, optionsImage);
			}
			return convertView;
		}
	}

	/**
	 * Caches the two child views of a grid cell and is stored as the cell's tag.
	 */
	public class MyNextDayViewHolder {
		public ImageView imageViewCategory;
		public TextView textViewCategory;
	}
}
