/*
 * Shows one shop category's products as a paged, pull-to-refresh list with a sort bar (combined,
 * price ascending or descending, sales) and a tag grid, and lets the user change cart quantities
 * on each row. onCreate reads the category and its first tag from the arguments and starts the
 * first load. Each sort, tag or refresh action resets fields, clears the list and calls
 * getServerdatas, which POSTs the filter fields as JSON. Responses are parsed on an io thread and
 * appended on the main thread to mDataRresources, the same list the adapter draws. productIdPass
 * holds the last loaded product id as the paging cursor, and requestSeq drops results of
 * superseded requests.
 */
package com.jallenor.cn.ui.home;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallenor.cn.Session;
import com.jallenor.cn.constant.Constants;
import com.jallenor.cn.listener.AfterListener;
import com.jallenor.cn.listener.HttpUtil;
import com.jallenor.cn.response.GridTagsBean;
import com.jallenor.cn.response.ShopGoodsBean;
import com.jallenor.cn.response.ShopGoodsEntity;
import com.jallenor.cn.response.ShopProCategoryBean;
import com.jallenor.cn.response.ShopProInfoTools;
import com.jallenor.cn.response.SingleObjectTools;
import com.jallenor.cn.ui.FragmentClamour;
import com.jallenor.cn.ui.adapter.GridViewTagsAdapter;
import com.jallenor.cn.utils.CommUtils;
import com.jallenor.cn.utils.LogUtils;
import com.jallenor.cn.views.ProgressHUD;
import com.mimerel.chiefsteward.R;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 把每个展示商品的页面抽象到一个fragment中，便于更换不同的数据做展示
 */
