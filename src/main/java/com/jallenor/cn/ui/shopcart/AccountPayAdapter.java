/*
 * Adapts a list of account line items into list rows, each showing an item's name, a sales price
 * formatted by CommUtils and a quantity such as "x2". The constructor keeps a reference to the
 * list it receives, so rows show what that list holds when they are drawn, and a null list yields
 * zero rows. getView inflates the row layout only for a new view and caches its three TextViews in
 * a holder attached as the view's tag.
 */
package com.jallenor.cn.ui.shopcart;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jallenor.cn.response.AccountItemOrFailItem;
import com.jallenor.cn.utils.CommUtils;
import com.mimerel.chiefsteward.R;

import java.math.BigDecimal;
import java.util.ArrayList;

public class AccountPayAdapter extends BaseAdapter {
    private Activity activity;
    private Context context;
    private ArrayList<AccountItemOrFailItem> filesReplace;
    private LayoutInflater mLayoutInflater;

    public AccountPayAdapter(Activity _activity, Context _context, ArrayList<AccountItemOrFailItem> _filesReplace) {
        activity = _activity;
        context = _context;
        filesReplace = _filesReplace;
        mLayoutInflater = CommUtils.getLayoutInflater(context);
    }

    public int getCount() {
        return null == filesReplace ? 0 : filesReplace.size();
    }

    public Object getItem(int position) {
        // Returns null rather than throwing when the list is null or the position is at or past
        // its size, for example position 3 of a 3-item list.
        return (null == filesReplace || position >= getCount()) ? null : filesReplace.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        GoodsDetailViewHolder viewHolder = null;
        if (null == convertView) {
            viewHolder = new GoodsDetailViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.accountpayadapter,
                    parent, false);
            viewHolder.textViewName = (TextView) convertView
                    .findViewById(R.id.textViewGoodsName);
            viewHolder.textViewGoodsCounts = (TextView) convertView
                    .findViewById(R.id.textViewGoodsCounts);
            viewHolder.textViewPrice = (TextView) convertView
                    .findViewById(R.id.textViewGoodsPrice);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row already carries the holder set as its tag above, so the three view
            // lookups are not repeated.
            viewHolder = (GoodsDetailViewHolder) convertView.getTag();
        }
        // A null list gives a count of zero, so rows are only requested when the list exists.
        AccountItemOrFailItem itemBean = filesReplace
                .get(position);
        String goodsName = itemBean.getName();
        BigDecimal goodsPriceMath = itemBean.getSalesPrice();
        // A null price skips setTextMoney and clears the price view's text.
        if (null != goodsPriceMath) {
            CommUtils.setTextMoney(viewHolder.textViewPrice, goodsPriceMath.toString());
        } else {
            viewHolder.textViewPrice.setText("");
        }
        int goodsCount = itemBean.getNum();
        CommUtils.setText(viewHolder.textViewName, goodsName);
        // A quantity of 3 is shown as "x3".
        viewHolder.textViewGoodsCounts.setText("x" + String.valueOf(goodsCount));
        return convertView;
    }

    public static final class GoodsDetailViewHolder {
        TextView textViewName;
        TextView textViewPrice;
        TextView textViewGoodsCounts;
    }

}
