/*
 * Shows a scrollable list of shop product categories fetched from the server for a shop id.
 * Selecting a row puts a new TimeInfoFragmentSpPhase into fragment_container, with the chosen
 * category passed as a Parcelable argument. A load starts from gainDatas, from a MainDatasEvent
 * with message 226, or from a retry tap. The request fills mDataResourece, a list shared with the
 * adapter, and then selects row 0 or, when the session's click-more flag is set, the row whose id
 * matches the session's more-trigger value. The RxBus subscription and EventBus registration made
 * in onCreate are both released in onDestroy.
 */
package com.jallenor.cn.ui.home;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jallenor.cn.Session;
import com.jallenor.cn.constant.Constants;
import com.jallenor.cn.event.EventLogin;
import com.jallenor.cn.event.EventTrigger;
import com.jallenor.cn.event.MainDatasEvent;
import com.jallenor.cn.listener.HttpUtil;
import com.jallenor.cn.listener.RxBus;
import com.jallenor.cn.response.ShopProCategoryBean;
import com.jallenor.cn.response.ShopProCategoryTools;
import com.jallenor.cn.response.SingleObjectTools;
import com.jallenor.cn.ui.FragmentClamour;
import com.jallenor.cn.utils.CommUtils;
import com.jallenor.cn.utils.LogUtils;
import com.jallenor.cn.views.ProgressHUD;
import com.mimerel.chiefsteward.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;