public class TimeInfoFragmentSpPhase extends FragmentClamour {
    /**
     * Pull-to-refresh list with a header row that shifts item positions by one; see the item click
     * listener.
     */
    private PullToRefreshListView mListView;
    /**
     * Top bar that stays hidden until a load completes; method_top shows or hides it.
     */
    private RelativeLayout mRealTimeInfoTop;
    private TimeInfoAdapter mTimeInfoAdapter;
    /**
     * Backing list for the adapter: TimeInfoAdapter keeps this same reference, so clearing or
     * appending here changes what the list shows once notifyDataSetChanged runs.
     */
    private ArrayList<ShopGoodsBean> mDataRresources = new ArrayList<>();
    /**
     * Inflated once and kept, so onCreateView returns the same view on later calls and the header
     * and list are wired only once.
     */
    private View view_nomalinfofragment;
    private Session mSession;
    /**
     * Tags of the category taken from the arguments; initHeaderView reads them, so they must be
     * set in onCreate before the view is created.
     */
    private ArrayList<GridTagsBean> gridTagsBeans = new ArrayList<>();
    /**
     * Current waiting dialog, or null; replaced on every request.
     */
    private ProgressHUD progressHUDTimeInfo;
    /**
     * Holds only the subscriber of the latest successful response; onDestroy unsubscribes it.
     */
    private Subscriber<ArrayList<ShopGoodsBean>> subscriber;
    /**
     * Incremented once per request; a response whose number no longer equals it adds no data.
     */
    private int requestSeq = 0;
    /**
     * The no-argument Handler binds to the Looper of the thread that creates the fragment, so
     * messages are handled there.
     */
    private Handler curHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Code 265 is the only handled message; it is sent both on a server-reported
                // failure and when a response yields no data.
                case 265:
                {
                    String errorMessage = (String) msg.obj;
                    if (mDataRresources != null) {
                        // With nothing shown, the empty state is handed to
                        // CommUtils.checkCurrently; with rows already shown, only a toast appears
                        // and the list stays visible.
                        if (mDataRresources.isEmpty()) {//当前页面在 activity 中时才做处理
                            if(isAdded()) {
                                CommUtils.checkCurrently(TimeInfoFragmentSpPhase.this, 223, errorMessage, "目前暂无数据");
                            }
                        } else {
                            // An empty message falls back to the no-data text; the subscriber's
                            // onError always sends an empty one.
                            if (!TextUtils.isEmpty(errorMessage)) {
                                CommUtils.displayToastShort(getActivity(), errorMessage);
                            } else {
                                CommUtils.displayToastShort(getActivity(), "目前暂无数据");
                            }
                        }
                    }
                }
                break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read and the first request starts here, before any view exists, so the
        // view fields are still null; gainDatas checks for that.
        method_bundle();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes any waiting dialog when the view goes away; the request keeps running, and its
        // handlers null-check the views.
        dissMissTimeInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (subscriber != null && !subscriber.isUnsubscribed()) {//取消订阅时需要考虑订阅是否已经不存在的问题
            subscriber.unsubscribe();
        }
        // The adapter holds mDataRresources, so this empties the fragment's data list too.
        if (mTimeInfoAdapter != null) {
            mTimeInfoAdapter.clearData();
        }
        LogUtils.d("itchen--timeinfo--onDestroy-->");
    }

    /*
     获取由上一个页面Fragment传过来的参数
      */
    private String shopProCategoryIdPass;//上一个页面传递过来的分类id
    private String shopInfoIdPass;
    private String sortableColumnPass;
    private String sortableColumnValuePass;//升降序
    private String categoryTagIdPass = "";


    private void method_bundle() {
        //本地session
        mSession = Session.get(getActivity());
        // The shop id comes from the session, not the arguments, and is sent with every request.
        shopInfoIdPass = mSession.getShopId();
        // No scheduler is set, so this chain runs synchronously inside onCreate; an exception
        // thrown while reading the arguments goes to onError, which only logs it.
        Observable.create(new Observable.OnSubscribe<Bundle>() {
            @Override
            public void call(Subscriber<? super Bundle> observer) {
                try {
                    if (!observer.isUnsubscribed()) {
                        Bundle bundle = getArguments();
                        observer.onNext(bundle);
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
            public void onError(Throwable arg0) {
                LogUtils.e(arg0.getMessage());
            }

            @Override
            public void onNext(Bundle bundle) {
                // The category arrives under the key "key"; if it is missing, no category id is
                // set and no load starts.
                ShopProCategoryBean floorCategoryEntry = (ShopProCategoryBean) bundle.get("key");
                if (floorCategoryEntry != null) {
                    shopProCategoryIdPass = floorCategoryEntry.getShopProCategoryId();
                    gridTagsBeans = floorCategoryEntry.getTagList();
                    if (gridTagsBeans != null && !gridTagsBeans.isEmpty()) {
                        // The first tag is the default filter, matching the grid selecting index 0
                        // in initHeaderView; with no tags, categoryTagIdPass stays empty.
                        categoryTagIdPass = String.valueOf(gridTagsBeans.get(0).getCategoryTagId());
                    }
                    // Starts the first load with actionFlag 0, before onCreateView has run.
                    gainDatas();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate and wire up only on the first call; calls after onDestroyView reuse the same
        // tree.
        if (view_nomalinfofragment == null) {
            view_nomalinfofragment = inflater.inflate(R.layout.timeinfofragmentsec, container, false);
            initLoading(view_nomalinfofragment);
            initViews(view_nomalinfofragment);
        }
        Session.handlerFragment(view_nomalinfofragment);
        return view_nomalinfofragment;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws rows so cart counts are read again from the session, and stops any refresh
        // indicator still running.
        if (mTimeInfoAdapter != null) {
            mTimeInfoAdapter.notifyDataSetChanged();
        }
        if (mListView != null) {
            mListView.onRefreshComplete();
        }
    }


    /**
     * Sets halfblack when pressed and color_new_07 otherwise; the sort bar's curColorPress and
     * curColorNomal fields pair these two colors the other way round.
     */
    private void textChange(boolean isPressed, TextView textView) {
        //文字
        if (isPressed) {
            int curColorPress = ContextCompat.getColor(getActivity(), R.color.halfblack);
            textView.setTextColor(curColorPress);
        } else {
            int curColorNomal = ContextCompat.getColor(getActivity(), R.color.color_new_07);
            textView.setTextColor(curColorNomal);
        }
    }

    /**
     * Swaps the view's background between two drawables according to isPressed.
     */
    private void imageChange(boolean isPressed, ImageView imageView) {
        //图片
        if (isPressed) {
            Drawable drawablePress = ContextCompat.getDrawable(getActivity(), R.drawable.xiaohongdian);
            imageView.setBackground(drawablePress);
        } else {
            Drawable drawablePress = ContextCompat.getDrawable(getActivity(), R.drawable.sanjiaoshang);
            imageView.setBackground(drawablePress);
        }
    }


    /**
     * Sort bar views for combined order, price and sales; imageSanJiaoTwo shows the price sort
     * direction.
     */
    private TextView mTextcompSequence, mTextViewAnPrice, mTextViewAnSales;
    private ImageView imageSanJiaoShang, imageSanJiaoXia, imageSanJiaoTwo;

    /**
     * Active and inactive colors of the sort tabs, resolved once in initHeaderView.
     */
    private int curColorPress;
    private int curColorNomal;
    /**
     * Price arrow icons for no price sort, ascending and descending.
     */
    private Drawable drawablePress_def;
    private Drawable drawablePress_lowest;
    private Drawable drawablePress_highest;

    /**
     * Paging cursor: "0" requests the first page; otherwise it holds the last loaded product id,
     * so the next request continues after it.
     */
    private String productIdPass = "0";
    /**
     * Price toggle: 0 means the next price tap sorts ascending, 1 means it sorts descending.
     */
    private int clickPrice = 0;


    private void initHeaderView(View view_nomalinfofragment) {
        mRealTimeInfoTop = (RelativeLayout) view_nomalinfofragment.findViewById(R.id.realTimeInfoTop);
        // Hidden until a load completes; method_top(1) shows it.
        mRealTimeInfoTop.setVisibility(View.GONE);

        LinearLayout layout = (LinearLayout) view_nomalinfofragment.findViewById(R.id.layoutPaiXu);
        mTextcompSequence = (TextView) view_nomalinfofragment.findViewById(R.id.textViewcompSequence);
        RelativeLayout mRealAnPrice = (RelativeLayout) view_nomalinfofragment.findViewById(R.id.realAnPrice);
        mTextViewAnPrice = (TextView) view_nomalinfofragment.findViewById(R.id.textViewAnPrice);
        imageSanJiaoShang = (ImageView) view_nomalinfofragment.findViewById(R.id.imageSanJiaoShang);//三角
        imageSanJiaoXia = (ImageView) view_nomalinfofragment.findViewById(R.id.imageSanJiaoXia);
        imageSanJiaoTwo = (ImageView) view_nomalinfofragment.findViewById(R.id.imageSanJiaoTwo);//价格排序的角标
        //销量排序功能
        mTextViewAnSales = (TextView) view_nomalinfofragment.findViewById(R.id.textViewAnSales);
        // curColorPress marks the active sort tab and curColorNomal the others.
        curColorPress = ContextCompat.getColor(getActivity(), R.color.color_new_07);
        curColorNomal = ContextCompat.getColor(getActivity(), R.color.halfblack);
        drawablePress_def = ContextCompat.getDrawable(getActivity(), R.drawable.icon_sort_def);
        drawablePress_lowest = ContextCompat.getDrawable(getActivity(), R.drawable.icon_sort_lowest);
        drawablePress_highest = ContextCompat.getDrawable(getActivity(), R.drawable.icon_sort_highest);
        //默认呈现出来的内容是综合排序
        mTextcompSequence.setTextColor(curColorPress);
        // The active tab is made unclickable, so tapping it again does not reload the same order.
        mTextcompSequence.setClickable(false);

        mTextViewAnPrice.setTextColor(curColorNomal);
        // Price stays clickable even while active, because each tap flips its direction.
        mRealAnPrice.setClickable(true);

        imageSanJiaoTwo.setBackground(drawablePress_def);


        mTextViewAnSales.setTextColor(curColorNomal);
        mTextViewAnSales.setClickable(true);

        // Combined order sends an empty sort column and value, resets the cursor and clears the
        // list before fetching the first page.
        mTextcompSequence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mTextcompSequence.setTextColor(curColorPress);
                mTextcompSequence.setClickable(false);

                mRealAnPrice.setClickable(true);

                mTextViewAnPrice.setTextColor(curColorNomal);
                imageSanJiaoTwo.setBackground(drawablePress_def);


                mTextViewAnSales.setTextColor(curColorNomal);
                mTextViewAnSales.setClickable(true);


                productIdPass = "0";
                sortableColumnPass = "";
                sortableColumnValuePass = "";


                clearData();

                // actionFlag 1 makes a failure show the top bar instead of hiding it.
                getServerdatas(shopProCategoryIdPass, sortableColumnPass, sortableColumnValuePass, categoryTagIdPass, shopInfoIdPass, productIdPass, 1);
            }
        });
        // Setting an OnClickListener makes a View clickable, so the combined tab is disabled again
        // after its listener is attached.
        mTextcompSequence.setClickable(false);
        //价格排序，每次点击在升序和降序之间切换
        mRealAnPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mTextcompSequence.setTextColor(curColorNomal);
                mTextcompSequence.setClickable(true);

                mTextViewAnPrice.setTextColor(curColorPress);
                mRealAnPrice.setClickable(true);

                mTextViewAnSales.setTextColor(curColorNomal);
                mTextViewAnSales.setClickable(true);


                // Example: the first tap sends salesPrice ASC and sets clickPrice to 1; the second
                // sends DESC and sets it back to 0; the third is ASC again. Switching to another
                // tab does not reset clickPrice; only gainDatas does.
                if (clickPrice == 0) {
                    clickPrice = clickPrice + 1;
                    LogUtils.d("itchen--clickPrice1-->" + clickPrice);

                    imageSanJiaoTwo.setBackground(drawablePress_lowest);

                    // Any sort change starts over from the first page.
                    productIdPass = "0";
                    sortableColumnPass = "salesPrice";
                    sortableColumnValuePass = "ASC";//升序


                    clearData();
                    getServerdatas(shopProCategoryIdPass, sortableColumnPass, sortableColumnValuePass, categoryTagIdPass, shopInfoIdPass, productIdPass, 1);

                } else if (clickPrice == 1) {
                    clickPrice = clickPrice - 1;
                    LogUtils.d("itchen--clickPrice1-->" + clickPrice);

                    imageSanJiaoTwo.setBackground(drawablePress_highest);

                    productIdPass = "0";
                    sortableColumnPass = "salesPrice";
                    sortableColumnValuePass = "DESC";//降序


                    clearData();
                    getServerdatas(shopProCategoryIdPass, sortableColumnPass, sortableColumnValuePass, categoryTagIdPass, shopInfoIdPass, productIdPass, 1);

                }


            }

        });

        //销量
        mTextViewAnSales.setOnClickListener(new View.OnClickListener() {
            // Sales order sends totalSales with an empty direction value and returns the price
            // arrow to its neutral icon.
            @Override
            public void onClick(View view) {


                mTextcompSequence.setTextColor(curColorNomal);
                mTextcompSequence.setClickable(true);

                mTextViewAnPrice.setTextColor(curColorNomal);
                mRealAnPrice.setClickable(true);
                imageSanJiaoTwo.setBackground(drawablePress_def);


                mTextViewAnSales.setTextColor(curColorPress);
                mTextViewAnSales.setClickable(false);


                productIdPass = "0";
                sortableColumnPass = "totalSales";
                sortableColumnValuePass = "";

                clearData();

                getServerdatas(shopProCategoryIdPass, sortableColumnPass, sortableColumnValuePass, categoryTagIdPass, shopInfoIdPass, productIdPass, 1);

            }
        });

        //标签网格
        LinearLayout layoutGridViewTags = (LinearLayout) view_nomalinfofragment.findViewById(R.id.layoutGridViewTagsContent);
        // Starts hidden and is shown below only when the category has at least one tag.
        if (layoutGridViewTags != null) {
            layoutGridViewTags.setVisibility(View.GONE);
        }
        GridView gridViewTags = (GridView) view_nomalinfofragment.findViewById(R.id.gridViewTags);
        // The adapter gets the list set in method_bundle, so tags appear only if the arguments
        // were read before the view was created.
        final GridViewTagsAdapter gridViewTagsAdapter = new GridViewTagsAdapter(getActivity(), getActivity(), gridTagsBeans);
        gridViewTags.setAdapter(gridViewTagsAdapter);
        // A null or empty tag list leaves the grid hidden.
        if (gridTagsBeans != null) {
            if (!gridTagsBeans.isEmpty()) {
                if (layoutGridViewTags != null) {
                    if (layoutGridViewTags.getVisibility() == View.GONE) {
                        layoutGridViewTags.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                if (layoutGridViewTags != null) {
                    if (layoutGridViewTags.getVisibility() == View.VISIBLE) {
                        layoutGridViewTags.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            if (layoutGridViewTags != null) {
                if (layoutGridViewTags.getVisibility() == View.VISIBLE) {
                    layoutGridViewTags.setVisibility(View.GONE);
                }
            }
        }
        // Index 0 is selected to match categoryTagIdPass, which method_bundle took from the first
        // tag.
        gridViewTagsAdapter.setSelectIndex(0);
        gridViewTags.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Changing the tag keeps the current sort column and direction but restarts
                // paging.
                GridTagsBean gridTagsBean = (GridTagsBean) gridViewTagsAdapter.getItem(i);
                gridViewTagsAdapter.setSelectIndex(i);
                gridViewTagsAdapter.notifyDataSetChanged();
                //productIdPass 再次改变的过程中，是必须重置的，不重置，会造成上一个标签独有的最后一个添加元素的问题，更换到下一个标签中，
                productIdPass = "0";
                categoryTagIdPass = String.valueOf(gridTagsBean.getCategoryTagId());
                clearData();
                getServerdatas(shopProCategoryIdPass, sortableColumnPass, sortableColumnValuePass, categoryTagIdPass, shopInfoIdPass, productIdPass, 1);
            }
        });

    }

    private void initViews(View view_nomalinfofragment) {
        initHeaderView(view_nomalinfofragment);
        mListView = (PullToRefreshListView) view_nomalinfofragment.findViewById(R.id.ptrlv);
        // BOTH enables pull-down to reload from the first page and pull-up to load the next page.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        //下拉刷新
        ILoadingLayout startLoading = mListView.getLoadingLayoutProxy(true, false);
        startLoading.setPullLabel("下拉刷新");
        startLoading.setRefreshingLabel("正在加载...");
        startLoading.setReleaseLabel("释放即可刷新");

        //上拉加载更多
        ILoadingLayout endLoading = mListView.getLoadingLayoutProxy(false, true);
        endLoading.setPullLabel("上拉加载更多");
        endLoading.setRefreshingLabel("正在加载...");
        endLoading.setReleaseLabel("释放即可加载");

        // The adapter keeps mDataRresources itself, so later appends need only
        // notifyDataSetChanged.
        mTimeInfoAdapter = new TimeInfoAdapter(getActivity(), getActivity(), mDataRresources);
        mListView.setAdapter(mTimeInfoAdapter);

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts from the first page and keeps the current sort and tag.
                productIdPass = "0";

                if (mTimeInfoAdapter != null) {
                    mTimeInfoAdapter.clearData();
                }
                if (mListView != null) {

                    // Posting runs the request on the list's UI queue after the refresh callback
                    // returns.
                    mListView.post(new Runnable() {
                        @Override
                        public void run() {

                            getServerdatas(shopProCategoryIdPass, sortableColumnPass, sortableColumnValuePass, categoryTagIdPass, shopInfoIdPass, productIdPass, 1);
                        }
                    });
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {//加载更多

                // Pull-up keeps productIdPass, the last loaded id, so the request asks for the
                // items after it.
                if (mListView != null) {
                    mListView.post(new Runnable() {
                        @Override
                        public void run() {

                            getServerdatas(shopProCategoryIdPass, sortableColumnPass, sortableColumnValuePass, categoryTagIdPass, shopInfoIdPass, productIdPass, 1);
                        }
                    });
                }
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mTimeInfoAdapter != null) {
                    //列表带有头部，位置需减一
                    ShopGoodsBean shopGoodsBean = (ShopGoodsBean) mTimeInfoAdapter.getItem(position - 1);
                    // Tapping the header gives position 0, so getItem(-1) returns null and nothing
                    // opens.
                    if (shopGoodsBean != null) {
                        CommUtils.intentToDetail(getActivity(), shopGoodsBean, "");
                    }
                }
            }
        });
    }

    /*
   NoData点击重新加载
    */
    @Override
    public void onClickNodata(View view) {
        // Retries the full load from the no-data view.
        gainDatas();
    }


    @Override
    protected void gainDatas() {
        // Without a network, only netWorkError is called and the list keeps its current contents.
        if (CommUtils.isNetworkAvailable(getActivity())) {


            // A full reload resets every filter except the category and tag, including the price
            // toggle.
            clearData();


            sortableColumnPass = "";
            sortableColumnValuePass = "";
            productIdPass = "0";
            clickPrice = 0;
            // The views are null when this runs from onCreate, so the sort bar is reset only once
            // it exists.
            if (mTextcompSequence != null) {
                mTextcompSequence.setTextColor(curColorPress);
                mTextcompSequence.setClickable(false);
                mTextViewAnPrice.setTextColor(curColorNomal);
                imageSanJiaoTwo.setBackground(drawablePress_def);
                mTextViewAnSales.setTextColor(curColorNomal);
                mTextViewAnSales.setClickable(true);
            }


            // actionFlag 0 makes a failed request hide the top bar.
            getServerdatas(shopProCategoryIdPass, sortableColumnPass, sortableColumnValuePass, categoryTagIdPass, shopInfoIdPass, productIdPass, 0);
        } else {
            netWorkError();
        }
    }

    private void clearData() {
        // The adapter's list is this same list, so its clearData mainly notifies the view.
        if (!mDataRresources.isEmpty()) {
            mDataRresources.clear();
        }
        if (mTimeInfoAdapter != null) {
            mTimeInfoAdapter.clearData();
        }
    }

    /**
     * Every id falls to the default branch, so a click does nothing.
     */
    private class SortClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                default:
                    return;
            }

        }
    }

    /**
     * Draws each product row from the shared list and wires its cart buttons to the session.
     */
    private class TimeInfoAdapter extends BaseAdapter {
        private Activity activity;
        private Context context;
        /**
         * Replaced in the constructor by the caller's list itself, with no copy made.
         */
        private ArrayList<ShopGoodsBean> filesReplace = new ArrayList<>();
        private LayoutInflater mLayoutInflater;
        private DisplayImageOptions optionsImage = null;

        public TimeInfoAdapter(Activity _activity, Context _context, ArrayList<ShopGoodsBean> _filesReplace) {
            activity = _activity;
            context = _context;
            filesReplace = _filesReplace;
            mLayoutInflater = CommUtils.getLayoutInflater(_context);
            // One placeholder covers stub, loading, empty URL and failure; RGB_565 uses 2 bytes
            // per pixel instead of 4, and images are cached in memory and on disc.
            optionsImage = new DisplayImageOptions.Builder()
                    .imageScaleType(ImageScaleType.EXACTLY)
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
            int nMsgCount = 0;
            // A null list counts as empty.
            if (filesReplace != null) nMsgCount = filesReplace.size();
            return nMsgCount;
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions return null instead of throwing; the item click listener
            // relies on this for the header row.
            if (position < 0 || position >= getCount()) return null;
            return filesReplace.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Clears in place, so the fragment's mDataRresources is emptied too, and notifies even
         * when the list was already empty.
         */
        public void clearData() {
            if (filesReplace != null) {
                if (!filesReplace.isEmpty()) {
                    filesReplace.clear();
                }
                notifyDataSetChanged();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final MyGridViewHolder viewHolder;
            // Rows are recycled through the holder, so every field below is set on each bind,
            // including the empty and hidden cases.
            if (convertView == null) {
                viewHolder = new MyGridViewHolder();

                convertView = mLayoutInflater.inflate(R.layout.timeinfoadapterauto, parent, false);
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageviewshuiguo);
                viewHolder.textviewtitle = (TextView) convertView.findViewById(R.id.textviewtitle);
                viewHolder.textViewFlag = (TextView) convertView.findViewById(R.id.textViewflag);
                viewHolder.layoutAutoTags = (LinearLayout) convertView.findViewById(R.id.layoutAutoTags);
                viewHolder.textviewSalePrice = (TextView) convertView.findViewById(R.id.textviewsaleprice);//包装规格
                viewHolder.textviewOurPrice = (TextView) convertView.findViewById(R.id.textviewourprice);//价格
                viewHolder.textviewOurPriceHua = (TextView) convertView.findViewById(R.id.textviewourpricehua);

                viewHolder.layoutaddcarts = (LinearLayout) convertView.findViewById(R.id.layoutaddcarts);//加入购物车布局
                viewHolder.textViewRestock = (TextView) convertView.findViewById(R.id.textViewRestock);//补货文本

                viewHolder.image_item_remove = (ImageView) convertView.findViewById(R.id.iv_shopcart_item_remove);//减号
                viewHolder.textView_item_count = (TextView) convertView.findViewById(R.id.tv_shopcart_item_count);
                viewHolder.iv_shopcart_item_add = (ImageView) convertView.findViewById(R.id.iv_shopcart_item_add);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (MyGridViewHolder) convertView.getTag();
            }

            // position is below getCount, so it indexes filesReplace directly.
            final ShopGoodsBean categoryInfo = filesReplace.get(position);
            final String productId = categoryInfo.getProductId();
            final int isBigShopProduct = categoryInfo.getIsBigShopProduct();
            String imageUrl = categoryInfo.getLogoImg();
            String name = categoryInfo.getProductName();
            String packingSpecifications = categoryInfo.getPackingSpecifications();
            final int storeNumber = categoryInfo.getStoreNumber();
            String productTag = categoryInfo.getProductTag();
            if (!TextUtils.isEmpty(productTag)) {
                viewHolder.textViewFlag.setVisibility(View.VISIBLE);
                viewHolder.textViewFlag.setText(productTag);
            } else {
                viewHolder.textViewFlag.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(name)) {
                viewHolder.textviewtitle.setText(name);
            } else {
                viewHolder.textviewtitle.setText("");
            }
            //设置标签信息
            method_AutoButton(context, viewHolder.layoutAutoTags, categoryInfo);

            if (!TextUtils.isEmpty(packingSpecifications)) {
                viewHolder.textviewSalePrice.setText(packingSpecifications);
            } else {
                viewHolder.textviewSalePrice.setText("");
            }
            //商品的销售价格
            String retailPrice = categoryInfo.getSalesPrice();

            // Only the sales price is shown; the second price view is hidden for every row.
            CommUtils.setTextMoney(viewHolder.textviewOurPrice, retailPrice);
            viewHolder.textviewOurPriceHua.setVisibility(View.GONE);

            ImageLoader.getInstance().displayImage(imageUrl, viewHolder.imageView, optionsImage);
            //库存信息控制
            if (storeNumber < 1) {
                if (viewHolder.layoutaddcarts.getVisibility() == View.VISIBLE) {
                    viewHolder.layoutaddcarts.setVisibility(View.GONE);
                }
                if (viewHolder.textViewRestock.getVisibility() == View.GONE) {
                    viewHolder.textViewRestock.setText("补货中");
                    viewHolder.textViewRestock.setVisibility(View.VISIBLE);
                }
            } else {
                if (viewHolder.layoutaddcarts.getVisibility() == View.GONE) {
                    viewHolder.layoutaddcarts.setVisibility(View.VISIBLE);
                }
                if (viewHolder.textViewRestock.getVisibility() == View.VISIBLE) {
                    viewHolder.textViewRestock.setText("");
                    viewHolder.textViewRestock.setVisibility(View.GONE);
                }
                // Listeners are set on every bind because a recycled row may have shown another
                // product; they capture this row's productId, isBigShopProduct and storeNumber.
                viewHolder.iv_shopcart_item_add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommUtils.MethodAddListener(context, productId, isBigShopProduct, storeNumber, mSession, new AfterListener() {
                            @Override
                            public void afterListener(Session session) {
                                // Redraws all rows so the quantity read from the session below is
                                // refreshed.
                                notifyDataSetChanged();
                            }
                        });
                    }
                });

                viewHolder.image_item_remove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommUtils.MethodRemoveListener(context, productId, mSession, new AfterListener() {
                            @Override
                            public void afterListener(Session session) {
                                notifyDataSetChanged();
                            }
                        });
                    }
                });

                // The shown quantity comes from the session cart, not from the list item.
                ShopGoodsEntity shopGoodsEntity = mSession.getShopCartEntity(productId);
                if (shopGoodsEntity != null) {
                    int goodquantity = shopGoodsEntity.getNumber();
                    // A zero quantity hides the minus button and the count, the same as when the
                    // product is not in the cart.
                    if (goodquantity == 0) {
                        viewHolder.textView_item_count.setText("0");
                        viewHolder.image_item_remove.setVisibility(View.GONE);
                        viewHolder.textView_item_count.setVisibility(View.GONE);
                    } else if (goodquantity > 0) {
                        viewHolder.image_item_remove.setVisibility(View.VISIBLE);
                        viewHolder.textView_item_count.setVisibility(View.VISIBLE);
                        viewHolder.textView_item_count.setText(String.valueOf(goodquantity));
                    }
                } else {//购物车中没有该商品时，隐藏移除图标和数量
                    viewHolder.textView_item_count.setText("0");
                    viewHolder.image_item_remove.setVisibility(View.GONE);
                    viewHolder.textView_item_count.setVisibility(View.GONE);

                }
            }
            return convertView;
        }

        private class MyGridViewHolder {
            ImageView imageView;
            TextView textviewtitle;
            TextView textViewFlag;
            LinearLayout layoutAutoTags;

            TextView textviewSalePrice;
            TextView textviewOurPrice;
            TextView textviewOurPriceHua;

            LinearLayout layoutaddcarts;
            TextView textViewRestock;

            ImageView image_item_remove;
            ImageView iv_shopcart_item_add;
            TextView textView_item_count;
        }
    }


    /**
     * Rebuilds one row's tag chips from the product's own tag list.
     */
    private void method_AutoButton(Context mContext, LinearLayout layoutAutoContent, ShopGoodsBean categoryInfo) {

        ArrayList<GridTagsBean> tagList = (ArrayList<GridTagsBean>) categoryInfo.getTagList();
        // A click listener makes the tag strip clickable, so taps on it are consumed there and do
        // not reach the list's item click.
        layoutAutoContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        if (layoutAutoContent != null) {
            // Old chips are removed first because the row may be recycled from another product.
            layoutAutoContent.removeAllViews();
        }

        // A null list leaves the strip's visibility as it was, with no chips in it.
        if (tagList != null) {
            int length = tagList.size();
            if (length > 0) {
                if (layoutAutoContent.getVisibility() == View.GONE) {
                    layoutAutoContent.setVisibility(View.VISIBLE);
                }
                for (int pos = 0; pos < length; pos++) {
                    GridTagsBean tagsBean = tagList.get(pos);
                    String tagName = tagsBean.getTagName();

                    //补充动态添加控件的代码
                    View view = CommUtils.getLayoutInflater(mContext).inflate(R.layout.autotagbutton, null);
                    final TextView textViewButton = (TextView) view.findViewById(R.id.textViewRedButtontag);
                    textViewButton.setBackground(mContext.getResources().getDrawable(R.drawable.autotagbutton));
                    textViewButton.setText(tagName);
                    layoutAutoContent.addView(view);
                }
            } else {
                if (layoutAutoContent.getVisibility() == View.VISIBLE) {
                    layoutAutoContent.setVisibility(View.GONE);
                }
            }
        }
    }


    private void dissMissTimeInfo() {
        // Dismisses only if showing, then cancels and drops the reference so the next request
        // creates a new dialog.
        if (progressHUDTimeInfo != null) {
            if (progressHUDTimeInfo.isShowing()) {
                progressHUDTimeInfo.dismiss();
            }
            progressHUDTimeInfo.cancel();
            progressHUDTimeInfo = null;
        }
    }

    /**
     * Json对象作为POST请求参数的请求方式
     */
    private void getServerdatas(String _shopProCategoryId, String _sortableColumn, String _sortableColumnValue, String _categoryTagId, String _shopInfoId, final String _productId, final int actionFlag) {

        // Request body: an empty sortableColumn and sortableColumnValue are what the combined
        // order sends, and productId "0" is the first-page cursor.
        String requestUrl = Constants.getInstance().getShopProductinfoList();
        Map<String, Object> jsonObject = new HashMap<>();
        jsonObject.put("shopProCategoryId", _shopProCategoryId);
        jsonObject.put("sortableColumn", _sortableColumn);
        jsonObject.put("sortableColumnValue", _sortableColumnValue);
        jsonObject.put("categoryTagId", _categoryTagId);
        jsonObject.put("shopInfoId", _shopInfoId);
        jsonObject.put("productId", _productId);

        //防止进度加载框在网络拥堵的环境下依次排队进行
        dissMissTimeInfo();
        progressHUDTimeInfo = CommUtils.waitingDialog(getActivity());
        // The start time is passed to timeOutHandler when a JSON error arrives.
        final long timeStart = System.currentTimeMillis();
        // Each call takes the next number; e.g. tapping price (request 3) then sales (request 4)
        // makes a late reply to 3 fail the requestNo check and add nothing.
        final int requestNo = ++requestSeq;
        HttpUtil.sendJsonParamsShopCart(getActivity(), requestUrl, jsonObject, new JsonHttpResponseHandler("utf-8"){
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                dissMissTimeInfo();
                netWorkError();
                if (mTimeInfoAdapter != null) {
                    mTimeInfoAdapter.notifyDataSetChanged();
                }
                if (mListView != null) {
                    mListView.onRefreshComplete();
                }
                method_top(actionFlag);
                LogUtils.d("itchen-->" + actionFlag + "---gaindatas-->" + "onFailure1");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                dissMissTimeInfo();
                if (errorResponse != null) {
                    // Only a 400 whose body parses with code "-100" reports the server's message;
                    // other 400 bodies only end the refresh below, and other statuses with a body
                    // call netWorkError.
                    if (statusCode == 400) {
                        SingleObjectTools singleObjectTools = SingleObjectTools.getSingleObject(errorResponse.toString());
                        if (singleObjectTools != null) {
                            String errorMessage = singleObjectTools.getError();
                            String code = singleObjectTools.getCode();
                            if (TextUtils.equals(code, "-100")) {
                                method_top(actionFlag);
                                LogUtils.d("itchen-->" + actionFlag + "---gaindatas-->" + "onFailure1");
                                sendMsg(curHandler, 265, errorMessage);
                            }
                        }
                    } else {
                        netWorkError();
                    }
                }
                // These run for every JSON failure, whether or not a body arrived.
                timeOutHandler(timeStart, statusCode);
                CommUtils.OnFailFiveHundredFragment(TimeInfoFragmentSpPhase.this, statusCode);
                if (mTimeInfoAdapter != null) {
                    mTimeInfoAdapter.notifyDataSetChanged();
                }
                if (mListView != null) {
                    mListView.onRefreshComplete();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
                // With a null or empty response nothing after these two calls runs, so the list
                // and the refresh indicator are left as they were.
                loadingGone();
                dissMissTimeInfo();
                if (response != null) {
                    if (!TextUtils.isEmpty(response.toString())) {
                        // Parsing runs on the io scheduler and the subscriber runs on the main
                        // thread, so list changes happen on the UI thread. onNext and onCompleted
                        // are emitted only when the code is "200". Any other code, or an
                        // unparsable body, emits onError, which ends the refresh indicator and
                        // reports that there is no data.
                        Observable<ArrayList<ShopGoodsBean>> observable = Observable.create(new Observable.OnSubscribe<ArrayList<ShopGoodsBean>>() {

                            @Override
                            public void call(Subscriber<? super ArrayList<ShopGoodsBean>> subscriber) {
                                try {
                                    if (!subscriber.isUnsubscribed()) {
                                        //封装数据
                                        ShopProInfoTools shopProInfoTools = ShopProInfoTools.getShopProInfo(response.toString());
                                        if (shopProInfoTools != null) {
                                            String code = shopProInfoTools.getCode();
                                            if (TextUtils.equals(code, "200")) {
                                                subscriber.onNext(shopProInfoTools.getData());
                                                subscriber.onCompleted();
                                                return;
                                            }
                                        }
                                        subscriber.onError(new IllegalStateException("unexpected response"));
                                    }
                                } catch (Exception exception) {
                                    subscriber.onError(exception);
                                }
                            }
                        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
                        // Replaces the field, so onDestroy can unsubscribe only the latest
                        // subscriber.
                        subscriber = new Subscriber<ArrayList<ShopGoodsBean>>() {
                            @Override
                            public void onCompleted() {
                                if (mTimeInfoAdapter != null) {
                                    mTimeInfoAdapter.notifyDataSetChanged();
                                }
                                if (mListView != null) {
                                    mListView.onRefreshComplete();
                                }
                                // A completed load shows the top bar whatever actionFlag the
                                // request had.
                                method_top(1);
                            }

                            @Override
                            public void onError(Throwable arg0) {
                                if (mTimeInfoAdapter != null) {
                                    mTimeInfoAdapter.notifyDataSetChanged();
                                }
                                if (mListView != null) {
                                    mListView.onRefreshComplete();
                                }
                                // An empty message makes the handler fall back to the no-data
                                // text.
                                sendMsg(curHandler, 265, "");
                            }

                            @Override
                            public void onNext(ArrayList<ShopGoodsBean> shopGoodsBeans) {
                                // Drops pages from requests that a later call has superseded.
                                if (requestNo != requestSeq) {
                                    return;
                                }
                                if (shopGoodsBeans != null && !shopGoodsBeans.isEmpty()) {
                                    // Example: a page with product ids 11, 12, 13 sets
                                    // productIdPass to "13", the cursor for the next pull-up; an
                                    // empty page appends nothing and leaves the cursor unchanged.
                                    productIdPass = shopGoodsBeans.get(shopGoodsBeans.size() - 1).getProductId();
                                    mDataRresources.addAll(shopGoodsBeans);
                                }
                            }
                        };
                        observable.subscribe(subscriber);
                    }
                }

            }
        }
        )
        ;
    }

    /**
     * actionFlag 1 shows the top bar, 0 hides it, and any other value changes nothing.
     */
    private void method_top(int actionFlag) {
        if (actionFlag == 1) {
            if (mRealTimeInfoTop != null) {
                if (mRealTimeInfoTop.getVisibility() == View.GONE) {
                    mRealTimeInfoTop.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (actionFlag == 0) {
                if (mRealTimeInfoTop != null) {
                    if (mRealTimeInfoTop.getVisibility() == View.VISIBLE) {
                        mRealTimeInfoTop.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

}
