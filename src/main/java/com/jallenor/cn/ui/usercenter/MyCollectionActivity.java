/*
 * Shows the user's collected goods in a pull-to-refresh list, loads them from the server page by
 * page and lets the user select and delete entries. onCreate binds the views, builds the top bar
 * and the list with its adapter, and then gainDatas clears everything and asks for the first page
 * with collectionId "0". Each successful page is appended to mDataRresources, the list handed to
 * the adapter, and moves collectionId to the last item's id, so the next pull-up asks for the page
 * after it. The right top-bar button switches edit mode, which swaps the cart area for the delete
 * panel. Select-all and delete actions come in through deleteListener, and a successful delete
 * reloads from the first page.
 */
package com.jallenor.cn.ui.usercenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jallenor.cn.Session;
import com.jallenor.cn.constant.Constants;
import com.jallenor.cn.listener.DoubleClickListener;
import com.jallenor.cn.listener.HttpUtil;
import com.jallenor.cn.response.ShopGoodsBean;
import com.jallenor.cn.response.ShopProInfoTools;
import com.jallenor.cn.response.SingleAllTools;
import com.jallenor.cn.ui.ErrorActivity;
import com.jallenor.cn.ui.HomeTabActivity;
import com.jallenor.cn.ui.adapter.CollectionAdapterTrans;
import com.jallenor.cn.utils.CommUtils;
import com.jallenor.cn.utils.LogUtils;
import com.jallenor.cn.utils.TopBar;
import com.jallenor.cn.views.ProgressHUD;
import com.mimerel.chiefsteward.R;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/*我的收藏*/
public class MyCollectionActivity extends ErrorActivity{
    /**
     * 顶部导航的标题栏
     */
    @Bind(R.id.top_bar_back)
    ImageView imageViewBack;
    /**
     * Shows "编辑" outside edit mode and "完成" inside it, and is hidden when the first page comes
     * back empty.
     */
    @Bind(R.id.buttonRight)
    TextView buttonRight;
    // 收藏id
    private String collectionId = "0";
    /*下拉刷新、pull下拉刷新、加载更多控件*/
    @Bind(R.id.refreshlistviewcollection)
    PullToRefreshListView mListView;

    /*删除区域*/
    @Bind(R.id.relaContentDelete)
    RelativeLayout mRelaContentDelete;
    /**
     * The cart entry area, visible only outside edit mode. Tapping it opens the cart tab through
     * method_ToShopCart.
     */
    @Bind(R.id.layoutnumbercollection)
    FrameLayout mLayoutnumbercollection;
    /*购物车数量*/
    @Bind(R.id.textviewTotalNumberinCollection)
    TextView mTextviewTotalNumberinCollection;
    /*适配器*/
    CollectionAdapterTrans mCollectionAdapter;
    // 列表数据
    private ArrayList<ShopGoodsBean> mDataRresources = new ArrayList<ShopGoodsBean>();
    /*session对象*/
    private Session mSession;

    // 以下是编辑状态
    private int itemOneOrMore = 0;
    /**
     * Set to true while the list is in edit mode. Only method_buttonRight flips it, and onDestroy
     * resets it.
     */
    private boolean isEditListView = false;
    /**
     * Tapping this area toggles select-all through deleteListener.chooseAllItem.
     */
    @Bind(R.id.realSelectArea)
    RelativeLayout realSelectArea;
    /**
     * The select-all state is shown only by the left compound drawable that checkBoxSelected sets,
     * not by the CheckBox's own checked state.
     */
    @Bind(R.id.imageViewUnSelect)
    CheckBox mImageViewUnSelect;
    @Bind(R.id.textViewDeleteButton)
    TextView mTextViewDeleteButton;
    /**
     * Holds only 0 (none selected) or 1 (all selected). chooseAllItem flips it, and
     * showPanel(false) and unChooseAllItem reset it to 0.
     */
    private int isSelectAll = 0;