public class TimeSpeedFragment extends FragmentClamour implements AdapterView.OnItemClickListener {
	private View view_timespeedfragment;
	private ListView leftListView;
	private Session mSession;
	private LeftViewAdapter leftViewAdapter;
	/**
	 * Created in onCreate and unsubscribed in onDestroy, so the RxBus listener does not outlive
	 * the fragment.
	 */
	private Subscription subscriptionTimeSpeed;
	/**
	 * Holds at most one waiting dialog: gaindataServer dismisses any earlier one before creating a
	 * new one, and dissMissTime sets it back to null.
	 */
	private ProgressHUD progressHUDTime;
	/**
	 * The adapter is given this same list object and keeps it as mDatas, so clearing or adding
	 * items here changes what the list shows after notifyDataSetChanged.
	 */
	private ArrayList<ShopProCategoryBean> mDataResourece = new ArrayList<>();
	/**
	 * Index of the selected row; onItemClick ignores taps on it, and onDestroy resets it to 0.
	 */
	private int mPosition = 0;
	/**
	 * Set to true only by method_serverNodatas; onClickNodata uses it to choose between
	 * delivery/login (true) and a reload (false).
	 */
	private boolean isNoDatas = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.d("timespeed-------->onCreate");
		mSession = Session.get(getActivity());
		// On EventTrigger message 202, reapplies the more-category selection through
		// method_handler; null events are ignored.
		subscriptionTimeSpeed = RxBus.getInstance().toObserverable(EventTrigger.class).subscribe(new Action1<EventTrigger>() {
        	@Override
        	public void call(EventTrigger eventTrigger) {
        		if (eventTrigger != null) {
					if (eventTrigger.getMessage() == 202) {
        				LogUtils.d("itchen------------------update---------subscriptionTimeSpeed-------------------------");
						method_handler();
					}
				}
        	}
        });
		// Checked first because EventBus refuses to register the same subscriber twice.
		if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtils.d("timespeed-------->onCreateView");
		// The inflated view is cached in a field and reused when the view is recreated, so setup
		// and the first load happen only once; later calls just pass it to
		// Session.handlerFragment.
		if (view_timespeedfragment == null) {
			view_timespeedfragment = inflater.inflate(R.layout.timespeedfragment, container, false);
			initLoading(view_timespeedfragment);
			initViews(view_timespeedfragment);
			gainDatas();
		}
		Session.handlerFragment(view_timespeedfragment);
		return view_timespeedfragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogUtils.d("timespeed-------->onActivityCreated");
		
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtils.d("timespeed-------->onResume");
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Hides any waiting dialog while its view is being torn down.
		dissMissTime();
		LogUtils.d("timespeed-------->onDestroyView");
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		mPosition = 0;
		isNoDatas = false;
		if (subscriptionTimeSpeed != null && !subscriptionTimeSpeed.isUnsubscribed()) {
			subscriptionTimeSpeed.unsubscribe();
		}
		if(EventBus.getDefault().isRegistered(this))EventBus.getDefault().unregister(this);
		LogUtils.d("timespeed-------->onDestroy");
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThreadMainDatasEvent(MainDatasEvent mDatasEvent)  {
		int action = mDatasEvent.getMsg();
		if (action == 226) {
			String shopid = (String)mDatasEvent.getShopID().get("shopid");
			if (CommUtils.isNetworkAvailable(getActivity())) {
				if (!TextUtils.isEmpty(shopid)) {
					gaindataServer(shopid);
				}else{
					method_serverNodatas();
				}
			}else {
				isNoDatas = false;
				netWorkError();
			}
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThreadEventLogin(EventLogin eventLogin)  {
		if (eventLogin.getMsg() == 2302) {
			CommUtils.MethodIntentToDelivery(getActivity());
		}
	}
	
	private void initViews(View view_timespeedfragment) {
		LogUtils.d("itchen----->timespeed----->initViews");
		leftListView = (ListView) view_timespeedfragment.findViewById(R.id.listview);
		// The adapter wraps mDataResourece, so the list stays empty until a request succeeds.
		leftViewAdapter = new LeftViewAdapter(getActivity(), getActivity(), mDataResourece);
		leftListView.setAdapter(leftViewAdapter);
		leftListView.setOnItemClickListener(this);
	}
	
	private void method_notifyDataSetChanged(View _view,int _position) {
		if (leftViewAdapter != null) {
			// setSelectIndex both highlights the row and replaces the child fragment, so this is
			// the single place where a selection takes effect.
			mPosition = _position;
			leftViewAdapter.setSelectIndex(_position);
			leftViewAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		LogUtils.d("itchen-mPosition选中了当前-"+mPosition+"-->"+position);
		// Tapping the current row does nothing, so its child fragment is not rebuilt. Example:
		// with mPosition 2, tapping 2 is ignored; tapping 3 sets mPosition to 3 and shows item 3's
		// fragment.
		if (mPosition != position) {
			view.setSelected(true);
			if (leftViewAdapter != null) {
				method_notifyDataSetChanged(view,position);
			}
		}
	}

	@Override
	protected void gainDatas() {
		if (CommUtils.isNetworkAvailable(getActivity())) {
			String shopID = mSession.getShopId();
			if (!TextUtils.isEmpty(shopID)) {
				gaindataServer(shopID);
			}else{
				method_serverNodatas();
			}
		}else {
			isNoDatas = false;
			netWorkError();
		}
	}
	private void dissMissTime() {
		// Does nothing when there is no dialog; otherwise it dismisses, cancels and drops it, so a
		// later call never touches a stale dialog.
		if (progressHUDTime != null) {
			if (progressHUDTime.isShowing()) {
				progressHUDTime.dismiss();
			}
			progressHUDTime.cancel();
			progressHUDTime = null;
		}
	}
	private void gaindataServer(String shopid) {
		// The shop id is appended directly to the category endpoint, with no separator added here.
		String requestUrl = Constants.getInstance().getCategoryForStore()+shopid;
		dissMissTime();
		progressHUDTime = CommUtils.waitingDialog(getActivity());
		// Kept so the JSON failure callback can pass the elapsed-time start to timeOutHandler.
		final long timeStart = System.currentTimeMillis();
		HttpUtil.sendNoParamsGet(getActivity(), requestUrl, new JsonHttpResponseHandler("utf-8") {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// Failure with a plain-text body: the dialog is closed and only the network error
				// view is shown.
				super.onFailure(statusCode, headers, responseString, throwable);
				isNoDatas = false;
				dissMissTime();
				netWorkError();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				isNoDatas = false;
				dissMissTime();
				netWorkError();
				// Only a 400 whose JSON code is "-100" reaches checkCurrently. The isAdded check
				// is needed because the fragment may already be detached when the response
				// arrives.
				if (statusCode == 400) {
					if (errorResponse != null) {
						SingleObjectTools singleObjectTools = SingleObjectTools.getSingleObject(errorResponse.toString());
						if (singleObjectTools != null) {
							final String errorMessage = singleObjectTools.getError();
							String curcode = singleObjectTools.getCode();
							if (TextUtils.equals(curcode,"-100")) {
								if (isAdded()) {
									CommUtils.checkCurrently(TimeSpeedFragment.this, 223, errorMessage, "目前暂无数据");
								}
							}
						}
					}
				}
				// Runs for every JSON failure, whatever the status, after the error view has been
				// shown.
				timeOutHandler(timeStart, statusCode);
				CommUtils.OnFailFiveHundredFragment(TimeSpeedFragment.this,statusCode);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// Only a response whose code is "200" replaces the list; a null response, an
				// unparsable body or another code leaves the old rows and the child fragment as
				// they were.
				isNoDatas = false;
				loadingGone();
				dissMissTime();
				if (response != null) {
					ShopProCategoryTools shopProCategoryTools = ShopProCategoryTools.getShopProCategory(response.toString());
					if (shopProCategoryTools != null) {
						if (TextUtils.equals(shopProCategoryTools.getCode(), "200")) {
							// The old rows are cleared and the adapter is notified before adding,
							// so loading a different shop replaces its categories instead of
							// appending to them.
							if (!mDataResourece.isEmpty()) {
								mDataResourece.clear();
								if (leftViewAdapter != null) {
									leftViewAdapter.notifyDataSetChanged();
								}
							}
							ArrayList<ShopProCategoryBean> datas = (ArrayList<ShopProCategoryBean>) shopProCategoryTools.getData();
							// With empty data the list stays cleared and no selection or child
							// fragment change happens.
							if (datas != null && !datas.isEmpty()) {
								mDataResourece.addAll(datas);
								// With the click-more flag set, method_handler picks the matching
								// row; otherwise row 0 is selected.
								if (!mSession.isClickMore()) {
									LogUtils.d("itchen-----TimeSpeedFragment---走正常流程");
									if (leftViewAdapter != null) {
										method_notifyDataSetChanged(leftListView,0);
									}
								}else {
									LogUtils.d("itchen-----TimeSpeedFragment---走more流程");
									method_handler();
								}
							}
						}
					}
				}
			}
		});
	}

	private void method_serverNodatas() {
		// With isNoDatas set, tapping the empty view opens delivery or login instead of retrying
		// the request.
		isNoDatas = true;
		serverNodatas("抱歉,当前地址尚未开通服务,敬请期待哦~", "切换地址", R.drawable.noaddress_error);
	}
	private void method_handler() {
		// Selects the first category whose id equals the session's more-trigger value, and selects
		// row 0 if the last item still doesn't match. Example: ids [a,b,c] with trigger b selects
		// index 1 and breaks; trigger z reaches i=2 and selects 0. An empty list selects nothing.
		for (int i = 0; i < mDataResourece.size(); i++) {
			String eachcategoryId = mDataResourece.get(i).getShopProCategoryId();
			String clickMoreCategoryId = mSession.getMoreTriggerValue();
			if (!TextUtils.equals(eachcategoryId, clickMoreCategoryId)) {
				if (i == mDataResourece.size() - 1) {
					if (!TextUtils.equals(eachcategoryId, clickMoreCategoryId)) {
						LogUtils.d("itchen--最后一条不符合的条件"+eachcategoryId+"--->"+clickMoreCategoryId);
						method_notifyDataSetChanged(leftListView, 0);  //取得不一致的时候，就走正常流程
					}else {
						LogUtils.d("itchen-----最后一条符合的条件"+eachcategoryId+"--->"+clickMoreCategoryId);
						method_notifyDataSetChanged(leftListView, i);  //取得一致的时候
					}
				}
			}else {
				LogUtils.d("itchen-----添加了携带id符合的条件"+eachcategoryId+"-->"+clickMoreCategoryId);
				if (leftViewAdapter != null) {
					method_notifyDataSetChanged(leftListView, i);
				}
				break;
			}
		}
		// Always cleared afterwards, so the next load takes the normal row-0 path.
		mSession.setClickMore(false, 201, "");
		LogUtils.d("itchen---重置timeSpeed之后的moreClick值-->"+mSession.isClickMore());
	}
	private TimeInfoFragmentSpPhase creatCategoryFragmentInfoSec(final ShopProCategoryBean floorCategoryEntry) {
			// Each call builds a new fragment that replaces whatever is in fragment_container.
			// commitAllowingStateLoss lets a selection arriving from a late network callback
			// commit after state is saved, accepting that this change may be lost on restore.
			TimeInfoFragmentSpPhase _fragment = new TimeInfoFragmentSpPhase();
			FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
			fragmentTransaction.replace(R.id.fragment_container, _fragment);
			LogUtils.d("itchen-TimeSpeedFragment---fragment-->"+_fragment.toString());
			Bundle bundle = new Bundle();
			bundle.putParcelable("key", floorCategoryEntry);
			_fragment.setArguments(bundle);
			fragmentTransaction.commitAllowingStateLoss();
			return _fragment;
		
	}
	@Override
	public void onClickNodata(View view) {
		// Empty-view tap: no service leads to delivery, directly if logged in or after login; any
		// other empty state reloads.
		if (isNoDatas) {
			if (mSession.isLogin()) {
				CommUtils.MethodIntentToDelivery(getActivity());
			}else {
				CommUtils.intentToLogin(getActivity(), 2302);
			}
		}else {
			gainDatas();
		}
	}

	private final class LeftViewAdapter extends BaseAdapter{
		private Context mContext;
		private Activity mActivity;
		private LayoutInflater layoutInflater;
		private ArrayList<ShopProCategoryBean> mDatas = new ArrayList<>();
		/**
		 * -1 means no row is highlighted until setSelectIndex is first called.
		 */
		private int selectIndex = -1;
		private DisplayImageOptions optionsImageInner = null;
		public LeftViewAdapter(Context _context,Activity _activity,ArrayList<ShopProCategoryBean> _datas) {
			this.mContext = _context;
			this.mActivity = _activity;
			this.mDatas = _datas;
			layoutInflater = CommUtils.getLayoutInflater(mContext);
			// Options for the hot-tag images: exact scaling, RGB_565 bitmaps, and memory plus disc
			// caching.
			optionsImageInner = new DisplayImageOptions.Builder()
																	.imageScaleType(ImageScaleType.EXACTLY)
																	.bitmapConfig(Bitmap.Config.RGB_565)
																	.cacheInMemory(true)
																	.cacheOnDisc(true)
																	.build();
		}
		public void setSelectIndex(final int i){
			selectIndex = i;  
			// The index is stored even for an empty list, but the child fragment changes only when
			// there is data. No scheduler is set, so item i is emitted synchronously on the
			// calling thread. An out-of-range i makes get throw; the exception goes to the empty
			// onError, so no fragment is created.
			if (mDatas != null && !mDatas.isEmpty()) {
				Observable.create(new Observable.OnSubscribe<ShopProCategoryBean>() {

					@Override
					public void call(Subscriber<? super ShopProCategoryBean> observer) {
						try {
							if (!observer.isUnsubscribed()) {
								observer.onNext(LeftViewAdapter.this.mDatas.get(i));
								observer.onCompleted();
							}
						} catch (Exception e) {
							observer.onError(e);
						}
					}
				}).subscribe(new Subscriber<ShopProCategoryBean>() {

					@Override
					public void onCompleted() {
						
					}

					@Override
					public void onError(Throwable arg0) {
						
					}

					@Override
					public void onNext(ShopProCategoryBean bean) {  //选中的Bean
						creatCategoryFragmentInfoSec(bean);
					}
				});
			}
        }
        @Override
        public int getCount() {
        		return mDatas == null ? 0 : mDatas.size() ;
        }

        @Override
        public Object getItem(int position) {
        		// Returns null for positions at or beyond the end instead of throwing.
        		return mDatas != null && position < getCount() ? mDatas.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
                return position;
        }
        
        public void clearData() {
    		// mDatas is the fragment's own list, so this also empties mDataResourece.
    		if (mDatas != null) {
    			if (!mDatas.isEmpty()) {
    				mDatas.clear();
    			}
    			notifyDataSetChanged();
    		}
    	}
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {  //LeftView
        	Myhold mh;
        	// Rows are inflated once and their holder is kept in the tag, so recycled views skip
        	// findViewById.
        	if(convertView == null){
        		mh = new Myhold();
        		convertView = layoutInflater.inflate(R.layout.listview_item, null);
        		mh.textView = (TextView)convertView.findViewById(R.id.tv);
        		mh.imageView = (ImageView) convertView.findViewById(R.id.imagehuaxianinadapter);
        		mh.imageHotTag = (ImageView)convertView.findViewById(R.id.textView_hottag);
        		
        		convertView.setTag(mh);
    		}else{  
    			mh = (Myhold) convertView.getTag();
    		}
        	ShopProCategoryBean floorCategoryEntry = mDatas.get(position);
        	if(position==0) {
    			convertView.setSelected(true);
    		} else {
    			convertView.setSelected(false);
    		}
        	// The selected row gets the highlighted background, blue4 text and a visible marker
        	// image. Every other row is reset explicitly, because a recycled view may still carry
        	// the previous highlight.
        	if (position == selectIndex) {
				convertView.setSelected(true);
				convertView.setBackgroundResource(R.drawable.drawable_common_category_list_s);
				mh.textView.setTextColor(getResources().getColor(R.color.blue4));
				mh.imageView.setVisibility(View.VISIBLE);
			}else{
				convertView.setSelected(false);
				convertView.setBackgroundResource(R.drawable.drawable_common_category_list);
				mh.textView.setTextColor(getResources().getColor(R.color.gray13));
				mh.imageView.setVisibility(View.INVISIBLE);
			}
        	String name = floorCategoryEntry.getShopProCategoryName();
        	int hot = floorCategoryEntry.getHot();  
                if (!TextUtils.isEmpty(name)) {
					mh.textView.setText(name);
				}else {
					mh.textView.setText("");
				}
                // Only hot == 1 shows the tag, loading getHotImage into it; any other value hides
                // it with GONE so it takes no space.
                if (hot ==1 ) {
                	mh.imageHotTag.setVisibility(View.VISIBLE);
                	String iamgeUrl = floorCategoryEntry.getHotImage();
                	ImageLoader.getInstance().displayImage(iamgeUrl,mh.imageHotTag,optionsImageInner);
                	
				}else {
					mh.imageHotTag.setVisibility(View.GONE);
				}
                return convertView;
        }
        /**
         * Holds the three child views looked up once per inflated row.
         */
        public class Myhold {
        		ImageView imageHotTag;
                TextView textView;
                ImageView imageView;
        }
	}
}
