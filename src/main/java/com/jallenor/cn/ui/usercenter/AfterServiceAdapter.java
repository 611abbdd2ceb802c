/*
 * Feeds a ListView with after-sales records, one row per MyOrderServiceBean, showing order number,
 * apply time, item count, final amount and service state. Each row holds its own nested ListView,
 * filled by an AfterServiceSimpleAdapter built over that record's detail list. A tap on a nested
 * row opens the product detail screen through CommUtils.intentToDetail. Row views are recycled
 * through the MyAfterService holder kept in the view tag, so every bind must overwrite what a
 * previous record left in the row.
 */
package com.jallenor.cn.ui.usercenter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jallenor.cn.response.MyOrderDetailProInfoEntity;
import com.jallenor.cn.response.MyOrderServiceBean;
import com.jallenor.cn.response.ShopGoodsBean;
import com.jallenor.cn.utils.CommUtils;
import com.mimerel.chiefsteward.R;

import java.util.ArrayList;

/*
 * @comment 售后列表数据适配器
 */
public class AfterServiceAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private Context context;
    /**
     * Holds the caller's list itself after construction, so the caller's edits and clearData act
     * on the same list; call notifyDataSetChanged after changing it from outside.
     */
    private ArrayList<MyOrderServiceBean> mDataResources = new ArrayList<>();
    private Activity activity;

    public AfterServiceAdapter(Context _context, Activity _activity, ArrayList<MyOrderServiceBean> _dataResources) {
        this.context = _context;
        this.activity = _activity;
        this.mDataResources = _dataResources;
        mLayoutInflater = CommUtils.getLayoutInflater(_context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows instead of failing.
        return (mDataResources == null) ? 0 : mDataResources.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the count return null instead of throwing; getItemId below uses the
        // position itself as the id.
        return ((mDataResources == null) || (position >= getCount())) ? null : mDataResources.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Empties the shared list in place and notifies whenever the list exists, even if it was
     * already empty, so the ListView redraws; with a null list nothing happens.
     */
    public void clearData() {
        if (mDataResources != null) {
            if (!mDataResources.isEmpty()) {
                mDataResources.clear();
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MyAfterService viewHolder;
        // A new row inflates the layout once and caches its child views in the holder stored as
        // the tag; a recycled row reads the holder back instead of repeating the lookups.
        if (convertView == null) {
            viewHolder = new MyAfterService();
            convertView = mLayoutInflater.inflate(R.layout.afterserviceadapter, parent, false);
            //订单编号内容
            viewHolder.tv_afterservice_orderno = (TextView) convertView.findViewById(R.id.tv_afterservice_orderno);
            //时间内容
            viewHolder.tv_afterservice_ordertime = (TextView) convertView.findViewById(R.id.tv_afterservice_ordertime);
            //售后状态及内容
            viewHolder.tv_afterservice_state = (TextView) convertView.findViewById(R.id.tv_afterservice_state);
            //订单实际付款金额
            viewHolder.textPriceTotal = (TextView) convertView.findViewById(R.id.textPriceTotal);
            //订单的商品总数量
            viewHolder.textNubmerTotal = (TextView) convertView.findViewById(R.id.textNubmerTotal);
            //订单详细信息商品列表内容
            viewHolder.detailsListView = (ListView) convertView.findViewById(R.id.lv_afterservice_details);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MyAfterService) convertView.getTag();
        }

        // Reads the list directly, so the position must be below getCount.
        MyOrderServiceBean afterServiceBean = mDataResources.get(position);
        if (afterServiceBean != null) {
            //订单编号指示
            String orderNO = afterServiceBean.getOrdersNo();
            String finalnumber = "订单编号:" + orderNO;
            viewHolder.tv_afterservice_orderno.setText(finalnumber);
            //申请时间指示
            String creatTime = afterServiceBean.getApplyTime();
            CommUtils.setText(viewHolder.tv_afterservice_ordertime, creatTime);
            //商品总数量
            int count = afterServiceBean.getCount();
            // For a count of 3 this builds 共3件商品; the count comes from the bean, not from the size
            // of the detail list.
            String countString = "共" + String.valueOf(count) + "件商品";
            CommUtils.setText(viewHolder.textNubmerTotal, countString);
            //后台计算出的实际钱款
            String finalAmountText = afterServiceBean.getFinalAmountText();
            CommUtils.setText(viewHolder.textPriceTotal, finalAmountText);
            //售后状态
            String ordersServiceStateText = afterServiceBean.getServiceStateText();
            CommUtils.setText(viewHolder.tv_afterservice_state, ordersServiceStateText);
            //拼装商品列表
            ArrayList<MyOrderDetailProInfoEntity> detailList = afterServiceBean.getDetailList();
            // A new inner adapter is built on each bind because each record has its own detail
            // list; the activity is passed twice to fill both the Activity and the Context
            // parameters of AfterServiceSimpleAdapter.
            if (detailList != null && !detailList.isEmpty()) {
                final AfterServiceSimpleAdapter mAdapter = new AfterServiceSimpleAdapter(activity, activity, detailList);
                viewHolder.detailsListView.setAdapter(mAdapter);
                // Runs after setAdapter so the helper works on the nested list with this record's
                // rows already in place.
                CommUtils.setListViewHeightBasedOnChildren(viewHolder.detailsListView);
                mAdapter.notifyDataSetChanged();
                // The listener is replaced on every bind and captures this bind's adapter, so taps
                // on a recycled row resolve against the current record.
                viewHolder.detailsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    //跳转到商品详情
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // This position is the nested row's index and shadows the outer row's
                        // position.
                        MyOrderDetailProInfoEntity detailProInfoEntity=(MyOrderDetailProInfoEntity)mAdapter.getItem(position);
                        String productName=detailProInfoEntity.getProductName();
                        String productId=detailProInfoEntity.getProductId();
                        // Only the product id and name are carried to the detail screen, with a
                        // store number of 0 and a fixed source string.
                        ShopGoodsBean shopGoodsBean = new ShopGoodsBean();
                        shopGoodsBean.setProductId(productId);
                        shopGoodsBean.setProductName(productName);
                        shopGoodsBean.setStoreNumber(0);
                        CommUtils.intentToDetail(activity, shopGoodsBean, "extra_jumpfrom_afterservice");
                    }
                });
            } else {
                // Clearing both the adapter and the listener keeps a recycled row from showing or
                // opening the products of an earlier record.
                viewHolder.detailsListView.setAdapter(null);
                viewHolder.detailsListView.setOnItemClickListener(null);
            }
        }
        return convertView;
    }

    /**
     * Holder cached in each row view's tag; its fields are filled once at inflation and reused on
     * every later bind.
     */
    private static class MyAfterService {
        TextView tv_afterservice_orderno;//订单编号
        TextView tv_afterservice_ordertime;//时间
        TextView tv_afterservice_state;//订单申请售后的状态
        TextView textPriceTotal;//订单实际支付费用
        TextView textNubmerTotal;//订单商品总数量
        ListView detailsListView;//商品的明细列表
    }
}