    /**
     * At most one waiting dialog is held here. Every request calls dissMissCollectionOut before
     * creating a new one, and the field is null while no dialog is open.
     */
    private ProgressHUD progressHUDCollection;





    /**
     * mSession must be set before initViews, because method_shopcart reads the cart count from it.
     * gainDatas runs last, so the adapter and the refresh listeners already exist when the first
     * page arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mSession = Session.get(this);
        setContentView(R.layout.activity_my_collection);
        // Binding must follow setContentView and come before initTopBar, because the top bar code
        // uses the bound buttonRight and imageViewBack.
        ButterKnife.bind(this);
        initTopBar();
        initloading();
        initViews();
        gainDatas();
    }

    /**
     * Nothing is refreshed on resume. The cart badge is set only once, in initViews.
     */
    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * 导航部分
     */
    private void initTopBar()
    {
        // The title and the back, title and right-button views are handed to TopBar together.
        // Styling of the two buttons follows afterwards.
        String navTitle="我的收藏";
        TopBar.createTopBar(
                this,
                new View[]{findViewById(R.id.top_bar_back),
                        findViewById(R.id.top_bar_titlemiddle),findViewById(R.id.buttonRight)},
                new int[]{0,0,0},navTitle);

        //设置Button的属性
        imageViewBack.setBackgroundDrawable(getResources().getDrawable(R.drawable.back));
        buttonRight.setTextColor(getResources().getColor(R.color.white));
        // The edit button is shown before any data arrives. The first response hides it again if
        // the collection turns out to be empty.
        setEditAttribute(buttonRight);
    }



    /**
     * One handler serves all six clickable views and dispatches on the view id. layoutbuttonback
     * and top_bar_back both just close the screen.
     */
    @OnClick({R.id.layoutbuttonback,R.id.top_bar_back,R.id.realSelectArea,R.id.textViewDeleteButton,R.id.layoutnumbercollection,R.id.buttonRight})
    public void BindClickEvent(View view){
        switch (view.getId()){
            case R.id.layoutbuttonback:
            case R.id.top_bar_back:
                method_back();
                break;
            case R.id.realSelectArea:
                // Despite its name, this call toggles between selecting all items and selecting
                // none.
                deleteListener.chooseAllItem();
                break;
            case R.id.textViewDeleteButton:
                deleteListener.deletePartItem();
                break;
            case R.id.layoutnumbercollection:
                method_ToShopCart();
                break;
            case R.id.buttonRight:
                // buttonRight gets an extra fast-double-click guard on top of the binder's
                // debounce, so a quick second tap cannot switch edit mode straight back.
                if(!DoubleClickListener.isFastDoubleClick()){
                    method_buttonRight();
                }

                break;
            default:
                break;
        }
    }



    /**
     * 编辑状态
     */
    private void method_buttonRight(){
        if (!isEditListView) {// 未进入编辑模式
            isEditListView = true;
            showPanel(false);
            setFinishAttribute(buttonRight);
            if (mCollectionAdapter != null) {
                mCollectionAdapter.showDeleteButton();
            }
        } else {
            isEditListView = false;
            showPanel(true);
            setEditAttribute(buttonRight);
            if (mCollectionAdapter != null) {
                mCollectionAdapter.hideDeleteButton();
            }
        }
    }

    /**
     * @方法功能说明：方法用来跳转到底部的购物车页面
     */
    private void method_ToShopCart() {
        // The cart flag is stored in the session before HomeTabActivity starts, and this screen
        // then finishes.
        mSession.setClickShopCart(true);
        Intent intent = new Intent();
        intent.setClass(this,HomeTabActivity.class);
        startActivity(intent);
        // The isFinishing check stops finish from being requested a second time when the screen is
        // already closing.
        if (!this.isFinishing()) {
            finish();
        }
    }


    /**
     *@方法功能说明：隐藏编辑按钮
     *@param buttonRight
     */
    private void setEditHiden(TextView buttonRight) {
        buttonRight.setVisibility(View.GONE);
    }
    /**
     *@方法功能说明：编辑按钮的初始属性
     *@param buttonRight
     */
    private void setEditAttribute(TextView buttonRight) {
        buttonRight.setVisibility(View.VISIBLE);
        buttonRight.setText("编辑");
    }

