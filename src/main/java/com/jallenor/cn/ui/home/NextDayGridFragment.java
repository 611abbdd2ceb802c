/*
 * Shows a list of product categories for the current shop and swaps a detail child fragment into a
 * container whenever the selected row changes. Loading starts from gainDatas, on first view
 * creation or a retry tap, or from a bus event carrying new parentid and shopid values. Both paths
 * check notOpen, network availability and the parent id before requesting the category list for
 * the shop id. A successful response refills productTypeList, which the adapter shares by
 * reference, then selects row 0 or, when the session's click-more flag is set, the row whose id
 * matches the session's trigger value. The RxBus subscription and EventBus registration made in
 * onCreate are released in onDestroy.
 */
package com.jallenor.cn.ui.home;

import android.app.Activity;
import android.content.Context;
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

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;

/**
 * 目的:种类選擇列表
 */

public class NextDayGridFragment extends FragmentClamour{
	/**
	 * Source of the shop id, parent id, login state, open flag and click-more state.
	 */
	private Session mSession;
	
	private ListView listView;
	private CategoryListAdapter mListAdapter;
	/**
	 * The adapter is handed this same list object, so clearing or filling it here changes what the
	 * adapter shows.
	 */
	private ArrayList<ShopProCategoryBean> productTypeList=new ArrayList<ShopProCategoryBean>();
	
	/**
	 * Cached across onCreateView calls, so a recreated view reuses the inflated layout and list,
	 * and only the first creation fetches data.
	 */
	private View view_nextdaygridfragment;
	/**
	 * Last selected row; tapping the row already selected does nothing.
	 */
	private int mPosition=0;
	private Subscription subscriptionNextDay;
	
	private ProgressHUD progressHUDNextDay;
	
	/**
	 * True while the no-service screen is shown; onClickNodata uses it to choose between leaving
	 * the screen and retrying the fetch.
	 */
	private boolean isNoDatas=false;
	
