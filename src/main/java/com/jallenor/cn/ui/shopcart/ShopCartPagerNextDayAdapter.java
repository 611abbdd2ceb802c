/*
 * Backs a shopping-cart list in which each row shows one string from the supplied list as the item
 * name, alongside add and remove image buttons. getView inflates the row layout only for a new
 * view and keeps its child views in a holder stored as the tag, then reuses that holder for
 * recycled rows. The click listeners on the two buttons are set again on every bind, and each only
 * shows a short toast through CommUtils. No count or price is changed here.
 */
package com.jallenor.cn.ui.shopcart;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallenor.cn.utils.CommUtils;
import com.mimerel.chiefsteward.R;

import java.util.ArrayList;
import java.util.List;

public class ShopCartPagerNextDayAdapter extends BaseAdapter {
    /**
     * The empty default list is replaced by whatever the constructor receives, and getCount and
     * getItem read that list directly.
     */
    private List<String> mData = new ArrayList<>();
    private Context mContext;
    private LayoutInflater inflater;
    private Activity activity;


    public ShopCartPagerNextDayAdapter(Context context, Activity activity, List<String> data) {
        this.mContext = context;
        this.activity = activity;
        this.mData = data;
        this.inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public int getCount() {
        return mData.size();
    }

    public Object getItem(int position) {
        return mData.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        NextDayViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new NextDayViewHolder();
            convertView = inflater.inflate(R.layout.item_shopcart_shangpin,
                    parent, false);
            viewHolder.tv_shopcart_item_name = (TextView) convertView
                    .findViewById(R.id.tv_shopcart_item_name);
            viewHolder.tv_shopcart_item_price = (TextView) convertView
                    .findViewById(R.id.tv_shopcart_item_price);
            viewHolder.iv_shopcart_item_add = (ImageView) convertView
                    .findViewById(R.id.iv_shopcart_item_add);
            viewHolder.tv_shopcart_item_count = (TextView) convertView
                    .findViewById(R.id.tv_shopcart_item_count);
            viewHolder.iv_shopcart_item_plus = (ImageView) convertView
                    .findViewById(R.id.iv_shopcart_item_remove);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (NextDayViewHolder) convertView.getTag();
        }
        // Looking up the name id on the held TextView resolves to that same view, since
        // findViewById matches a view's own id before it searches any children.
        TextView tv_shopcart_item_name = (TextView) viewHolder.tv_shopcart_item_name.findViewById(R.id.tv_shopcart_item_name);
        tv_shopcart_item_name.setText(mData.get(position));

        // 添加商品
        viewHolder.iv_shopcart_item_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommUtils.displayToastShort(activity,"添加商品");
            }
        });
        // 减少商品
        viewHolder.iv_shopcart_item_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommUtils.displayToastShort(activity,"减少商品");
            }
        });

        return convertView;
    }

    private static class NextDayViewHolder {
        TextView tv_shopcart_item_name;
        TextView tv_shopcart_item_price;
        TextView tv_shopcart_item_count;
        ImageView iv_shopcart_item_add;
        ImageView iv_shopcart_item_plus;
    }
}