    /**
     *@方法功能说明：完成按钮的初始属性
     *@param buttonRight
     */
    private void setFinishAttribute(TextView buttonRight) {
        // 0 is the value of View.VISIBLE, so this shows the button just as setEditAttribute does.
        buttonRight.setVisibility(0);
        buttonRight.setText("完成");
    }

    /**
     * @方法功能说明：方法用来实现返回
     */
    private void method_back() {
        if (!this.isFinishing()) {
            finish();
        }
    }


    /**
     * 错误重新请求数据
     */
    @Override
    public void onClickNodata(View v) {
       // The retry from the error view goes through gainDatas, so it checks the network again and
       // reloads from the first page.
       gainDatas();
    }



    /**
     * 刷新
     */
    private void method_refresh(){
        collectionId = "0";
        if(mCollectionAdapter!=null){
            mCollectionAdapter.clearData();
        }
        if (null != mListView) {
            // Posting the request defers it to the UI message queue, so it starts only after the
            // pull-to-refresh callback has returned.
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    getServerdatas(collectionId);
                }
            });
        }
    }


    /**
     * 初始化控件
     */
    @Override
    public void initViews() {
        // 设置可下拉刷新
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        // 下拉刷新显示的文本
        ILoadingLayout startLabels = mListView
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在加载...");// 刷新时
        startLabels.setReleaseLabel("释放即可刷新");// 下来达到一定距离时，显示的提示
        // 上拉刷新时，显示的文本
        ILoadingLayout endLabels = mListView
                .getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载更多");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在加载...");// 刷新时
        endLabels.setReleaseLabel("释放即可加载");// 上拉达到一定距离时，显示的提示
        // 默认不显示编辑状态行

        showPanel(true);
        method_shopcart(mTextviewTotalNumberinCollection);
        // 属性设置适配器
        mCollectionAdapter = new CollectionAdapterTrans(this, this,
                mDataRresources);
        // The adapter reports select and delete actions back through the same deleteListener that
        // the click handler uses.
        mCollectionAdapter.setDeleteListener(deleteListener);
        mListView.setAdapter(mCollectionAdapter);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            // Pulling down reloads from the first page through method_refresh.
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // 下拉的时候的操作

                method_refresh();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // 上拉的时候的操作
                if (null != mListView) {
                    // Pulling up asks for the page after collectionId, which holds the id of the
                    // last item received so far.
                    mListView.post(new Runnable() {
                        @Override
                        public void run() {
                            getServerdatas(collectionId);
                        }
                    });
                }
            }

        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 列表带有下拉头部，位置需减一
                if(mCollectionAdapter!=null){
                    // Tapping the first visible item gives position 1, which maps to adapter item
                    // 0.
                    ShopGoodsBean shopGoodsBean = (ShopGoodsBean) mCollectionAdapter.getItem(position-1);
                    CommUtils.intentToDetail(MyCollectionActivity.this,shopGoodsBean,"extra_jumpfrom_collection");
                }
            }
        });

    }

    /**
     *@方法功能说明：设置购物车数字的显示
     *@param textviewNumber
     */
    @SuppressLint("NewApi")
    private final void method_shopcart(TextView textviewNumber) {
        int quantity;// 产品数量
        quantity = mSession.getTotalNumber();
        if (quantity > 0) {
            if (textviewNumber.getVisibility() == View.GONE) {
                textviewNumber.setVisibility(View.VISIBLE);

                // setBackground exists only from API 16 on, so older devices use
                // setBackgroundDrawable with the same drawable.
                if (Build.VERSION.SDK_INT >= 16) {
                    Drawable drawable = getResources().getDrawable(
                            R.drawable.shoppingcaricon);
                    textviewNumber.setBackground(drawable);
                } else {
                    Drawable drawable = getResources().getDrawable(
                            R.drawable.shoppingcaricon);
                    textviewNumber.setBackgroundDrawable(drawable);
                }

            }
            if (quantity >= 100) {
                textviewNumber.setText("99+");
            } else {
                textviewNumber.setText(String.valueOf(quantity));
            }
        } else if (quantity == 0) {
            if (textviewNumber.getVisibility() == View.VISIBLE) {
                textviewNumber.setVisibility(View.GONE);

                if (Build.VERSION.SDK_INT >= 16) {
                    textviewNumber.setBackground(null);
                } else {
                    textviewNumber.setBackgroundDrawable(null);
                }
            }
        } else {
            if (textviewNumber.getVisibility() == View.VISIBLE) {
                textviewNumber.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 是否显示删除条对象选择 true false:隐藏
     */
    private void showPanel(boolean isShow) {
        if (isShow) {
            mLayoutnumbercollection.setVisibility(View.VISIBLE);
            mRelaContentDelete.setVisibility(View.GONE);
        } else {
            // 全部未选中
            isSelectAll = 0;
            checkBoxSelected(false);
            mLayoutnumbercollection.setVisibility(View.GONE);
            mRelaContentDelete.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @方法功能说明：设置全选记录
     */
    private void checkBoxSelected(boolean isSelected) {
        if (isSelected) {
            Drawable itemSelected = ContextCompat.getDrawable(this,R.drawable.shopping_cart_item_selected);
            itemSelected.setBounds(0, 0, itemSelected.getMinimumWidth(), itemSelected.getMinimumHeight());
            mImageViewUnSelect.setCompoundDrawablesWithIntrinsicBounds(itemSelected, null, null, null);
        }else{
            Drawable itemSelected = ContextCompat.getDrawable(this,R.drawable.shopping_cart_item_unselected);
            itemSelected.setBounds(0, 0, itemSelected.getMinimumWidth(), itemSelected.getMinimumHeight());
            mImageViewUnSelect.setCompoundDrawablesWithIntrinsicBounds(itemSelected, null, null, null);
        }
    }



    /*向服务器请求数据*/
    private void getServerdatas(String _collectionId) {
        String shopInfoId = mSession.getShopId();
        String requestUrl = Constants.getInstance()
                .getCollectionProductList();
        // Any dialog still open from an earlier request is closed first, so only one waiting
        // dialog is ever shown.
        dissMissCollectionOut();
        progressHUDCollection = CommUtils.waitingDialog(this);
        // 包装json数据
        Map<String, Object> jsonObject = new HashMap<String, Object>();
        jsonObject.put("collectionId", _collectionId);
        jsonObject.put("pageSize", "20");
        jsonObject.put("shopInfoId", shopInfoId);

        // The start time is handed to timeOutHandler together with the status code on a JSON
        // failure.
        final long timeStart = System.currentTimeMillis();
        HttpUtil.sendJsonParams(this, requestUrl,
                jsonObject, new JsonHttpResponseHandler("utf-8") {
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        // A failure without a JSON body shows the network error view and closes
                        // the refresh state.
                        super.onFailure(statusCode, headers, responseString,
                                throwable);
                        dissMissCollectionOut();
                        netWorkError();
                        if (mCollectionAdapter!=null){
                            mCollectionAdapter.notifyDataSetChanged();
                        }
                        if (mListView!=null){
                            mListView.onRefreshComplete();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);
                        dissMissCollectionOut();
                        // When the server sent a JSON error body, it is passed on to
                        // CommUtils.OnFailure. Without one, CommUtils.checkCurrently is called
                        // with the same empty-data text.
                        if (errorResponse != null) {
                            CommUtils.OnFailure(MyCollectionActivity.this,MyCollectionActivity.this,statusCode,errorResponse,1,223,"目前暂无数据");
                        } else {
                            CommUtils.checkCurrently(MyCollectionActivity.this, 223, "", "目前暂无数据");
                        }
                        timeOutHandler(timeStart, statusCode);
                        CommUtils.OnFailFiveHundred(MyCollectionActivity.this, statusCode);
                        if (mCollectionAdapter!=null){
                            mCollectionAdapter.notifyDataSetChanged();
                        }
                        if (mListView!=null){
                            mListView.onRefreshComplete();
                        }

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        // The loading view is hidden before the reply is parsed, whatever the
                        // reply holds.
                        loadingGone();
                        dissMissCollectionOut();
                        if (response != null && !TextUtils.isEmpty(response.toString())) {
                            ShopProInfoTools shopProInfoTools = ShopProInfoTools.getShopProInfo(response.toString());

                            // Only code "200" changes the list. Any other code leaves the data
                            // untouched but still completes the refresh below.
                            if(shopProInfoTools != null && TextUtils.equals(shopProInfoTools.getCode(), "200")){
                                ArrayList<ShopGoodsBean> shopGoodsBeans = (ArrayList<ShopGoodsBean>)shopProInfoTools.getData();
                                if (!shopGoodsBeans.isEmpty()) {
                                    setEditAttribute(buttonRight);
                                    // If the last item of the page has collectionId 57, the cursor
                                    // becomes "57" and the next pull-up sends that value.
                                    collectionId = String.valueOf(shopGoodsBeans.get(shopGoodsBeans.size() - 1).getCollectionId());
                                    mDataRresources.addAll(shopGoodsBeans);
                                }else{
                                    // A cursor still at "0" means the very first page was empty,
                                    // so the whole collection is empty.
                                    if (TextUtils.equals(collectionId,"0")) {
                                        fillNullDataView("目前暂无数据",223);
                                        setEditHiden(buttonRight);
                                    }else{
                                        setEditAttribute(buttonRight);
                                        CommUtils.displayToastShort(MyCollectionActivity.this,"没有更多数据~");
                                        // The empty view appears only when nothing has been loaded
                                        // locally, so already loaded pages stay on screen.
                                        if(mDataRresources.isEmpty()){
                                            fillNullDataView("目前暂无数据",223);
                                        }
                                    }
                                }
                                if(mCollectionAdapter!=null){
                                    mCollectionAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                        if (mListView!=null){
                            mListView.onRefreshComplete();
                        }
                    }
                });
    }


    /**
     * Does nothing when no dialog is held, which lets each request path and onDestroy call it
     * without checking first.
     */
    private void dissMissCollectionOut() {
        if (progressHUDCollection != null) {
            if (progressHUDCollection.isShowing()) {
                progressHUDCollection.dismiss();
            }
            progressHUDCollection.cancel();
            progressHUDCollection = null;
        }
    }


    /*请求数据*/
    @Override
    public void gainDatas() {
        // 如果当前网络是可用的，则访问服务器请求数据
        if(CommUtils.isNetworkAvailable(this)){
            // A full reload clears both the local list and the adapter, then requests again from
            // the first page.
            collectionId = "0";
            // Without a network connection, nothing is cleared and no request is sent; only the
            // network error view is shown.
            if (!mDataRresources.isEmpty()) {
                mDataRresources.clear();
            }
            if(mCollectionAdapter!=null){
                mCollectionAdapter.clearData();
            }

            getServerdatas(collectionId);
        }else{
            netWorkError();
        }
    }

    @Override
    protected void onDestroy() {
        // The waiting dialog is closed before the screen goes away, so no dialog stays attached to
        // a destroyed activity.
        dissMissCollectionOut();
        super.onDestroy();
        isEditListView = false;
    }

    /*删除监听*/
    public interface DeleteListener{
        // 删除某些条目
        void deletePartItem();
        // 全选操作
        void chooseAllItem();
        // 全不选操作
        void unChooseAllItem();
    }
    /*删除的监听*/
    private DeleteListener deleteListener = new DeleteListener() {
        /*删除部分条目*/
        @Override
        public void deletePartItem() {
            // Sends the collectionId of every item whose isChecked is 1. For example, flags 1, 0,
            // 1 with ids 5, 6, 7 send [5, 7]. When nothing is checked, an empty list is still
            // sent.
            if (mCollectionAdapter != null) {
                String requestUrl = Constants.getInstance().deleteCollectionProductList();
                ArrayList<Integer> tempList = new ArrayList<Integer>();
                Map<String, Object> tempMap = new HashMap<String, Object>();
                for (int position = 0; position < mDataRresources.size();position++){
                   if(mDataRresources.get(position).getIsChecked()==1){// 本地选中
                       tempList.add(mDataRresources.get(position).getCollectionId());
                   }
                }
                tempMap.put("collectionIdList",tempList);
                dissMissCollectionOut();
                progressHUDCollection = CommUtils.waitingDialog(MyCollectionActivity.this);
                final long timeStart = System.currentTimeMillis();
                HttpUtil.sendJsonParams(MyCollectionActivity.this, requestUrl,
                        tempMap, new JsonHttpResponseHandler("utf-8") {
                            @Override
                            public void onFailure(int statusCode, Header[] headers,
                                                  String responseString, Throwable throwable) {
                                super.onFailure(statusCode, headers, responseString,
                                        throwable);
                                dissMissCollectionOut();
                                CommUtils.displayToastShort(MyCollectionActivity.this, "网络连接失败，请稍后重试");
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers,
                                                  Throwable throwable, JSONObject errorResponse) {
                                super.onFailure(statusCode, headers, throwable,
                                        errorResponse);
                                dissMissCollectionOut();
                                CommUtils.displayToastShort(MyCollectionActivity.this, "网络连接失败，请稍后重试");
                                if (errorResponse != null) {
                                    CommUtils.OnFailureFourHundredActivity(MyCollectionActivity.this, MyCollectionActivity.this, errorResponse,0,0,"网络连接失败，请稍后重试");
                                }

                                // The timeout toast is added only for a non-200 status whose
                                // elapsed time exceeds the client's connect timeout. For example,
                                // with a timeout of 10000, a failure 12000 ms after the request
                                // shows it.
                                long timeEnd = System.currentTimeMillis();
                                long timeBetween = timeEnd - timeStart;
                                if (statusCode != 200) {
                                    if (timeBetween > HttpUtil.getClient().getConnectTimeout()) {
                                        CommUtils.displayToastShort(MyCollectionActivity.this, "连接超时，请稍后重试");
                                    }
                                }
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers,
                                                  JSONObject response) {
                                super.onSuccess(statusCode, headers, response);
                                dissMissCollectionOut();
                                if (response != null) {
                                    SingleAllTools singleAllTools = SingleAllTools.getSingleAll(response.toString());
                                    // Only code "200" counts as a successful delete. It then shows
                                    // a toast and reloads the list from the first page, while any
                                    // other code changes nothing on screen.
                                    if(singleAllTools != null && TextUtils.equals(singleAllTools.getCode(), "200")){
                                        CommUtils.displayToastShort(MyCollectionActivity.this,"删除成功");
                                        method_refresh();
                                    }
                                }
                            }
                        });
            }
        }
        /*选择全部条目*/
        @Override
        public void chooseAllItem() {
            // Flips between the two states. From 0 it checks the icon and calls selectedAll, from
            // 1 it unchecks the icon and calls unSelectedAll, and without an adapter it does
            // nothing.
            if(mCollectionAdapter!=null){
                if(isSelectAll==0){
                    isSelectAll++;
                    checkBoxSelected(true);
                    LogUtils.d("itchen-isSelectAll0---->" + isSelectAll);
                    mCollectionAdapter.selectedAll();
                }else if(isSelectAll==1){
                    isSelectAll--;
                    checkBoxSelected(false);
                    LogUtils.d("itchen-isSelectAll1---->" + isSelectAll);
                    mCollectionAdapter.unSelectedAll();
                }
            }
        }
        /*解除所有*/
        @Override
        public void unChooseAllItem() {
            // Resets only the local select-all flag and its icon. The adapter's item flags are not
            // touched here.
            isSelectAll = 0;
            checkBoxSelected(false);
        }

    };



}