	/**
	 * Only the value "1" lets data load; every other value leads to the no-service screen.
	 */
	private String notOpen="1";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSession=Session.get(getActivity());
		/************************************************接收rxbus最新数据***********************************************************************/
		notOpen=mSession.getIsOpenSubscribe();
		LogUtils.d("debug----notOpen-->"+notOpen);
		// Kept so onDestroy can unsubscribe; message 203 re-runs method_handler over the list
		// already loaded.
		subscriptionNextDay= RxBus.getInstance().toObserverable(EventTrigger.class).
				subscribe(new Action1<EventTrigger>() {
					@Override
					public void call(EventTrigger eventTrigger) {
						if(eventTrigger!=null&&eventTrigger.getMessage()==203){
							LogUtils.d("debug------------------update---------subscriptionNextDay-------------------------");
							method_handler();
						}
					}
				});
		// EventBus throws if the same subscriber registers twice, hence the check.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtils.d("debug---NextDaygridFragment--onCreateView");
		if (view_nextdaygridfragment == null) {
			view_nextdaygridfragment = inflater.inflate(R.layout.nextdaygridfragment, container, false);
			initLoading(view_nextdaygridfragment);
			initViews(view_nextdaygridfragment);
			gainDatas();
		}
	    Session.handlerFragment(view_nextdaygridfragment);
		return view_nextdaygridfragment;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogUtils.d("debug---NextDaygridFragment--onActivityCreated");
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtils.d("debug---NextDaygridFragment--onResume");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LogUtils.d("debug---NextDaygridFragment--onDestroyView");
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the dialog, the RxBus subscription and the EventBus registration so a destroyed
		// fragment receives nothing more.
		isNoDatas=false;
		dissMissNextDay();
		if(subscriptionNextDay!=null&&!subscriptionNextDay.isUnsubscribed()){
			subscriptionNextDay.unsubscribe();
		}
		if(EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().unregister(this);	
		}
		LogUtils.d("debug---NextDaygridFragment--onDestroy");
	}
	/**
	 * An empty shop id shows the no-service screen instead of sending a request.
	 */
	private void  methodNomalLogic(String shopid){
		if(!TextUtils.isEmpty(shopid)){
			gainServerDatas(shopid);
		}else{
			method_serverNodatas();
		}
	}
	/**
	 * 选择地址之后重新拿新数据
	 * @param mDatasEvent
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThreadMainDatasEvent(MainDatasEvent mDatasEvent) {
		// Event 226 carries a map with parentid and shopid, 229 shows the network error screen,
		// and other codes are ignored; when notOpen is not "1", any event shows the no-service
		// screen.
		int action=mDatasEvent.getMsg();
		if(TextUtils.equals(notOpen, "1")){
			if(action==226){
				HashMap<String,String> hashMap=mDatasEvent.getShopID();
				String parentId=hashMap.get("parentid");
				String shopid=hashMap.get("shopid");
				if(CommUtils.isNetworkAvailable(getActivity())){
					if(!TextUtils.isEmpty(parentId)){
						// A parent id of "-1" always means no service, while an empty parent id
						// falls through to the shop id check; for example parentid "" with shopid
						// "12" sends a request, and parentid "5" with shopid "" shows no service.
						if(!TextUtils.equals(parentId, "-1")){
							methodNomalLogic(shopid);
						}else{
							method_serverNodatas();
						}
					}else{
						methodNomalLogic(shopid);
					}
				}else{
					// Cleared so that tapping the error screen retries the fetch.
					isNoDatas=false;
					netWorkError();
				}
			}else if(action==229){
				isNoDatas=false;
				netWorkError();
			}
		}else{
			method_serverNodatas();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThreadEventLogin(EventLogin eventLogin) {
		// 2303 is the request code onClickNodata passes to intentToLogin; a login event carrying
		// it opens the delivery screen.
		if(eventLogin.getMsg()==2303){
			CommUtils.MethodIntentToDelivery(getActivity());	
		}
	}
	
	private void initViews(View view_nextdayfragment) {
		listView = (ListView)view_nextdayfragment.findViewById(R.id.listView_category);
		mListAdapter = new CategoryListAdapter(getActivity(), getActivity(), productTypeList);
		listView.setAdapter(mListAdapter);
		listView.setOnItemClickListener(new NextDayOnItemClickListener());
	}

	private final class NextDayOnItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Ignoring the current row avoids rebuilding the same child fragment.
			if(mPosition!=position){
				view.setSelected(true);
				if(mListAdapter!=null){
					method_notifyDataSetChanged(view,position);
				}
			}
		}
	}

	/**
	 * Records the row, lets the adapter replace the child fragment through setSelectIndex, then
	 * redraws so the highlight moves.
	 */
	private void method_notifyDataSetChanged(View _view,int _position){
		mPosition=_position;
		if(mListAdapter!=null){
			mListAdapter.setSelectIndex(_position);
			mListAdapter.notifyDataSetChanged();
		}
	}

	private final class CategoryListAdapter extends BaseAdapter {
		private  LayoutInflater layoutInflater;
		private Activity mActivity;
		private Context mContext;
		private  ArrayList<ShopProCategoryBean> mDatas = new ArrayList<ShopProCategoryBean>();
		/**
		 * -1 keeps every row unhighlighted until the first selection.
		 */
		private  int selectIndex = -1;
		public CategoryListAdapter(Context _context,Activity _activity,ArrayList<ShopProCategoryBean> _datas) {
			mContext=_context;
			mActivity=_activity;
			mDatas=_datas;
			layoutInflater = CommUtils.getLayoutInflater(mContext);
		}

		@Override
		public int getCount() {
			// Counts productTypeList, which is the same object as mDatas when built by initViews.
			return mDatas==null ? 0 : productTypeList.size();
		}

		@Override
		public Object getItem(int position) {
			// An out-of-range position returns null instead of throwing.
			return (mDatas!=null && position < getCount()) ? mDatas.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		/**
		 * Because mDatas is the fragment's list, this empties productTypeList as well; it notifies
		 * even when the list was already empty.
		 */
		public void clearData(){
			if(mDatas!=null){
				if(!mDatas.isEmpty()){
					mDatas.clear();
				}
				notifyDataSetChanged();
			}
		}
		/**
		 * Stores the index used by getView, then emits the bean at that index through an
		 * Observable with no scheduler, so onNext builds the detail fragment synchronously on the
		 * calling thread; an index out of range throws inside call and is only logged by onError.
		 */
		public void setSelectIndex(final int i){
			selectIndex = i;
			if(mDatas!=null&&!mDatas.isEmpty()){
				Observable.create(new Observable.OnSubscribe<ShopProCategoryBean>() {
					@Override
					public void call(Subscriber<? super ShopProCategoryBean> observer) {
						try {
							if(!observer.isUnsubscribed()){
								observer.onNext(mDatas.get(i));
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
						LogUtils.d(arg0.getMessage());
					}

					@Override
					public void onNext(ShopProCategoryBean shopCategoryEntry) {
						creatCategoryFragmentInfo(shopCategoryEntry);
					}
				});
			}
		
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderOne holderOne=null;
			// View holder reuse: inflate and look up child views only for new rows.
			if (convertView == null) {
				holderOne=new ViewHolderOne();
				convertView = layoutInflater.inflate(R.layout.item_sort_left, null);
				holderOne.iv_list_sort=(ImageView)convertView.findViewById(R.id.iv_list_sort);
				holderOne.tv_list_sort=(TextView)convertView.findViewById(R.id.tv_list_sort);
				convertView.setTag(holderOne);
			}else{
				holderOne=(ViewHolderOne)convertView.getTag();
			}
			ShopProCategoryBean shopProCategory=productTypeList.get(position);
			String shopcatetoryName=shopProCategory.getShopProCategoryName();
			holderOne.tv_list_sort.setText(shopcatetoryName);
				
			// The selected row shows the marker image, the selected background and black text;
			// other rows use INVISIBLE, which keeps the marker's space, along with gray text.
			if (selectIndex == position){
				convertView.setSelected(true);
				holderOne.iv_list_sort.setVisibility(View.VISIBLE);
				convertView.setBackgroundResource(R.drawable.drawable_common_category_list_s);
				holderOne.tv_list_sort.setTextColor(getResources().getColor(R.color.black));
			} else {
				convertView.setSelected(false);
				holderOne.iv_list_sort.setVisibility(View.INVISIBLE);
				convertView.setBackgroundResource(R.drawable.drawable_common_category_list);
				holderOne.tv_list_sort.setTextColor(getResources().getColor(R.color.gray13));
			}
			return convertView;
		}
		class ViewHolderOne {
			private  ImageView iv_list_sort;
			private  TextView tv_list_sort;
		}
	}
	/**
	 * Builds a new detail fragment per selection with the bean under "key" and replaces whatever
	 * the container holds; commitAllowingStateLoss avoids the exception a commit after state
	 * saving would throw, but the change can be lost if state is restored.
	 */
	private NextDayInfoFragment creatCategoryFragmentInfo(ShopProCategoryBean floorCategoryEntry){
		NextDayInfoFragment _fragment = new NextDayInfoFragment();
		FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.fragment_containernextday, _fragment);
		Bundle bundle = new Bundle();
		bundle.putParcelable("key", floorCategoryEntry);
		_fragment.setArguments(bundle);
		fragmentTransaction.commitAllowingStateLoss();
		return _fragment;
	}
	@Override
	public void onClickNodata(View view) {
		// On the no-service screen a logged-in user goes to delivery and others to login with code
		// 2303; on the error screen the tap retries the fetch.
		if(isNoDatas){
			if (mSession.isLogin()) {
				CommUtils.MethodIntentToDelivery(getActivity());
			} else {
				CommUtils.intentToLogin(getActivity(),2303);
			}
		}else{
			gainDatas();	
		}
	}
	@Override
	protected void gainDatas() {
		// Same decisions as the 226 event handler, but the ids come from the session.
		if(TextUtils.equals(notOpen, "1")){
			if (CommUtils.isNetworkAvailable(getActivity())) {
				String parenid=mSession.getParentId();
				String shopid=mSession.getShopId();
				if(!TextUtils.isEmpty(parenid)){
					if(!TextUtils.equals(parenid, "-1")){
						methodNomalLogic(shopid);
					}else{
						method_serverNodatas();
					}
				}else{
					methodNomalLogic(shopid);
				}
			} else {
				isNoDatas=false;
				netWorkError();
			}
		}else{
			method_serverNodatas();
		}
	}
	private void method_serverNodatas(){
		// Set before showing the screen so that its button leads away from the page instead of
		// retrying.
		isNoDatas=true;
		serverNodatas("抱歉,当前地址尚未开通服务,敬请期待哦~", "切换地址", R.drawable.noaddress_error);
	}
	/**
	 * Dismisses and cancels the dialog, then drops it so the next request creates a fresh one.
	 */
	private void dissMissNextDay() {
		if (progressHUDNextDay != null) {
			if (progressHUDNextDay.isShowing()) {
				progressHUDNextDay.dismiss();
			}
			progressHUDNextDay.cancel();
			progressHUDNextDay = null;
		}
	}
	/**
	 * 分类列表数据
	 */
	private void gainServerDatas(String shopid) {
		// The shop id is appended directly to the base category URL.
		String requestUrl =Constants.getInstance().getCategoryLevelOneList()+shopid;
		// Closes any earlier dialog so repeated requests do not stack dialogs.
		dissMissNextDay();
		progressHUDNextDay=CommUtils.waitingDialog(getActivity());
		// Start time handed to timeOutHandler when a JSON failure arrives.
		final long timeStart=System.currentTimeMillis();
		HttpUtil.sendNoParamsGet(getActivity(),requestUrl,new JsonHttpResponseHandler("utf-8"){
			/**
			 * 拿不到数据不渲染页面
			 */
			@Override
			public void onFailure(int statusCode, Header[] headers,
								  String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				isNoDatas=false;
				dissMissNextDay();
				netWorkError();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				isNoDatas=false;
				dissMissNextDay();
				netWorkError();
				// A 400 whose body parses with code "-100" calls checkCurrently with 223 and the
				// server's error text, but only while the fragment is attached.
				if(statusCode==400){
					if(errorResponse!=null){
						SingleObjectTools singleObjectTools=SingleObjectTools.getSingleObject(errorResponse.toString());
						if(singleObjectTools!=null){
							String errorMessage=singleObjectTools.getError();
							if(TextUtils.equals(singleObjectTools.getCode(), "-100")){
								if(isAdded()){
									CommUtils.checkCurrently(NextDayGridFragment.this,223,errorMessage,"目前暂无数据");
								}
							}
						}
					}
				}
				// Both handlers get the status code on every JSON failure, whatever the branch
				// above did.
				timeOutHandler(timeStart,statusCode);
				CommUtils.OnFailFiveHundredFragment(NextDayGridFragment.this,statusCode);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response){
				// Responses arriving after detach are dropped before any view or resource is
				// touched.
				if(!isAdded()){
					return;
				}
				isNoDatas=false;
				loadingGone();
				dissMissNextDay();
				if(response!=null){
					ShopProCategoryTools shopProCategoryTools=ShopProCategoryTools.getShopProCategory(response.toString());
					if(shopProCategoryTools!=null){
						String code=shopProCategoryTools.getCode();
						// Any other code, or a body that does not parse, leaves the list unchanged
						// and replaces no child fragment.
						if(TextUtils.equals(code, "200")){
							if(!productTypeList.isEmpty()){
								productTypeList.clear();
							}
							if(mListAdapter!=null){
								mListAdapter.clearData();
							}
							ArrayList<ShopProCategoryBean> datas=(ArrayList<ShopProCategoryBean>)shopProCategoryTools.getData();
							// An empty data array leaves the list cleared with nothing selected.
							if(datas!=null&&!datas.isEmpty()){
								productTypeList.addAll(datas);

								// The click-more flag decides between selecting row 0 and
								// searching for the stored category id.
								if(!mSession.isClickMore()){
									LogUtils.d("debug--NextDayGridFragment走正常流程");
									if(mListAdapter!=null){
										method_notifyDataSetChanged(listView,0);
									}
								}else{
									LogUtils.d("debug--NextDayGridFragment走more流程");
									method_handler();
								}
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Scans for the first category whose id equals the session's trigger value and selects it;
	 * with no match the last row's pass selects row 0. For example, with ids a, b, c and trigger
	 * b, row 1 is selected; with trigger z, row 0 is selected. An empty list selects nothing. The
	 * click-more flag is then reset with 313 and "", so the next load takes the normal path.
	 */
	private void method_handler(){
		for(int i=0;i<productTypeList.size();i++){
			ShopProCategoryBean shopProCategoryBean=productTypeList.get(i);
			String eachcategoryId=shopProCategoryBean.getShopProCategoryId();
			String clickMoreCategoryId=mSession.getMoreTriggerValue();
			if(!TextUtils.equals(eachcategoryId, clickMoreCategoryId)){
				if(i==productTypeList.size()-1){
					if(!TextUtils.equals(eachcategoryId, clickMoreCategoryId)){
						LogUtils.d("debug--最后一条不符合的条件"+eachcategoryId+"--->"+clickMoreCategoryId);
						method_notifyDataSetChanged(listView,0);
					}else{
						LogUtils.d("debug-----最后一条符合的条件"+eachcategoryId+"--->"+clickMoreCategoryId);
						method_notifyDataSetChanged(listView,i);
					}
				}
				continue;
			}else{
				LogUtils.d("debug-----添加了携带id符合的条件"+eachcategoryId+"-->"+clickMoreCategoryId);
				// If the adapter is missing, the loop stops without changing the selection.
				if(mListAdapter!=null){
					method_notifyDataSetChanged(listView,i);
				}
				break;
			}
		}
		mSession.setClickMore(false, 313, "");
		LogUtils.d("debug---重置nextDay之后的moreClick值-->"+mSession.isClickMore());
	}
}
